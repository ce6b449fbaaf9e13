package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body for eventUpdate; callers add Event items to the final list, which is sent under the
 * "event" key.
 */
public class Events {
    @SerializedName("event")
    @Expose
    public final List<Event> eventList = new ArrayList<>();
}
