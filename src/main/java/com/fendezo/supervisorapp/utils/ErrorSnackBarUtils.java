/*
 * Turns each ErrorUtils call into a snackbar request on the given ErrorListener. It passes either
 * a string resource id or raw text, together with the inherited snackbarDuration, so an earlier
 * setSnackBarDuration call affects every later message.
 */
package com.fendezo.supervisorapp.utils;

import com.fendezo.supervisorapp.R;

/**
 * ErrorUtil implementation to show snackbars through an {@link ErrorListener}
 */

public class ErrorSnackBarUtils extends ErrorUtils {

    private final ErrorListener mErrorListener;

    public ErrorSnackBarUtils(ErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    @Override
    public void showInternetError() {
        makeSnackBar(R.string.snackbar_internet_error);
    }

    @Override
    public void showGeneralError() {
        makeSnackBar(R.string.snackbar_general_error);
    }

    @Override
    public void showCustomError(String message) {
        makeSnackBar(message);
    }

    /**
     * There is nothing to clear, because this implementation keeps no view state of its own.
     */
    @Override
    public void clear() {
    }

    private void makeSnackBar(String message) {
        mErrorListener.showSnackBar(message, snackbarDuration);
    }

    private void makeSnackBar(int message) {
        mErrorListener.showSnackBar(message, snackbarDuration);
    }

    public void notify(String message) {
        makeSnackBar(message);
    }
}
