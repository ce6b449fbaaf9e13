/*
 * Gson model for a battery reading: charge, expected life, charging status and a timestamp, each
 * under the JSON key given by @SerializedName.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatteryStatus {
    @SerializedName("charge")
    @Expose
    private Integer charge;
    @SerializedName("chargingStatus")
    @Expose
    private String chargingStatus;
    @SerializedName("expectedLife")
    @Expose
    private Integer expectedLife;
    @SerializedName("timestamp")
    @Expose
    private long timestamp;

    /**
     * Argument order is charge, expectedLife, chargingStatus, timestamp, which differs from the
     * field order, so callers must follow this signature.
     */
    public BatteryStatus(Integer charge, Integer expectedLife, String chargingStatus, long timestamp) {
        this.charge = charge;
        this.expectedLife = expectedLife;
        this.chargingStatus = chargingStatus;
        this.timestamp = timestamp;
    }

    public Integer getCharge() {
        return charge;
    }

    public void setCharge(Integer charge) {
        this.charge = charge;
    }

    public Integer getExpectedLife() {
        return expectedLife;
    }

    public void setExpectedLife(Integer expectedLife) {
        this.expectedLife = expectedLife;
    }

    public String getChargingStatus() {
        return chargingStatus;
    }

    public void setChargingStatus(String chargingStatus) {
        this.chargingStatus = chargingStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
