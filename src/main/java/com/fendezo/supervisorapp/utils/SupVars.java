/*
 * Process-wide holder for tracking state. The retry period used by SupSync, the current order
 * date, the last location, a location-start flag and a permission callback live in memory. The
 * on/off tracking flag is kept in the LIVE_TRACKER shared preferences, so it outlives the process.
 */
package com.fendezo.supervisorapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.fendezo.supervisorapp.callback.OnLocationPermissionReceived;

public class SupVars {

    private static SupVars ourInstance;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Measured in milliseconds. It starts at 60,000 (one minute), and SupSync doubles and resets
     * it.
     */
    private long period = 1000 * 60;
    private String currentOrderDate = null;
    private boolean initiateLocation = false;
    private Location location;


    private OnLocationPermissionReceived onLocationPermissionReceived;

    public boolean isInitiateLocation() {
        return initiateLocation;
    }

    public void setInitiateLocation(boolean initiateLocation) {
        this.initiateLocation = initiateLocation;
    }

    public OnLocationPermissionReceived getOnLocationPermissionReceived() {
        return onLocationPermissionReceived;
    }

    public void setOnLocationPermissionReceived(OnLocationPermissionReceived onLocationPermissionReceived) {
        this.onLocationPermissionReceived = onLocationPermissionReceived;
    }

    /**
     * Does nothing when no callback has been registered.
     */
    public void permissionReceived() {
        if (onLocationPermissionReceived != null) {
            onLocationPermissionReceived.onPermissionReceived();
        }
    }

    public String getCurrentOrderDate() {
        return currentOrderDate;
    }

    public void setCurrentOrderDate(String currentOrderDate) {
        this.currentOrderDate = currentOrderDate;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    private SupVars(Context context) {
        // A null context leaves sharedPreferences null, so the tracking flag methods below would
        // throw on such an instance.
        if (context == null)
            return;

        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("LIVE_TRACKER", Context.MODE_PRIVATE);
    }

    public static SupVars getInstance(Context context) {
        if (ourInstance == null) {
            // Only the first call's context is used. Later calls return the same instance and
            // ignore their argument, so the first caller should pass a non-null context.
            ourInstance = new SupVars(context);
        }

        return ourInstance;
    }

    public void trackerOn() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("TRACKING", true);
        // apply() changes the in-memory value at once and writes it to disk in the background.
        editor.apply();
    }

    public void trackerOff() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("TRACKING", false);
        editor.apply();
    }

    public boolean isTracking() {
        return sharedPreferences.getBoolean("TRACKING", false);
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

}
