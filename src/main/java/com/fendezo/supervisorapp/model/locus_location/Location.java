/*
 * Nothing in this class changes the fields after the constructor has set all thirteen of them, and
 * there are no getters. The object only carries values for Gson, which writes each field under its
 * serialized key.
 */
package com.fendezo.supervisorapp.model.locus_location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A location fix as the Locus location call sends it.
 */
public class Location {

    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lng")
    @Expose
    private double lng;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("accuracy")
    @Expose
    private float accuracy;
    @SerializedName("provider")
    @Expose
    private String provider;
    /**
     * timestamp is a long, unlike the string time stamps of LocationModel, and its unit is
     * whatever the caller passes.
     */
    @SerializedName("timestamp")
    @Expose
    private long timestamp;
    @SerializedName("speed")
    @Expose
    private float speed;
    @SerializedName("altitude")
    @Expose
    private int altitude;
    @SerializedName("radius")
    @Expose
    private int radius;
    @SerializedName("isValid")
    @Expose
    private boolean isValid;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("isActive")
    @Expose
    private boolean isActive;

    /**
     * The parameters follow the field order, and several neighbours share a type: lat and lng,
     * accuracy and speed, altitude and radius, isValid and isActive, and the four strings. Swapped
     * arguments therefore still compile.
     */
    public Location(double lat, double lng, String userId, String address, float accuracy, String provider,
                    long timestamp, float speed, int altitude, int radius, boolean isValid, String type,
                    boolean isActive) {
        this.lat = lat;
        this.lng = lng;
        this.userId = userId;
        this.address = address;
        this.accuracy = accuracy;
        this.provider = provider;
        this.timestamp = timestamp;
        this.speed = speed;
        this.altitude = altitude;
        this.radius = radius;
        this.isValid = isValid;
        this.type = type;
        this.isActive = isActive;
    }
}
