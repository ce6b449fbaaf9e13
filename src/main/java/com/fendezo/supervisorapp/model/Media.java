/*
 * Describes one gallery attachment, an image or a video, with its thumbnail, local file path,
 * remote download URL, file size and upload state. The four constructors cover different sources:
 * a freshly captured item, a file already on disk, a record restored with an upload id and status,
 * and a remote file to be downloaded. File type, MIME type and extension string are set together
 * in the constructors; "jpg" or type 0 gives an image with "image/jpeg", and anything else a video
 * with "video/mp4".
 */
package com.fendezo.supervisorapp.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendezo.supervisorapp.R;
import com.tonyodev.fetch2.Download;

public class Media {

    /**
     * These two ints are the values fileType can hold and the values the third constructor's type
     * argument is compared against.
     */
    public static final int MEDIA_IMAGE = 0;
    public static final int MEDIA_VIDEO = 1;
    /**
     * isDownloaded is public and separate from the private isDownload flag; the constructors set
     * the two independently.
     */
    public boolean isDownloaded = false;
    private String description;
    private boolean isDownload = true;
    private Bitmap thumbnail = null;
    private Download download = null;
    private int downloadID = 0;
    private String downloadURL = null;
    private String filePath = null;
    private String fileSize = null;
    private int fileSizeInKB = 0;
    private int fileType = 0;
    private String fileTypeString = "jpg";
    private String mimeType;
    private Context context;
    private String uploadID;
    /**
     * Starts at -1; only the file-path constructor sets it to 1, and the upload-id constructor
     * copies the caller's value.
     */
    private int uploadStatus = -1;
    private float progress;


    /**
     * Calls equals on fileTypeString, so a null type throws NullPointerException; any string other
     * than "jpg" is stored as given but classed as a video.
     */
    public Media(String description, Bitmap thumbnail, Context context, String fileTypeString) {
        this.description = description;
        this.context = context;
        this.thumbnail = thumbnail;

        if (fileTypeString.equals("jpg")) {
            fileType = MEDIA_IMAGE;
            mimeType = "image/jpeg";
        } else {
            fileType = MEDIA_VIDEO;
            mimeType = "video/mp4";
        }
        this.fileTypeString = fileTypeString;
    }

    /**
     * For a file already on disk: marks it downloaded, not needing a download, and sets
     * uploadStatus to 1.
     */
    public Media(String description, Bitmap thumbnail, Context context, String fileTypeString, String filePath) {
        this(description, thumbnail, context, fileTypeString);
        this.filePath = filePath;
        this.isDownloaded = true;
        this.isDownload = false;
        uploadStatus = 1;
    }

    /**
     * Leaves thumbnail and downloadURL null; any type other than MEDIA_IMAGE becomes a video with
     * extension "mp4".
     */
    public Media(String uploadID, String description, String fileSize, int fileSizeInKB, Context context, String filePath, boolean isDownload, int type, int uploadStatus) {
        this.fileSizeInKB = fileSizeInKB;
        this.description = description;
        this.context = context;

        if (type == MEDIA_IMAGE) {
            fileType = MEDIA_IMAGE;
            mimeType = "image/jpeg";
            fileTypeString = "jpg";
        } else {
            fileType = MEDIA_VIDEO;
            mimeType = "video/mp4";
            fileTypeString = "mp4";
        }

        this.filePath = filePath;
        this.isDownload = isDownload;
        this.fileSize = fileSize;
        this.uploadID = uploadID;
        this.uploadStatus = uploadStatus;
    }

    /**
     * isDownloaded stays false here even when a file path is supplied.
     */
    public Media(String description, Bitmap thumbnail, String fileSize, Context context, String downloadURL, String filePath, boolean isDownload, String fileTypeString) {
        this(description, thumbnail, context, fileTypeString);
        this.downloadURL = downloadURL;
        this.filePath = filePath;
        this.isDownload = isDownload;
        this.fileSize = fileSize;
    }


    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * A null argument falls back to the default gallery drawable decoded from the context's
     * resources, which needs a non-null context.
     */
    public void setThumbnail(Bitmap thumbnail) {
        if (thumbnail != null)
            this.thumbnail = thumbnail;
        else {
            this.thumbnail = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.bg_gallery_image_default);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Download getDownload() {
        return download;
    }

    public int getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(int downloadID) {
        this.downloadID = downloadID;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Only fileType changes here; mimeType and fileTypeString keep the values set by the
     * constructor.
     */
    public void setFileType(String fileTypeString) {
        if (fileTypeString.equals("jpg"))
            fileType = MEDIA_IMAGE;
        else
            fileType = MEDIA_VIDEO;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUploadID() {
        return uploadID;
    }

    public void setUploadID(String uploadID) {
        this.uploadID = uploadID;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getFileTypeString() {
        return fileTypeString;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getFileSizeInKB() {
        return fileSizeInKB;
    }

    public void setFileSizeInKB(int fileSizeInKB) {
        this.fileSizeInKB = fileSizeInKB;
    }
}
