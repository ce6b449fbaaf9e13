/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: the device's token, a random UUID made
 * once and kept in this stand-in's own preferences file. It needs the context that
 * FirebaseInstanceIdService hands it when created; until then getToken() answers null (no token
 * yet, as Firebase does).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "firebase_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private Context context;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    synchronized void setContext(Context context) {
        this.context = context;
    }

    static boolean hasToken(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).contains(KEY_TOKEN);
    }

    public synchronized String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
