/*
 * Wraps a single TaskGraph under the JSON key taskGraph, with getters, setters and an empty
 * constructor for Gson.
 */
package com.fendezo.supervisorapp.model.locus_task_update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocusTaskStausUpadate {


    @SerializedName("taskGraph")
    @Expose
    private TaskGraph taskGraph;

    public LocusTaskStausUpadate() {
    }

    public LocusTaskStausUpadate(TaskGraph taskGraph) {
        this.taskGraph = taskGraph;
    }

    public TaskGraph getTaskGraph() {
        return taskGraph;
    }

    public void setTaskGraph(TaskGraph taskGraph) {
        this.taskGraph = taskGraph;
    }

}
