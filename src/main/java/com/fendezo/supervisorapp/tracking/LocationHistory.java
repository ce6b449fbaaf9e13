/*
 * Keeps an in-memory list of lat, lng and time maps and thins it block by block. Each add first
 * checks whether the entries after the retained samples fill a block. If so, it drops that block
 * except its newest retained entries, then appends the new point and sets the flag Core reads
 * through isBlockSizeReached. Block size and retained count are read from CoreLocation's
 * CoreBuilder when the singleton is created, so a later build has no effect here.
 */
package com.fendezo.supervisorapp.tracking;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocationHistory {

    private static LocationHistory instance;
    private List<Map<String, Object>> locationHistory;
    private boolean blockSizeReached = false;
    private int blockSize;
    private int sampleSize = 0;
    private int numberOfDataPointsRetainedInEachBlock;

    private LocationHistory() {
        locationHistory = new ArrayList<>();
        blockSize = CoreLocation.sharedLocation().getCoreBuilder().getBlockSize();
        numberOfDataPointsRetainedInEachBlock = CoreLocation.sharedLocation().getCoreBuilder().getNumberOfDataPointsRetainedInEachBlock();
    }

    static LocationHistory sharedHistory() {
        if (instance == null) {
            instance = new LocationHistory();
        }
        return instance;
    }

    List<Map<String, Object>> getLocationHistory() {
        return locationHistory;
    }

    void addLocationToHistory(Object lastLocation) {
        if (locationHistory == null) {
            return;
        }
        // With blockSize 10 and one retained point, the 11th add finds size 10 minus sampleSize 0
        // divisible by 10. It removes indices 0 to 8, keeps the 10th point and sets sampleSize to
        // 1. blockSize must be above zero because it is the divisor.
        if (locationHistory.size() != 0 && (locationHistory.size() - sampleSize) % blockSize == 0) {
            int totalDataPoints = locationHistory.size();

            //collect entries to be removed
            List<Object> entries = new ArrayList<>();
            for (int i=sampleSize; i<totalDataPoints - numberOfDataPointsRetainedInEachBlock; i++) {
                Object obj = locationHistory.get(i);
                entries.add(obj);
            }

            //remove unwanted entries
            for (int i=0; i<entries.size(); i++) {
                // Entries are removed by object through equals, after collecting them, so indices
                // do not shift while the first loop reads them.
                locationHistory.remove(entries.get(i));
            }

            sampleSize = (short) (sampleSize + numberOfDataPointsRetainedInEachBlock);
            CoreLocation.sharedLocation().log("Sampling");

        }

        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("lat", ((Location)lastLocation).getLatitude());
        jsonMap.put("lng", ((Location)lastLocation).getLongitude());
        // The stored time is when the point was added, not the fix's own time.
        jsonMap.put("time_stamp",System.currentTimeMillis());
        locationHistory.add(jsonMap);
        CoreLocation.sharedLocation().log("Location added to memory now size "+locationHistory.size());
        // Checked after the add: size 10 with sampleSize 0 sets the flag, while after sampling,
        // size 2 with sampleSize 1 clears it until size 11.
        if ((locationHistory.size() - sampleSize) % blockSize == 0) {
            CoreLocation.sharedLocation().log("Block size reached");
            blockSizeReached = true;
        }else
            blockSizeReached = false;
    }

    boolean isBlockSizeReached() {
        return blockSizeReached;
    }

    /**
     * Empties the list and resets sampleSize; blockSizeReached keeps its last value until the next
     * add.
     */
    void flush() {

        if (locationHistory == null) {
            return;
        }
        CoreLocation.sharedLocation().log("location history flushed");
        sampleSize = 0;
        locationHistory.clear();
    }
}
