/*
 * Holds a registration result from JSON: a status flag and a list of error strings.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetResponse {
    @SerializedName("register_status")
    @Expose
    public boolean registerStatus;
    /**
     * Null, not empty, when the errors key is missing.
     */
    @SerializedName("errors")
    @Expose
    public List<String> errors = null;

    public TargetResponse() {
    }

    public TargetResponse(boolean registerStatus, List<String> errors) {
        this.registerStatus = registerStatus;
        this.errors = errors;
    }
}
