/*
 * Exceptions get a fixed debug line tagged Tracker plus a printed stack trace; plain messages are
 * discarded.
 */
package com.fendezo.supervisorapp.utils;

import android.util.Log;

public class SupLogger {

    public static void log(Exception e) {
        Log.d("Tracker", "Exception reported");
        e.printStackTrace();
    }

    // Message logging is switched off
    public static void log(String message) {
    }
}
