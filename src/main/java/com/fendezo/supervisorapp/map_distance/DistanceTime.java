/*
 * Gson maps the reply's status string and its rows; each Row holds Elements, and each Element
 * holds a distance and a traffic duration.
 */
package com.fendezo.supervisorapp.map_distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Google Distance Matrix reply.
 */
public class DistanceTime {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("rows")
    @Expose
    private List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }
}
