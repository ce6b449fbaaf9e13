/*
 * Stand-in for Fetch2's Download: the state of one download at the moment it was handed out.
 */
package com.tonyodev.fetch2;

public interface Download {

    int getId();

    /** Absolute path of the file the download ends in. */
    String getFile();

    Status getStatus();

    /** 0-100, or -1 while the size is not known. */
    int getProgress();
}
