package com.fendezo.supervisorapp.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.gotev.uploadservice.UploadService;

/**
 * Actions offered in the upload notifications.
 */
public class NotificationActions {

    private static final String UPLOAD_ID = "upload_id";

    /**
     * PendingIntents are told apart by their Intent, not by extras, so the upload id also goes in
     * the data: each upload gets its own action, whatever requestCode the caller passes.
     */
    public static PendingIntent getCancelUploadAction(Context context, int requestCode, String uploadId) {
        Intent intent = new Intent(context, CancelUploadReceiver.class);
        intent.setData(Uri.fromParts("upload", uploadId, null));
        intent.putExtra(UPLOAD_ID, uploadId);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stops the upload named in the intent. The upload's own receiver then reports it cancelled.
     */
    public static class CancelUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UploadService.stopUpload(intent.getStringExtra(UPLOAD_ID));
        }
    }
}
