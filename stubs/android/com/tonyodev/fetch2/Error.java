/*
 * Stand-in for Fetch2's Error: why a request could not be enqueued.
 */
package com.tonyodev.fetch2;

public enum Error {
    /** A download with the same url and file is already queued or running. */
    REQUEST_ALREADY_EXIST
}
