/*
 * Stand-in for the upload service's UploadNotificationStatusConfig: what the upload's notification
 * shows in one state (in progress, completed, error or cancelled).
 */
package net.gotev.uploadservice;

import java.util.ArrayList;

public class UploadNotificationStatusConfig {

    public String message;
    public int iconResourceID = android.R.drawable.stat_sys_upload;
    /** A colour (not a resource id). */
    public int iconColorResourceID;
    public ArrayList<UploadNotificationAction> actions = new ArrayList<>();

    String title;
    boolean clearOnAction;
}
