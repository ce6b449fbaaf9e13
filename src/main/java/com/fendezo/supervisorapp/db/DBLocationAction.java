/*
 * Runs every location-table call through AppController's LocationDao on one queued worker, so each
 * method returns at once and the work happens later. Because the tasks run one at a time, an
 * insert queued before getAllLocationPoints is always in the fetched list. A remove queued after a
 * fetch waits until that fetch's listener has returned. Only the fetch reports back; inserts and
 * deletes give the caller no sign of completion or failure.
 */
package com.fendezo.supervisorapp.db;

import com.fendezo.supervisorapp.callback.OnLocationDataPointsFetchListener;
import com.fendezo.supervisorapp.db.entities.LocationEntity;
import com.fendezo.supervisorapp.model.location.LocationModel;
import com.fendezo.supervisorapp.utils.AppController;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Location points kept while they could not be sent. Every call runs on one background thread in
 * the order made; the fetch listener is called on that thread, so it may block on a request.
 */
public class DBLocationAction {

    /**
     * Static, so every caller in the process shares this one queue and its order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void insert(final List<LocationEntity> locations) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AppController.getLocationDao().insert(locations);
            }
        });
    }

    /**
     * Clears the table only after every task queued before it has run, including earlier inserts.
     */
    public static void removeAll() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AppController.getLocationDao().deleteAll();
            }
        });
    }

    /**
     * Each point deletes its own matching rows, each delete in its own transaction. A point with
     * no matching row is passed over without notice, and equal stored rows are all removed.
     */
    public static void remove(final List<LocationModel.Location> locations) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (LocationModel.Location location : locations) {
                    AppController.getLocationDao().delete(location.getLat(), location.getLng(), location.getTimeStamp());
                }
            }
        });
    }

    /**
     * The list is read inside the task, so it holds the result of every call queued before this
     * one.
     */
    public static void getAllLocationPoints(final OnLocationDataPointsFetchListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                listener.onLocationFetchComplete(AppController.getLocationDao().getAll());
            }
        });
    }
}
