/*
 * Body for updateFileUploadStatus with a key, status flag and description; the empty constructor
 * leaves status null.
 */
package com.fendezo.supervisorapp.model;

public class MediaStatusModel {
    public String key;
    public Boolean status;
    public String description;


    public MediaStatusModel() {
    }

    public MediaStatusModel(String key, boolean status, String description) {
        this.key = key;
        this.status = status;
        this.description = description;
    }
}
