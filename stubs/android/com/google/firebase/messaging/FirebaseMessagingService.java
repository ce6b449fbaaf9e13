/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a push arrives as an intent
 * started on the service; its String extras become the RemoteMessage's data, onMessageReceived
 * runs on a background thread as on a device, and then the service stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage remoteMessage = new RemoteMessage(intent == null ? null : intent.getExtras());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(remoteMessage);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
