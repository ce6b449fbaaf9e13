/*
 * Receives the log messages that CoreLocation forwards from the tracking engine.
 */
package com.fendezo.supervisorapp.tracking;

public interface LoggerListener {
    void log(String log);
}
