/*
 * Gson fills this holder from an order's source address, and it offers only getters. A missing
 * number key leaves floorNumber at 0 and latitude and longitude at 0.0, so an absent location
 * cannot be told apart from the point 0,0.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The source address of an order (JSON "from_address").
 */
public class FromAddress {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("flat_number")
    @Expose
    private String flatNumber;
    @SerializedName("floor_number")
    @Expose
    private int floorNumber;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;

    public String getName() {
        return name;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
