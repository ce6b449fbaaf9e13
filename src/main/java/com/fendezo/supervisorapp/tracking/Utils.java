/*
 * Computes the great-circle distance in meters between two latitude/longitude points with the
 * haversine formula.
 */
package com.fendezo.supervisorapp.tracking;

class Utils {

    public static float distance ( double lat1, double lng1, double lat2, double lng2 ) {


        double earthRadius = 3958.75;
        double dLat = Math.toRadians ( lat2-lat1 );
        double dLng = Math.toRadians ( lng2-lng1 );
        double a = Math.sin ( dLat/2 ) * Math.sin ( dLat/2 ) +
                Math.cos ( Math.toRadians ( lat1 ) ) * Math.cos ( Math.toRadians( lat2 ) ) *
                        Math.sin  ( dLng/2 ) * Math.sin  ( dLng/2 );
        double c = 2 * Math.atan2 (Math.sqrt( a ), Math.sqrt ( 1-a ) );
        double dist = earthRadius * c;

        // The radius above is in miles, and 1609 meters per mile converts to meters; for example,
        // points one degree of latitude apart give about 69.09 miles, or about 111,170 meters.
        int meterConversion = 1609;
        return new Float( dist * meterConversion ).floatValue();
    }
}
