/*
 * Stand-in for the upload service's UploadNotificationAction: a button on the upload's
 * notification.
 */
package net.gotev.uploadservice;

import android.app.PendingIntent;

public class UploadNotificationAction {

    final int icon;
    final CharSequence title;
    final PendingIntent actionIntent;

    public UploadNotificationAction(int icon, CharSequence title, PendingIntent actionIntent) {
        this.icon = icon;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
