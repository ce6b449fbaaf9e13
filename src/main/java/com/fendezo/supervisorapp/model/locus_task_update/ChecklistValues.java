/*
 * Has no fields, so Gson writes an instance as an empty JSON object.
 */
package com.fendezo.supervisorapp.model.locus_task_update;

public class ChecklistValues {

    public ChecklistValues() {
    }
}
