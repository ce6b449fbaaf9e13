/*
 * Carries one target id string, sent or read as JSON under target_id; the no-arg constructor
 * leaves it null.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TargetID {
    @SerializedName("target_id")
    @Expose
    public String targetId;

    public TargetID() {
    }

    public TargetID(String targetId) {
        this.targetId = targetId;
    }
}
