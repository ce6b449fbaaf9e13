package com.fendezo.supervisorapp.tracking;

import android.location.Location;

/**
 * CoreLocation is the Core class of the clmgr which is responsible for control center,
 * A developer has to access the CoreLocation to start, stop or configure the functions
 * of the Core Engine.
 */

public class CoreLocation implements CoreLocationListener {

    //Singleton
    private static final CoreLocation ourInstance = new CoreLocation();
    private LocationDataListener locationDataListener; //Store to registered callbacks object, callback methods will be called once specific cases happens during the execution
    private boolean coreEngineRunning = false; //Setting the default running state of Core engine as false
    private CoreBuilder coreBuilder = new CoreBuilder();
    private LoggerListener loggerListener;
    private Location location;

    private CoreLocation() {

    }
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public static CoreLocation sharedLocation() {
        return ourInstance;
    }

    /**
     * To set the Logger listener to listen to the log messages from the clmgrCore Engine
     * @param loggerListener : To receive the logs
     */
    public void setLoggerListener(LoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    //To send the logs to registered logger listener while developing
    void log(String msg) {
        if (loggerListener == null) {
            return;
        }
        loggerListener.log(msg);
    }

    ///Set the default CORE ENGINE configuration
    void setCoreBuilder(CoreBuilder coreBuilder) {
        this.coreBuilder = coreBuilder;
    }

    //Retrieve CLMGR configuration
    CoreBuilder getCoreBuilder() {
        return coreBuilder;
    }

    /**
     * To register for the locationListener or location data listener
     * @param locationDataListener
     */
    public void register(LocationDataListener locationDataListener) {
        // Only one listener is held; registering replaces the previous one.
        this.locationDataListener = locationDataListener;
    }
    public void unRegister(){
        this.locationDataListener = null;
    }
    /**Clear the previous samples stored in callback object and returns the sample to save
     * The callback object for CLMGR Call info is received from client Application
     * @return ClMG info
     *
     *
     * */
    Object getLocationData() {
        if (locationDataListener == null) {
            return null;
        }
        return locationDataListener.getLocation();
    }

    /**
     * This function will be called from clmg CORE once it detects criteria to sync the location.
     * Now this functionality will be implemented in client app to bulk request the location stored in block.
     * @param force true or false
     * @param object Location object
     * @return
     *
     *
     */
    Boolean makeSync(boolean force, Object object) {
        // Returns null, not false, when nothing is registered. Unboxing that result to boolean
        // throws NullPointerException.
        if (locationDataListener == null) {
            return null;
        }
        return locationDataListener.sync(force, object);
    }

    //To start the operations (interaction between system and core) within the core engine
    @Override
    public void start() {
        // A repeated start only logs, so no second timer is created.
        if (coreEngineRunning == false) {
            log("Start");
            Scheduler.start(); //Scheduler will start the process by creating a custom timer created
            coreEngineRunning = true;
        } else if (coreEngineRunning == true) {
            log("Already running");
        }
    }

    //To stop the operations (interaction between system and core) within the core engine
    @Override
    public void stop() {
        // Runs even when the engine is not running, so a final stop sync is always queued.
        Scheduler.stop(); //Scheduler will stop the process by clearing the existing custom timer
        log("Stop");
        coreEngineRunning = false;
    }

    //Determines whether the CLMGR was running
    public boolean isCoreEngineRunning() {
        return coreEngineRunning;
    }

    /**
     * Has no effect; toast calls from Core show nothing.
     */
    void toast(String msg) {

    }
}
