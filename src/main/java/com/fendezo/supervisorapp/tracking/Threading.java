/*
 * Runs submitted tasks on one lazily created, shared single-thread executor, so they run one at a
 * time in submission order.
 */
package com.fendezo.supervisorapp.tracking;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Threading {

    private static Threading threading;

    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    static Threading sharedThread() {

        if ( threading == null ) {
            threading = new Threading();
        }

        return threading;
    }

    private Threading() {


    }

    void execute(Runnable runnable) {

        try {

            // A shut-down executor would reject the submission, so a fresh one replaces it first.
            if ( executorService == null || executorService.isShutdown() ) {
                executorService = Executors.newSingleThreadExecutor();
            }

            executorService.submit(runnable);

        } catch (Exception e) {

            // A rejected submission is only printed, and that task never runs.
            e.printStackTrace();
        }

    }
}
