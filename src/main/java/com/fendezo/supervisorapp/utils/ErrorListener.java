package com.fendezo.supervisorapp.utils;

/**
 * Error view interface of sorts.
 */
public interface ErrorListener {

    /**
     * Message text plus the snackbar duration passed on by ErrorSnackBarUtils.
     */
    void showSnackBar(String s, int i);

    /**
     * Same, with a string resource id as the message.
     */
    void showSnackBar(int s, int i);

}
