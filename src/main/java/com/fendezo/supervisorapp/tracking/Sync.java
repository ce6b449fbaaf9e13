/*
 * Uploads the locally buffered location history and then updates shared tracking state according
 * to the result. execute first hands the stored location to Core as the previous location. It then
 * passes the history list from LocationHistory to sync, which turns each point into a
 * LocationModel entry and sends the model through SupSync. On success the history is flushed and
 * the override-sync flag is cleared; on failure the flag is set and the history is kept; with no
 * points nothing further happens.
 */
package com.fendezo.supervisorapp.tracking;

import com.fendezo.supervisorapp.model.location.LocationModel;
import com.fendezo.supervisorapp.utils.SupDateUtils;
import com.fendezo.supervisorapp.utils.SupLogger;
import com.fendezo.supervisorapp.utils.SupSync;

import java.util.List;
import java.util.Map;

public class Sync {

    private Object location;
    private Boolean status = false;
    private boolean type = false;

    void execute() {

        preOperations();
        // A null result means the history was empty, so neither the flush nor the override flag is
        // touched.
        status = sync(type, fetchLocationHistory());

        if ( status == null ) {
            // Nothing was synced because there were no location points
            return;
        }

        postOperations();
    }

    private void preOperations() {

        Core.sharedCore().setPreviousLocation(location);
        fetchLocationHistory();
    }

    /**
     * Repeats the success branch of postOperations without needing a Sync instance or an execute
     * run.
     */
    public static void postPendingSyncSuccess() {

        CoreLocation.sharedLocation().log("Sync Success");
        LocationHistory.sharedHistory().flush();
        CoreLocation.sharedLocation().log("Continuous sync OFF");
        Core.sharedCore().setOverrideSync(false);
    }

    private void postOperations() {

        if (status) {
            CoreLocation.sharedLocation().log("Sync Success");
            LocationHistory.sharedHistory().flush();
            CoreLocation.sharedLocation().log("Continuous sync OFF");
            Core.sharedCore().setOverrideSync(false);
        } else {
            CoreLocation.sharedLocation().log("Continuous sync ON");
            CoreLocation.sharedLocation().log("Sync failed");
            Core.sharedCore().setOverrideSync(true);
        }
    }

    private Object fetchLocationHistory() {

        return LocationHistory.sharedHistory().getLocationHistory();
    }

    void setLocation(Object location) {
        this.location = location;
    }

    void setType(boolean type) {
        this.type = type;
    }

    boolean isStatus() {
        // A null status, left behind by an empty history, reads as false here.
        return Boolean.TRUE.equals(status);
    }

    public Boolean sync(boolean isPendingSync, final Object locationObj) {

        try {
            // A null history makes size() throw and a non-list makes this cast throw; both land in
            // the catch and return false.
            List<Map<String, Object>> locations = (List<Map<String, Object>>) locationObj;

            SupLogger.log("Sync initiated for " + locations.size() + " location points");

            SupLogger.log("Number of location points to sync " + locations.size());

            if (locations.size()  <= 0) {
                return null;
            }

            LocationModel locationModel = new LocationModel();


            for (Map<String, Object> map : locations) {

                // Each map must hold Double lat and lng and a Long time_stamp in milliseconds; a
                // differently typed value throws ClassCastException and the whole batch returns
                // false.
                locationModel.addLocation((Double) map.get("lat"),
                        (Double) map.get("lng"),
                        SupDateUtils.convertMillisecondsToString((Long) map.get("time_stamp")));

            }

              return SupSync.syncLocationPoints(isPendingSync, locationModel, true);



        } catch (Exception e) {

            SupLogger.log(e);
            return false;
        }
    }
}
