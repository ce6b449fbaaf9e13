package com.fendezo.supervisorapp.connector;

import android.content.Context;

import com.fendezo.supervisorapp.tracking.CoreLocation;
import com.fendezo.supervisorapp.utils.SupVars;

/*
1. Starts Tracking Service to track LatLng
 */
public class SupLocationServices {

    /*
    Start live tracting of cordinates
     */
    public static void startService() {
        CoreLocation.sharedLocation().start();
    }

    /*
    Restart live tracting of cordinates
     */
    public static void restartService(Context mContext) {
        // Starts again only if the stored tracking flag is set; otherwise nothing happens.
        if (SupVars.getInstance(mContext).isTracking()) {
            CoreLocation.sharedLocation().start();
        }
    }

    public static void stopService() {
        CoreLocation.sharedLocation().stop();
    }

    /**
     * Reports whether the engine is running, not the stored tracking flag.
     */
    public static boolean isLiveTrackingRunning() {
        return CoreLocation.sharedLocation().isCoreEngineRunning();
    }
}
