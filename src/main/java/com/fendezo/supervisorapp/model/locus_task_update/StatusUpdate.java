/*
 * Builds a status change for a task update: a status name, the time of the change and an empty
 * checklist. The int constructor fills all three, taking the time from the clock when it runs.
 */
package com.fendezo.supervisorapp.model.locus_task_update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fendezo.supervisorapp.utils.AppController;

import java.util.Date;

public class StatusUpdate {


    @SerializedName("status")
    @Expose

    private String status;
    @SerializedName("triggerTime")
    @Expose
    private String triggerTime;
    @SerializedName("checklistValues")
    @Expose
    private ChecklistValues checklistValues;


    public StatusUpdate(){
    }

    public StatusUpdate(int statusCode){
        setStatus(statusCode);
        setTriggerTime();
        setChecklistValues();
    }

    public StatusUpdate(String status, String triggerTime, ChecklistValues checklistValues) {
        this.status = status;
        this.triggerTime = triggerTime;
        this.checklistValues = checklistValues;
    }

    public String getStatus() {
        return status;
    }

    // Maps the numeric status code to the status name sent to the server
    public void setStatus(int statusCode) {

        // Any code other than 1, 2 or 3 leaves status unchanged, which is null for a new object.
        switch (statusCode){
            case 1:{
                status = "RECEIVED";
                break;
            }
            case 2:{
                status = "STARTED";
                break;
            }
            case 3:{
                status = "COMPLETED";
            }
        }

    }

    public String getTriggerTime() {
        return triggerTime;
    }

    private void setTriggerTime() {
        // Formats the current time with the shared AppController formatter, so the string follows
        // whatever pattern that formatter holds.
        triggerTime = AppController.quoteFormatFromServer.format(new Date(System.currentTimeMillis()));

    }


    public ChecklistValues getChecklistValues() {
        return checklistValues;
    }

    /**
     * Replaces any earlier checklist with a new empty one.
     */
    public void setChecklistValues() {
        checklistValues = new ChecklistValues();
    }

}
