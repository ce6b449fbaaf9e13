/*
 * Stand-in for Google Play services' LocationServices: settings and fixes come from the device's
 * android.location.LocationManager (no Play services app is needed). Settings are satisfied when a
 * location provider is enabled; fused updates are the providers' updates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each call asks the client's context for its LocationManager and works over every provider except
 * the passive one; unlike the fused provider, nothing is merged, so a listener gets each
 * provider's fixes separately.
 */
public class LocationServices {

    public static final Object API = new Object();

    public static final LocationSettingsApi SettingsApi = new LocationSettingsApi();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private static List<String> providers(LocationManager manager) {
        List<String> providers = new ArrayList<>(manager.getAllProviders());
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class LocationSettingsApi {

        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            LocationManager manager = locationManager(client);
            // The request argument is ignored here, unlike in Play services: the result is success
            // as soon as any non-passive provider is enabled, and resolution required otherwise.
            int code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            for (String provider : providers(manager)) {
                if (manager.isProviderEnabled(provider)) {
                    code = LocationSettingsStatusCodes.SUCCESS;
                }
            }
            return new PendingResult<>(new LocationSettingsResult(new Status(code)));
        }
    }

    public static class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            LocationManager manager = locationManager(client);
            for (String provider : providers(manager)) {
                manager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement,
                        forwarder, Looper.getMainLooper());
            }
            listeners.put(listener, forwarder);
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = listeners.remove(listener);
            if (forwarder != null) {
                locationManager(client).removeUpdates(forwarder);
            }
        }

        /** The newest last-known fix of the providers, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : providers(manager)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }
}
