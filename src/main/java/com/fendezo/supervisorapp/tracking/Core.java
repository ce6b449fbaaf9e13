/*
 * Holds the single decision engine that turns each location it is given into history entries and
 * syncs. processLocation records the incoming location and calls runEngine, which adds it to
 * LocationHistory and runs the shared Sync object. It syncs at once for the first location or when
 * override is set, otherwise when the move from previousLocation exceeds 10 or a history block
 * fills. stop sends a final sync with the type flag true. Locations are held as Object but cast to
 * android Location, so callers must pass Location instances.
 */
package com.fendezo.supervisorapp.tracking;

import android.location.Location;

class Core {

    private static Core instance;
    Sync sync = new Sync();
    private boolean overrideSync = false;
    private Object previousLocation = null;
    private Object currentLocation = null;
    /**
     * Stays true until a call finds a location already stored, so only the first non-null location
     * takes the initial path; null calls before it never clear the flag.
     */
    private boolean initialLocation = true;

    private Core() {

    }

    /**
     * Lazily creates the single instance on first use and returns the same one afterwards.
     */
    static Core sharedCore() {
        if (instance == null) {
            instance = new Core();
        }
        return instance;
    }

    void processLocation(Object myLocation) {
        if (currentLocation != null) {
            initialLocation = false;
        }

        if (myLocation == null) {
            CoreLocation.sharedLocation().log("Location is null");
            return;
        }

        CoreLocation.sharedLocation().log("Location received");
        currentLocation = myLocation;
        runEngine();
    }

    private void runEngine() {
        // Initial or override locations sync right away with type false, skipping the distance
        // check.
        if (initialLocation || overrideSync) {
            CoreLocation.sharedLocation().toast("initial or override sync");
            LocationHistory.sharedHistory().addLocationToHistory(currentLocation);
            sync.setType(false);
            sync.setLocation(currentLocation);
            sync.execute();
            return;
        }

        // previousLocation is only set from outside through setPreviousLocation; while it is null,
        // non-initial locations are neither stored nor synced.
        if (previousLocation != null && currentLocation != null) {
            if (Utils.distance(((Location)previousLocation).getLatitude(), ((Location)previousLocation).getLongitude(), ((Location)currentLocation).getLatitude(), ((Location)currentLocation).getLongitude()) > 10) {
                CoreLocation.sharedLocation().log("distance covered more than 10 meters");
                CoreLocation.sharedLocation().toast("distance covered more than 10 meters");
                LocationHistory.sharedHistory().addLocationToHistory(currentLocation);
                sync.setType(false);
                sync.setLocation(currentLocation);
                sync.execute();
            }else {
                CoreLocation.sharedLocation().log("distance covered less than 10 meters");
                CoreLocation.sharedLocation().toast("distance covered less than 10 meters");
                LocationHistory.sharedHistory().addLocationToHistory(currentLocation);
                // Short moves still go into history, but they sync only when this add completed a
                // block.
                if (LocationHistory.sharedHistory().isBlockSizeReached()) {
                    sync.setType(false);
                    sync.setLocation(currentLocation);
                    sync.execute();
                }
            }
        }
    }

    /**
     * Sends the current location with type true; it is null if no location was ever received.
     */
    void stop() {
        sync.setType(true);
        sync.setLocation(currentLocation);
        sync.execute();
    }

    void setPreviousLocation(Object previousLocation) {
        this.previousLocation = previousLocation;
    }

    void setOverrideSync(boolean overrideSync) {
        this.overrideSync = overrideSync;
    }
}
