/*
 * Stand-in for the gallery's upload service (a fork of gotev's android-upload-service): keeps the
 * running uploads, each on its own background thread in the app's process, and names the status
 * broadcast, NAMESPACE + ".uploadservice.broadcast.status". Its extras are the EXTRA_ keys below.
 */
package net.gotev.uploadservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadService {

    /** Set by the app to its package, so its receivers hear the uploads. */
    public static String NAMESPACE = "net.gotev";

    static final String EXTRA_STATUS = "status";
    static final String EXTRA_UPLOAD_ID = "upload_id";
    static final String EXTRA_PROGRESS = "progress";
    static final String EXTRA_RESPONSE_CODE = "response_code";
    static final String EXTRA_ERROR_MESSAGE = "error_message";
    static final String EXTRA_FILE_PATH = "file_path";
    static final String EXTRA_SIZE_WITHIN_LIMIT = "size_within_limit";

    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;
    static final int STATUS_CANCELLED = 4;
    static final int STATUS_PATH_AND_SIZE = 5;

    private static final Map<String, UploadTask> tasks = new LinkedHashMap<>();

    static String getActionBroadcast() {
        return NAMESPACE + ".uploadservice.broadcast.status";
    }

    /** Ids of the uploads still running. */
    public static synchronized List<String> getTaskList() {
        return new ArrayList<>(tasks.keySet());
    }

    /** The upload stops at its next chunk and its receivers get onCancelled. */
    public static synchronized void stopUpload(String uploadId) {
        UploadTask task = tasks.get(uploadId);
        if (task != null) {
            task.cancel();
        }
    }

    static synchronized boolean add(UploadTask task) {
        if (tasks.containsKey(task.uploadId)) {
            return false;
        }
        tasks.put(task.uploadId, task);
        return true;
    }

    static synchronized void remove(UploadTask task) {
        if (tasks.get(task.uploadId) == task) {
            tasks.remove(task.uploadId);
        }
    }
}
