package com.fendezo.supervisorapp.model.locus_location;

import com.fendezo.supervisorapp.model.BatteryStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Locus location call: the location and the battery status.
 */
public class LocusLocation {

    @SerializedName("location")
    @Expose
    private Location location;
    @SerializedName("batteryStatus")
    @Expose
    private BatteryStatus batteryStatus;

    public LocusLocation(Location location, BatteryStatus batteryStatus) {
        this.location = location;
        this.batteryStatus = batteryStatus;
    }
}
