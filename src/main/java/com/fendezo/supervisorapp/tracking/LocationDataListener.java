/*
 * Callbacks that supply location data to the engine and perform its syncs.
 */
package com.fendezo.supervisorapp.tracking;

public interface LocationDataListener {
    Object getLocation();
    boolean sync(boolean force, Object syncData);
}
