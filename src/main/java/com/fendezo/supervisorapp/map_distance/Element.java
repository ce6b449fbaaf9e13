/*
 * One cell of a Distance Matrix row as Gson fills it: the distance object and the
 * duration_in_traffic object, each left null when the reply omits that key.
 */
package com.fendezo.supervisorapp.map_distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Element {

    @SerializedName("distance")
    @Expose
    private Distance distance;
    @SerializedName("duration_in_traffic")
    @Expose
    private Duration durationInTraffic;

    public Distance getDistance() {
        return distance;
    }

    public Duration getDurationInTraffic() {
        return durationInTraffic;
    }
}
