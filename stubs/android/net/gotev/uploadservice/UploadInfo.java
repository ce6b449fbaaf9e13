/*
 * Stand-in for the upload service's UploadInfo: which upload a status broadcast is about, and how
 * far it has got.
 */
package net.gotev.uploadservice;

public class UploadInfo {

    private final String uploadId;
    private final int progressPercent;

    UploadInfo(String uploadId, int progressPercent) {
        this.uploadId = uploadId;
        this.progressPercent = progressPercent;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getProgressPercent() {
        return progressPercent;
    }
}
