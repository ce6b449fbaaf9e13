/*
 * Endpoint strings for the app's HTTP calls. SIGN_IN, POST_LOCATION and ORDER_FETCH_URL are built
 * by appending paths to TARGET, so changing TARGET changes all three.
 */
package com.fendezo.supervisorapp.utils;

public class ConstantsURL {
//   production API

    public static final String BASE_URL = "https://api.locus.sh/v1/client/acme/user/24/";

    public static final String BASE = "https://api.locus.sh/v1/client/acme/";

    public static final String CONTEXT_ORDER_URL = "https://api.fieldapp.example/supervisors/";

    public static final String FIREBASE_TARGET = "https://YOUR_FIREBASE_PROJECT_ID.firebaseapp.com/";

    public static final String TARGET = "https://api.fieldapp.example/";

    public static final String SIGN_IN = TARGET + "supervisors/sign_in.json";

    /**
     * :supervisor_id is a placeholder that SupSync replaces with the signed-in supervisor's id
     * before posting.
     */
    public static final String POST_LOCATION = TARGET + "supervisors/:supervisor_id/update_location";

    public static final String ORDER_FETCH_URL = TARGET + "orders/";

}
