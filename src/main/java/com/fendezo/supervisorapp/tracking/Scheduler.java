/*
 * Drives the engine with a java.util.Timer: each tick reads the latest location from SupVars and
 * hands Core.processLocation to Threading, so the timer thread does no engine work itself. Initial
 * delay and period are read from CoreBuilder each time start runs. stop cancels the timer and then
 * queues Core.stop for a final sync.
 */
package com.fendezo.supervisorapp.tracking;

import com.fendezo.supervisorapp.utils.SupVars;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class will schedule the CLMRG task to be executed for every 60 seconds
 * 
 */

class Scheduler {
    private static Timer timer;
    /**
     * Becomes true on the first tick rather than in start, and false in stop.
     */
    private static boolean timerRunning;
    
    static void stop() {
        timerRunning = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Core.sharedCore().stop();
                CoreLocation.sharedLocation().log("STOPPED");
            }
        };
        Threading.sharedThread().execute(task);
    }

    static void start() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timerRunning = true;
                // The location is captured at tick time; a null one is logged and still passed on,
                // and Core ignores it.
                final Object location = SupVars.getInstance(null).getLocation();
                if (location == null) {
                    CoreLocation.sharedLocation().log("Null Location found");
                }
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        CoreLocation.sharedLocation().log("Re-run timer");
                        Core.sharedCore().processLocation(location);
                    }
                };
                Threading.sharedThread().execute(task);
            }
        };
        timer = new Timer();
        // Each start creates a new Timer; CoreLocation calls start only while its running flag is
        // false.
        timer.schedule(timerTask, CoreLocation.sharedLocation().getCoreBuilder().getInitialDelay(), CoreLocation.sharedLocation().getCoreBuilder().getPeriod());
    }
    
    public static boolean isTimerRunning(){
        return timerRunning;
    }
}
