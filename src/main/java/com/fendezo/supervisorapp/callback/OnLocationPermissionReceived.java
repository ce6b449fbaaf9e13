/*
 * Callback fired once location permission has been received.
 */
package com.fendezo.supervisorapp.callback;

public interface OnLocationPermissionReceived {
    void onPermissionReceived();
}
