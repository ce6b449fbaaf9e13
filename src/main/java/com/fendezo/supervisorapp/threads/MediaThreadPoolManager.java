package com.fendezo.supervisorapp.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the media database jobs off the main thread, one at a time in the order they were added,
 * so an update keyed by a name written by an earlier job finds its row.
 */
public class MediaThreadPoolManager {

    private static MediaThreadPoolManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private MediaThreadPoolManager() {
    }

    public static synchronized MediaThreadPoolManager getsInstance() {
        if (sInstance == null) {
            sInstance = new MediaThreadPoolManager();
        }
        return sInstance;
    }

    public void addRunnable(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
