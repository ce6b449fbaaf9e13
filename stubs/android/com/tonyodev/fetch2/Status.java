/*
 * Stand-in for Fetch2's Status: the states of a download.
 */
package com.tonyodev.fetch2;

public enum Status {
    QUEUED,
    DOWNLOADING,
    COMPLETED,
    CANCELLED,
    FAILED,
    REMOVED,
    DELETED
}
