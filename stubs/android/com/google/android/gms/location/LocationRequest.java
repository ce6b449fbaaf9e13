/*
 * Stand-in for Google Play services' LocationRequest: how often and after how much movement fixes
 * are wanted. LocationManager paces them by the fastest interval and the smallest displacement;
 * the wished interval and the priority have no counterpart there.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long fastestInterval;
    float smallestDisplacement;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
