package com.fendezo.supervisorapp.utils;

/**
 * Error view interface of sorts.
 */
public interface ErrorListener {

    /**
     * Message text plus the snackbar duration passed on by ErrorSnackBarUtils.
     */
    void showSnackBar(String message, int duration);

    /**
     * Same, with a string resource id as the message.
     */
    void showSnackBar(int messageId, int duration);

}
