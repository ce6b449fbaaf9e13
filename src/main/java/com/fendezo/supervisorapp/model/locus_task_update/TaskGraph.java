package com.fendezo.supervisorapp.model.locus_task_update;

/**
 * The task graph of a Locus status reply; nothing of it is read.
 */
public class TaskGraph {
}
