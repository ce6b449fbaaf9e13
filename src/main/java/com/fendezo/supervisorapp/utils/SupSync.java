/*
 * Sends batches of location points to the server and keeps unsent ones for later.
 * syncLocationPoints makes a blocking POST for the signed-in supervisor. In retry mode, a failure
 * can store the points through DBLocationAction and schedules syncPending after SupVars' period,
 * which then doubles; a success deletes the sent points and resets the period to one minute.
 * syncPending reads every stored point and sends them as one batch in retry mode without backing
 * them up again. A scheduled retry chain therefore continues until the store is empty or a sync
 * succeeds.
 */
package com.fendezo.supervisorapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendezo.supervisorapp.callback.OnLocationDataPointsFetchListener;
import com.fendezo.supervisorapp.connector.SupLocationServices;
import com.fendezo.supervisorapp.db.DBLocationAction;
import com.fendezo.supervisorapp.db.entities.LocationEntity;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.ApiInterface;
import com.fendezo.supervisorapp.model.location.LocationModel;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.tracking.Sync;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SupSync {

    public static boolean syncLocationPoints(boolean isRetry, LocationModel locationModel, boolean backUpIfFailed) {
        try {
            ApiInterface apiInterface = ApiClient.getLoginClient();
            LoginResponse.SupervisorResponse supervisor = AppController.getCredentials();

            boolean isSuccessful = false;

            try {
                Call<?> getResponse = apiInterface.postDeviceLocation(supervisor.getAuthenticationToken(),
                        supervisor.getPhoneNumber(),
                        ConstantsURL.POST_LOCATION.replace(":supervisor_id", String.valueOf(supervisor.getId())),
                        locationModel);
                // execute() blocks the calling thread until the response arrives. Any exception
                // from building or running the call, such as missing credentials, is caught below
                // and leaves isSuccessful false.
                Response<?> response = getResponse.execute();

                isSuccessful = response.isSuccessful();
                SupLogger.log("Sync status code " + response.code());
            } catch (Exception e) {
                SupLogger.log(e);
            }

            // Without isRetry the result is only returned: nothing is stored, deleted or
            // rescheduled.
            if (isRetry) {
                if (!isSuccessful) {
                    if (backUpIfFailed) {
                        backUp(locationModel);
                    }

                    // If service is running then no need to perform retry
                    if (SupLocationServices.isLiveTrackingRunning()) {
                        return isSuccessful;
                    }

                    // Retry in sometime if failed
                    final Runnable syncInABit = new Runnable() {
                        @Override
                        public void run() {
                            // Passing a null context means the completion event in syncPending is
                            // never posted for these scheduled retries.
                            syncPending(null);
                        }
                    };

                    // Retries on the main looper after the current period, then doubles it: 60 s,
                    // then 120 s, then 240 s, until a sync succeeds.
                    Handler syncHandler = new Handler(Looper.getMainLooper());
                    // getInstance(null) only needs period here, which works without a context. If
                    // no SupVars exists yet, this call creates one without preferences.
                    syncHandler.postDelayed(syncInABit, SupVars.getInstance(null).getPeriod());
                    SupVars.getInstance(null).setPeriod(SupVars.getInstance(null).getPeriod() * 2);

                } else {
                    SupLogger.log("Flushing Db after successful sync and onServiceStop");
                    // A successful retry removes the sent points from the store and resets the
                    // retry period.
                    DBLocationAction.remove(locationModel.getLocation());
                    SupVars.getInstance(null).setPeriod(1000 * 60);
                }

            } else {
                SupLogger.log("API call was successful" + isSuccessful);
            }

            return isSuccessful;
        } catch (Exception e) {
            SupLogger.log(e);
            return false;
        }
    }

    /**
     * Copies the latitude, longitude and timestamp of each point into a new row, and inserts all
     * rows in one call.
     */
    private static void backUp(LocationModel locationModel) {
        List<LocationEntity> entities = new ArrayList<>();

        // Backup data to database
        List<LocationModel.Location> locations = locationModel.getLocation();
        for (LocationModel.Location location : locations) {
            LocationEntity locationEntity = new LocationEntity();
            locationEntity.latitude = location.getLat();
            locationEntity.longitude = location.getLng();
            locationEntity.timestamp = location.getTimeStamp();
            entities.add(locationEntity);
        }

        SupLogger.log("Backing up to db size: " + entities.size());

        // Insert into Database
        DBLocationAction.insert(entities);
    }

    public static void syncPending(final Context context) {
        SupLogger.log("Try syncing pending location data points");

        //Sync pending data
        DBLocationAction.getAllLocationPoints(new OnLocationDataPointsFetchListener() {

            @Override
            public void onLocationFetchComplete(List<LocationEntity> locationEntityList) {
                // A null or empty list ends the work without a request, which also ends any retry
                // chain.
                if (locationEntityList != null && locationEntityList.size() > 0) {
                    SupLogger.log("Syncing pending location data points size: " + locationEntityList.size());

                    LocationModel locationModel = new LocationModel();

                    for (LocationEntity entity : locationEntityList) {
                        locationModel.addLocation(entity.latitude, entity.longitude, entity.timestamp);
                    }

                    // backUpIfFailed is false because these points are already in the store, and
                    // backing them up again would duplicate them.
                    final boolean response = syncLocationPoints(true, locationModel, false);

                    // Success is announced only when a context was given and tracking is off. The
                    // context check comes first, so a null context never reaches SupVars.
                    if (context != null && response && !SupVars.getInstance(context).isTracking()) {
                        Sync.postPendingSyncSuccess();
                    }
                }
            }
        });
    }
}
