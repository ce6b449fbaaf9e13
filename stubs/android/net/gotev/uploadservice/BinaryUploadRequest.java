/*
 * Stand-in for the gallery's upload-service fork's BinaryUploadRequest: sends one file as the
 * request body (PUT as the gallery sets it) on a background thread. With compression on, an image
 * is first scaled and re-encoded as JPEG (a video is sent as it is) and the file's size is checked
 * against the limit; receivers hear both through onPathAndSizeUpdate. After a successful upload
 * the sent file is placed in the destination folder under the upload id. Order id, description
 * and tags are taken and not used: nothing reads them.
 */
package net.gotev.uploadservice;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class BinaryUploadRequest {

    private static final String TAG = "BinaryUploadRequest";

    final Context context;
    final String uploadId;
    final String serverUrl;
    String method = "POST";
    final Map<String, String> headers = new LinkedHashMap<>();
    String filePath;
    UploadNotificationConfig notificationConfig;
    boolean autoDeleteFilesAfterSuccessfulUpload;
    int maxRetries;
    String destFilePath;
    int fileType;
    boolean compress;
    int imageMaxWidth;
    int imageMaxHeight;
    int imageQuality;
    int imageMaxSizeKB;
    int videoMaxSizeKB;

    public BinaryUploadRequest(Context context, String uploadId, String serverUrl) throws MalformedURLException {
        new URL(serverUrl);
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public BinaryUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public BinaryUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        this.notificationConfig = config;
        return this;
    }

    public BinaryUploadRequest setFileToUpload(String path) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        this.filePath = path;
        return this;
    }

    public BinaryUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BinaryUploadRequest setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDelete) {
        this.autoDeleteFilesAfterSuccessfulUpload = autoDelete;
        return this;
    }

    /** How many times a request that fails with an I/O error is sent again. */
    public BinaryUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public BinaryUploadRequest setOrderId(String orderId) {
        return this;
    }

    public BinaryUploadRequest setDescriptionForUploadStatus(String description) {
        return this;
    }

    public BinaryUploadRequest setTags(String tags) {
        return this;
    }

    /** Folder for the compressed copy, and where the sent file is kept (named by the upload id). */
    public BinaryUploadRequest setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
        return this;
    }

    /** 0 image, 1 video. */
    public BinaryUploadRequest setFileType(int fileType) {
        this.fileType = fileType;
        return this;
    }

    public BinaryUploadRequest doCompression(boolean compress) {
        this.compress = compress;
        return this;
    }

    public BinaryUploadRequest setImageParametersForCompression(int maxWidth, int maxHeight, int quality, int maxSizeKB) {
        this.imageMaxWidth = maxWidth;
        this.imageMaxHeight = maxHeight;
        this.imageQuality = quality;
        this.imageMaxSizeKB = maxSizeKB;
        return this;
    }

    /** Videos are not re-encoded here: only the size limit (KB) is used. */
    public BinaryUploadRequest setVideoParametersForCompression(int width, int height, int bitRate, int maxSizeKB) {
        this.videoMaxSizeKB = maxSizeKB;
        return this;
    }

    public String startUpload() {
        if (filePath == null) {
            throw new IllegalArgumentException("Set the file to upload first");
        }
        UploadTask task = new UploadTask(this);
        if (UploadService.add(task)) {
            new Thread(task, "upload-" + uploadId).start();
        } else {
            Log.w(TAG, "Upload " + uploadId + " is already running");
        }
        return uploadId;
    }
}
