/*
 * Common base for the two ways errors are shown. The int codes are what OrderDetailFetch reports
 * as its error type, and snackbarDuration stays Snackbar.LENGTH_SHORT until setSnackBarDuration
 * replaces it.
 */
package com.fendezo.supervisorapp.utils;

import android.support.design.widget.Snackbar;

/**
 * Util class to show errors
 */

public abstract class ErrorUtils {

    public static final int NO_ERROR = -1;
    public static final int GENERAL_ERROR = 0;
    public static final int CUSTOM_ERROR = 1;
    public static final int INTERNET_ERROR = 2;
    int snackbarDuration = Snackbar.LENGTH_SHORT;

    public void setSnackBarDuration(int duration) {
        this.snackbarDuration = duration;
    }

    public abstract void showInternetError();

    public abstract void showGeneralError();

    public abstract void showCustomError(String message);

    public abstract void clear();

}
