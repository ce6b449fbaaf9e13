/*
 * Stand-in for the upload service's UploadServiceBroadcastReceiver: turns the status broadcasts
 * (UploadService.NAMESPACE + ".uploadservice.broadcast.status") into the callbacks below, which
 * subclasses override.
 */
package net.gotev.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction())) {
            return;
        }
        UploadInfo uploadInfo = new UploadInfo(intent.getStringExtra(UploadService.EXTRA_UPLOAD_ID),
                intent.getIntExtra(UploadService.EXTRA_PROGRESS, 0));
        ServerResponse serverResponse = null;
        if (intent.hasExtra(UploadService.EXTRA_RESPONSE_CODE)) {
            serverResponse = new ServerResponse(intent.getIntExtra(UploadService.EXTRA_RESPONSE_CODE, 0));
        }
        switch (intent.getIntExtra(UploadService.EXTRA_STATUS, 0)) {
            case UploadService.STATUS_IN_PROGRESS:
                onProgress(context, uploadInfo);
                break;
            case UploadService.STATUS_COMPLETED:
                onCompleted(context, uploadInfo, serverResponse);
                break;
            case UploadService.STATUS_ERROR:
                String message = intent.getStringExtra(UploadService.EXTRA_ERROR_MESSAGE);
                // Only the message crosses the broadcast, so onError gets a plain Exception with
                // that text, or null when there is none, unlike the library, whose receiver gets
                // the exception the task threw.
                onError(context, uploadInfo, serverResponse, message == null ? null : new Exception(message));
                break;
            case UploadService.STATUS_CANCELLED:
                onCancelled(context, uploadInfo);
                break;
            case UploadService.STATUS_PATH_AND_SIZE:
                onPathAndSizeUpdate(context, uploadInfo, intent.getStringExtra(UploadService.EXTRA_FILE_PATH),
                        intent.getBooleanExtra(UploadService.EXTRA_SIZE_WITHIN_LIMIT, false));
                break;
        }
    }

    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
    }

    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
    }

    public void onCancelled(Context context, UploadInfo uploadInfo) {
    }

    /**
     * Before a compressed upload: the file that will be sent, and whether it is within the size
     * limit (when it is not, nothing is sent).
     */
    public void onPathAndSizeUpdate(Context context, UploadInfo uploadInfo, String filePath, boolean sizeWithinLimit) {
    }
}
