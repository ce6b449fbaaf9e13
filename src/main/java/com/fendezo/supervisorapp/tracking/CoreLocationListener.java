package com.fendezo.supervisorapp.tracking;

/**
 * Core interface to CLMGR for Start and Stop
 */
interface CoreLocationListener {
    /**
     * Lifecycle contract that CoreLocation implements for the engine.
     */
    void start();
    void stop();
}
