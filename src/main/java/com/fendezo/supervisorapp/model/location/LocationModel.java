/*
 * Collects location fixes for one upload body: each addLocation call appends a nested Location in
 * call order, and Gson writes the whole list under the "location" key.
 */
package com.fendezo.supervisorapp.model.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the location upload: {"location": [{"lat", "lng", "time_stamp"}]}.
 */
public class LocationModel {

    /**
     * The list is final and starts empty, so it is never null and a body with no fixes serializes
     * as an empty array; getLocation returns this live list, not a copy.
     */
    @SerializedName("location")
    @Expose
    private final List<Location> location = new ArrayList<>();

    public void addLocation(double lat, double lng, String timeStamp) {
        location.add(new Location(lat, lng, timeStamp));
    }

    public List<Location> getLocation() {
        return location;
    }

    public static class Location {

        @SerializedName("lat")
        @Expose
        private double lat;
        @SerializedName("lng")
        @Expose
        private double lng;
        @SerializedName("time_stamp")
        @Expose
        private String timeStamp;

        public Location(double lat, double lng, String timeStamp) {
            this.lat = lat;
            this.lng = lng;
            this.timeStamp = timeStamp;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getTimeStamp() {
            return timeStamp;
        }
    }
}
