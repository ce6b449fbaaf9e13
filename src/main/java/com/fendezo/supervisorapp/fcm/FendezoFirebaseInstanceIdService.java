/*
 * Whenever Firebase issues a new instance ID token, this service fetches it and saves it under the
 * "FCM_Token" key in AppController's shared preferences, replacing the previous value.
 */
package com.fendezo.supervisorapp.fcm;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fendezo.supervisorapp.utils.AppController;

public class FendezoFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        saveRegistrationToken(refreshedToken);
    }

    private void saveRegistrationToken(String token) {
        SharedPreferences.Editor editor = AppController.sharedPreferences.edit();
        editor.putString("FCM_Token", token);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
