package com.fendezo.supervisorapp.map_distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Distance Matrix duration; value is in seconds.
 */
public class Duration {

    @SerializedName("value")
    @Expose
    private int value;

    public int getValue() {
        return value;
    }
}
