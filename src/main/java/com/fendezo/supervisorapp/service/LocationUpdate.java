/*
 * Runs a sticky foreground service that receives fused location fixes from Google Play services
 * and stores each one in SupVars for the rest of the app. onCreate builds the notification, the
 * API client and the request, then connects. The connection callback, or a permission callback
 * relayed through SupVars, then starts the updates. A one-shot battery receiver writes a charge
 * snapshot as JSON into shared preferences, which updateCurrentLocationToLocusService later reads
 * back and posts, with a location, through ApiClient. If Play services is unavailable, none of
 * this setup happens and only a toast is shown.
 */
package com.fendezo.supervisorapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.callback.OnLocationPermissionReceived;
import com.fendezo.supervisorapp.connector.SupLocationServices;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.BatteryStatus;
import com.fendezo.supervisorapp.model.locus_location.LocusLocation;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.SupVars;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own Play services connection callbacks, location listener and permission callback,
 * so every one of these events lands in this single instance.
 */
public class LocationUpdate extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnLocationPermissionReceived {

    /**
     * The last location the upload endpoint accepted with HTTP 200. onCreate starts it as an empty
     * fix with provider "GPS" and time zero.
     */
    private Location currentLocations;
    /**
     * Earth's mean radius in kilometres, so calculateDistance returns kilometres.
     */
    private static final double AVERAGE_RADIUS_OF_EARTH = 6371;
    /**
     * Channel id shared by createNotificationChannel and the notification builder. Both must match
     * for the notification to show on Android 8.0 and later.
     */
    private static final String NOTIFICATION_CHANNEL_LOCATION_ID = "location_tracking";
    private static final CharSequence NOTIFICATION_CHANNEL_LOCATION = "Location Tracking";
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Assigned in onCreate before batteryLevel registers its receiver, because that receiver
     * writes through this field.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without Play services none of the fields below is set, which is why onDestroy checks
        // mGoogleApiClient for null.
        if (checkPlayService()) {
            // Promotes the service to the foreground with its ongoing notification before any
            // location work starts.
            createForeGroundService();
            // Kick off the process of building a GoogleApiClient and requesting the LocationServices
            // API.
            buildGoogleApiClient();
            // The request must exist before connect, because onConnected calls
            // startLocationUpdates, which passes mLocationRequest.
            createLocationRequest();
            if (mGoogleApiClient != null) {
                // connect is asynchronous; onConnected or onConnectionFailed reports the outcome
                // later.
                mGoogleApiClient.connect();
            }
            currentLocations = new Location("GPS");
            sharedPreferences = getSharedPreferences("Fendezo_Supervisor", Context.MODE_PRIVATE);

            // Registers this service so SupVars can call onPermissionReceived; onDestroy clears it
            // again.
            SupVars.getInstance(getApplicationContext()).setOnLocationPermissionReceived(this);
            batteryLevel();
            // With the initiate flag set, updates are requested now, which only succeeds if the
            // client is already connected; otherwise onConnected requests them. The flag is then
            // cleared, so a recreated service relies on the connection callback alone.
            if(SupVars.getInstance(getApplicationContext()).isInitiateLocation()){
                startLocationUpdates();
            }

            SupVars.getInstance(getApplicationContext()).setInitiateLocation(false);
        } else {
            Toast.makeText(this, "Please install the Google play Service..", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; the intent and
        // its extras are not read.
        return START_STICKY;
    }


    /**
     * True only when Play services reports SUCCESS; any other result code, such as a missing or
     * outdated install, gives false.
     */
    private boolean checkPlayService() {

        int checkGooglePlayServies = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return checkGooglePlayServies == ConnectionResult.SUCCESS;

    }

    private void buildGoogleApiClient() {

        // Registers this service for both connection callbacks and adds only the LocationServices
        // API.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    private void createLocationRequest() {
        // Fixes arrive at most once every 60000 ms and only after a move of at least 10 metres,
        // with the preferred interval set just above the fastest one. Balanced power accuracy
        // trades precision for battery.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(60002);
        mLocationRequest.setSmallestDisplacement(10);
        mLocationRequest.setFastestInterval(60000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void startLocationUpdates() {
        // Every step runs inside one try, so any exception, including one from a null client or a
        // missing permission, is printed and swallowed.
        try {
            SupLocationServices.restartService(getApplicationContext());
            // Without fine location permission only a toast is shown; the last-location block
            // below still runs.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please provide location Permission", Toast.LENGTH_SHORT).show();
            } else {
                // Requests are only made on a connected client. When this runs from onCreate
                // before the connection finishes, nothing is requested here and onConnected
                // repeats the call.
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
            }
            if (mGoogleApiClient.isConnected()) {
                // Seeds SupVars with the last known fix so a location is available before the
                // first update arrives; a null result leaves the stored value unchanged.
                Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (loc != null) {
                    SupVars.getInstance(getApplicationContext()).setLocation(loc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createForeGroundService() {
        // Tapping the notification opens HomeActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
        // instance by closing activities above it.
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // createNotificationChannel always returns true, so the service always enters the
        // foreground here.
        if (createNotificationChannel()) {
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_LOCATION_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Fendezo")
                    .setContentText("Supervisor App")
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .build();

            // startForeground needs a non-zero id, and the same id would be needed to update or
            // replace this notification.
            startForeground(1337, notification);
        }
    }

    private boolean createNotificationChannel() {
        // Channels exist only from API 26; on older versions the channel id given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel serviceChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_LOCATION_ID,
                    NOTIFICATION_CHANNEL_LOCATION,
                    NotificationManager.IMPORTANCE_LOW
            );
            serviceChannel.setDescription(getString(R.string.location_notification_description));
            // VISIBILITY_SECRET hides the notification on a secure lock screen, and IMPORTANCE_LOW
            // shows it without sound.
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
        return true;
    }

    private void batteryLevel() {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on its first delivery, so each onCreate stores
                // exactly one battery snapshot and later broadcasts never rewrite it.
                context.unregisterReceiver(this);
                JSONObject batteryJson = new JSONObject();

                try {
                    // Any status other than FULL or CHARGING becomes UNAVAILABLE, including the -1
                    // default when the extra is missing.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_FULL:
                            batteryJson.put("chargingStatus", "FULL");
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            // Plug types other than USB or AC, such as wireless, keep "CHARGING".
                            batteryJson.put("chargingStatus", "CHARGING");
                            // The plug type refines CHARGING: for USB or AC, put replaces the
                            // value just stored under the same key.
                            int plugged = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
                            if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                                batteryJson.put("chargingStatus", "PLUGGED_USB");
                            }
                            if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                                batteryJson.put("chargingStatus", "PLUGGED_AC");
                            }
                            break;
                        default:
                            batteryJson.put("chargingStatus", "UNAVAILABLE");
                    }

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Converts to a percentage with integer division. For example, level 45 on
                    // scale 50 gives 4500 / 50 = 90. A missing level or a non-positive scale gives
                    // -1.
                    int charge = level >= 0 && scale > 0 ? (level * 100) / scale : -1;

                    batteryJson.put("charge", charge);
                    // expectedLife is always 0; updateCurrentLocationToLocusService reads both
                    // keys back with getInt.
                    batteryJson.put("expectedLife", 0);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // apply writes the JSON string to the "Fendezo_Supervisor" preferences
                    // asynchronously, under the same "Battery" key the upload reads.
                    editor.putString("Battery", batteryJson.toString());
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
        // soon as it is registered.
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    /**
     * Requires a connected client; onDestroy and onConnectionFailed check this before calling.
     */
    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs once the client connects, which is normally when updates are actually requested.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Updates are removed only on a connected client, matching the precondition of
        // stopLocationUpdates.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        SupLocationServices.restartService(getApplicationContext());
        Log.d("Tracker", "onLocationChanged");
        if (location != null) {
            Log.d("Tracker", "onLocation changed location is not null");
            // SupVars is written on the main thread whichever thread delivered the fix; the
            // Runnable captures the final parameter.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SupVars.getInstance(getApplicationContext()).setLocation(location);
                    Log.d("Tracker", "location set " + SupVars.getInstance(getApplicationContext()).getLocation().getLatitude());
                }
            });
            // Permission is checked after the fix is already stored, so a missing permission only
            // adds a toast each time a fix arrives.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please provide location Permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True only when location is more than 55000 ms newer than currentLocation; for example,
     * 120000 against 60000 gives 60000 > 55000. A null location gives false, and an exception such
     * as one from a null currentLocation is printed and also gives false.
     */
    private boolean isBetterLocation(Location location, Location currentLocation) {
        boolean isBetterLocation = false;
        if (location != null) {
            try {
                long timeDiff = location.getTime() - currentLocation.getTime();
                if (timeDiff > 55000) {
                    isBetterLocation = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return isBetterLocation;
    }

    /**
     * Haversine distance in kilometres, where a is the squared half-chord and c the central angle
     * in radians. For example, two points one degree of latitude apart give c ≈ 0.01745 and about
     * 111.2 km.
     */
    private double calculateDistance(Location newLocations, Location currentLocations) {
        double dist = 0;
        double lat = newLocations.getLatitude();
        double lng = newLocations.getLongitude();
        double otherLat = currentLocations.getLatitude();
        double otherLng = currentLocations.getLongitude();

        // A zero latitude or longitude in the new fix returns 0 without comparing; the other fix
        // is not checked.
        if (lat == 0 || lng == 0) {
            return 0;
        }

        double dLat = Math.toRadians(lat - otherLat);
        double dLon = Math.toRadians(lng - otherLng);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(otherLat)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        dist = AVERAGE_RADIUS_OF_EARTH * c;

        return dist;
    }

    /**
     * Compares timestamps only: true when the new fix is strictly later, false for equal or
     * earlier times.
     */
    private boolean isNewLocation(Location newLocations, Location currentLocations) {
        Date oldTime = new Date(currentLocations.getTime());
        Date newTime = new Date(newLocations.getTime());
        return newTime.after(oldTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callback first, so SupVars no longer holds this destroyed service as its
        // permission listener.
        SupVars.getInstance(getApplicationContext()).setOnLocationPermissionReceived(null);
        if (mGoogleApiClient != null) {
            // removeLocationUpdates needs a connected client, while disconnect runs whenever the
            // client exists.
            if (mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
            }
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Posts a location plus the stored battery snapshot, but only when AppController reports a
     * connection; otherwise it shows a toast and sends nothing.
     */
    public void updateCurrentLocationToLocusService(Location location) {
        if (AppController.isConnected(getApplicationContext())) {
            final Location locations = location;
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("Fendezo_Supervisor", Context.MODE_PRIVATE);
                // If batteryLevel has not stored a snapshot yet, the fallback string is not a JSON
                // object, so this throws JSONException and the catch below skips the upload.
                JSONObject batteryJson = new JSONObject(sharedPreferences.getString("Battery", "nill"));
                batteryJson.put("timestamp", location.getTime());
                com.fendezo.supervisorapp.model.locus_location.Location locationObj = new com.fendezo.supervisorapp.model.locus_location.Location(
                        locations.getLatitude(),
                        locations.getLongitude(),
                        "demo_user",
                        "address",
                        locations.getAccuracy(),
                        locations.getProvider(),
                        locations.getTime(),
                        locations.getSpeed(),
                        0,
                        150,
                        true,
                        "PLACE",
                        true
                );

                // FULL is sent as CHARGING, while PLUGGED_USB, PLUGGED_AC, CHARGING and
                // UNAVAILABLE pass through unchanged.
                String chrgStatus = batteryJson.getString("chargingStatus");
                if (chrgStatus.equalsIgnoreCase("FULL")) {
                    chrgStatus = "CHARGING";
                }

                BatteryStatus batteryStatus = new BatteryStatus(
                        batteryJson.getInt("charge"),
                        batteryJson.getInt("expectedLife"),
                        chrgStatus,
                        location.getTime()//timestamp
                );

                LocusLocation locusLocation = new LocusLocation(locationObj, batteryStatus);
                Call<Void> myCall = ApiClient.getLocusClient().postLocation("application/json", "https://api.locus.sh/v1/client/fendezo/user/24/location", locusLocation);
                // enqueue returns at once and the callbacks run later, so currentLocations changes
                // only after this method has returned.
                myCall.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Only exactly 200 counts as success; any other code, even another 2xx,
                        // shows the error toast and leaves currentLocations alone.
                        if (response.code() == 200) {
                            currentLocations = locations;
                        } else {
                            Toast.makeText(getApplicationContext(), "LocationEntity Update error : " + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "error : " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionReceived() {
        // Invoked through the callback registered with SupVars in onCreate; it retries the request
        // now that permission is granted, which still needs a connected client.
        startLocationUpdates();
    }
}
