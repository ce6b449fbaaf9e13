/*
 * Stand-in for Google Play services' ConnectionResult: the answer to whether Play services can be
 * used.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
