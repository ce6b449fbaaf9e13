/*
 * Stand-in for the upload service's running upload: optional compression and size check, the
 * HTTP request with the file as body (retried on I/O errors), status broadcasts and the upload's
 * notification. When the Java system property supervisor.server is set, the request goes to that
 * server, keeping path and query.
 */
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs on a plain thread in the app's process, started by BinaryUploadRequest, not inside an
 * Android Service as in the library, so an upload ends when the process does.
 */
class UploadTask implements Runnable {

    private static final String TAG = "UploadTask";
    private static final String CHANNEL_ID = "upload_service";

    final String uploadId;
    private final BinaryUploadRequest request;
    private volatile boolean cancelled;

    UploadTask(BinaryUploadRequest request) {
        this.request = request;
        this.uploadId = request.uploadId;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            File file = new File(request.filePath);
            if (request.compress) {
                long maxSizeKB = request.fileType == 0 ? request.imageMaxSizeKB : request.videoMaxSizeKB;
                if (request.fileType == 0) {
                    file = compressImage(file);
                }
                boolean sizeWithinLimit = file.length() <= maxSizeKB * 1024L;
                Intent intent = statusIntent(UploadService.STATUS_PATH_AND_SIZE, 0);
                intent.putExtra(UploadService.EXTRA_FILE_PATH, file.getAbsolutePath());
                intent.putExtra(UploadService.EXTRA_SIZE_WITHIN_LIMIT, sizeWithinLimit);
                request.context.sendBroadcast(intent);
                if (!sizeWithinLimit) {
                    return;
                }
            }
            ServerResponse response = null;
            IOException failure = null;
            // Attempts follow each other at once, with no wait between them, unlike the library,
            // which waits longer before each retry; with maxRetries 2, up to three sends are made.
            for (int attempt = 0; attempt <= request.maxRetries && !cancelled; attempt++) {
                try {
                    response = send(file);
                    failure = null;
                    break;
                } catch (IOException e) {
                    Log.w(TAG, "Upload " + uploadId + " attempt " + (attempt + 1) + " failed", e);
                    failure = e;
                }
            }
            if (response == null && cancelled) {
                finish(UploadService.STATUS_CANCELLED, null, null, notificationStatus(UploadService.STATUS_CANCELLED));
            } else if (failure != null) {
                finish(UploadService.STATUS_ERROR, null, failure, notificationStatus(UploadService.STATUS_ERROR));
            } else if (response.getHttpCode() / 100 == 2) {
                try {
                    keepSentFile(file);
                } catch (IOException e) {
                    Log.w(TAG, "Upload " + uploadId + " was sent, but its file could not be kept", e);
                }
                finish(UploadService.STATUS_COMPLETED, response, null, notificationStatus(UploadService.STATUS_COMPLETED));
            } else {
                finish(UploadService.STATUS_ERROR, response, null, notificationStatus(UploadService.STATUS_ERROR));
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Upload " + uploadId + " failed", e);
            finish(UploadService.STATUS_ERROR, null, e, notificationStatus(UploadService.STATUS_ERROR));
        } finally {
            UploadService.remove(this);
        }
    }

    /** Sends the file; null when cancelled on the way. */
    private ServerResponse send(File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(request.serverUrl)).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            long total = file.length();
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            int lastPercent = -1;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    int percent = (int) (sent * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        request.context.sendBroadcast(statusIntent(UploadService.STATUS_IN_PROGRESS, percent));
                        showNotification(request.notificationConfig == null ? null
                                : request.notificationConfig.getProgress(), percent, true);
                    }
                }
            }
            return new ServerResponse(connection.getResponseCode());
        } finally {
            connection.disconnect();
        }
    }

    /** Scales the image to fit the limits and re-encodes it as JPEG in the destination folder. */
    private File compressImage(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        int maxWidth = request.imageMaxWidth > 0 ? request.imageMaxWidth : options.outWidth;
        int maxHeight = request.imageMaxHeight > 0 ? request.imageMaxHeight : options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dir = request.destFilePath != null ? new File(request.destFilePath) : file.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        File compressed = new File(dir, "compressed_" + uploadId);
        try (OutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, request.imageQuality > 0 ? request.imageQuality : 100, out);
        }
        return compressed;
    }

    /** Puts the sent file in the destination folder under the upload id (moved if already there). */
    private void keepSentFile(File file) throws IOException {
        if (request.destFilePath != null) {
            File dir = new File(request.destFilePath);
            dir.mkdirs();
            File target = new File(dir, uploadId);
            if (!file.getCanonicalFile().equals(target.getCanonicalFile())) {
                if (file.getAbsoluteFile().getParentFile().getCanonicalFile().equals(dir.getCanonicalFile())) {
                    if (!file.renameTo(target)) {
                        throw new IOException("Could not rename " + file + " to " + target);
                    }
                } else {
                    try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        }
        File original = new File(request.filePath);
        if (request.autoDeleteFilesAfterSuccessfulUpload && original.exists()) {
            original.delete();
        }
    }

    private void finish(int status, ServerResponse response, Exception exception,
                        UploadNotificationStatusConfig notification) {
        Intent intent = statusIntent(status, status == UploadService.STATUS_COMPLETED ? 100 : 0);
        if (response != null) {
            intent.putExtra(UploadService.EXTRA_RESPONSE_CODE, response.getHttpCode());
        }
        if (exception != null) {
            intent.putExtra(UploadService.EXTRA_ERROR_MESSAGE, String.valueOf(exception.getMessage()));
        }
        request.context.sendBroadcast(intent);
        showNotification(notification, 0, false);
    }

    private Intent statusIntent(int status, int progress) {
        Intent intent = new Intent(UploadService.getActionBroadcast());
        intent.putExtra(UploadService.EXTRA_STATUS, status);
        intent.putExtra(UploadService.EXTRA_UPLOAD_ID, uploadId);
        intent.putExtra(UploadService.EXTRA_PROGRESS, progress);
        return intent;
    }

    private UploadNotificationStatusConfig notificationStatus(int status) {
        UploadNotificationConfig config = request.notificationConfig;
        if (config == null) {
            return null;
        }
        switch (status) {
            case UploadService.STATUS_COMPLETED:
                return config.getCompleted();
            case UploadService.STATUS_CANCELLED:
                return config.getCancelled();
            default:
                return config.getError();
        }
    }

    private void showNotification(UploadNotificationStatusConfig status, int percent, boolean ongoing) {
        if (status == null) {
            return;
        }
        Context context = request.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed low-importance channel named Uploads is created here for every notification,
        // unlike the library, which posts to the channel id set on its notification config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Uploads",
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(status.title)
                .setContentText(status.message)
                .setSmallIcon(status.iconResourceID)
                .setColor(status.iconColorResourceID)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true)
                .setAutoCancel(status.clearOnAction);
        if (ongoing) {
            builder.setProgress(100, percent, false);
        } else if (request.notificationConfig.ringToneEnabled) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        for (UploadNotificationAction action : status.actions) {
            builder.addAction(action.icon, action.title, action.actionIntent);
        }
        manager.notify(uploadId.hashCode(), builder.build());
    }

    /**
     * With supervisor.server set, the request goes to that value followed by the url's path and
     * query from getFile, so a url with path /up and query x=1 becomes that value plus /up?x=1;
     * the library has no such redirect.
     */
    private static String serverUrl(String url) throws IOException {
        String server = System.getProperty("supervisor.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + new URL(url).getFile();
    }
}
