/*
 * Gson model for one tracked event on an order: its name, order id, timestamp string, latitude and
 * longitude.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Event {
    @SerializedName("event_name")
    @Expose
    public String eventName;
    @SerializedName("order_id")
    @Expose
    public long orderId;
    @SerializedName("time_stamp")
    @Expose
    public String timeStamp;
    @SerializedName("latitude")
    @Expose
    public double latitude;
    @SerializedName("longitude")
    @Expose
    public double longitude;

    /**
     * Leaves every field at its default: null strings and zero for the id and coordinates.
     */
    public Event() {
    }

    /**
     * timeStamp comes before orderId in the argument list, unlike the field order.
     */
    public Event(String eventName, String timeStamp, long orderId, double latitude, double longitude) {
        this.eventName = eventName;
        this.timeStamp = timeStamp;
        this.orderId = orderId;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
