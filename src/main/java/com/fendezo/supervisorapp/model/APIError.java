package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error reply of the server, {"error": "..."}; the no-arg constructor leaves the message null.
 */
public class APIError {

    @SerializedName("error")
    @Expose
    private String error;

    public APIError() {
    }

    public String getError() {
        return error;
    }
}
