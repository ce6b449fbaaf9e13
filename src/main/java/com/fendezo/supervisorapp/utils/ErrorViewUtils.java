/*
 * Shows errors by swapping screens. A failure hides every view in mainViews and makes errorView
 * visible with an icon, a heading and a body; clear() reverses that. The three inner views are
 * looked up once in the constructor, so errorView must already contain iv_error, tv_error_head and
 * tv_error_body when this object is built.
 */
package com.fendezo.supervisorapp.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;

import java.util.List;

/**
 * ErrorUtil implementation to show custom error views
 */

public class ErrorViewUtils extends ErrorUtils {

    private final List<View> mainViews;
    private final View errorView;
    private final ImageView errorImageView;
    private final TextView errorHeadTextView;
    private final TextView errorBodyTextView;

    public ErrorViewUtils(View errorView, List<View> mainViews) {
        this.errorView = errorView;
        this.mainViews = mainViews;

        errorImageView = errorView.findViewById(R.id.iv_error);
        errorHeadTextView = errorView.findViewById(R.id.tv_error_head);
        errorBodyTextView = errorView.findViewById(R.id.tv_error_body);
    }

    @Override
    public void showInternetError() {
        reflectToView(R.drawable.wifi_not_available,
                R.string.view_no_internet,
                R.string.view_no_internet_detail);
    }

    @Override
    public void showGeneralError() {
        reflectToView(R.drawable.ic_error_outline,
                R.string.view_general_error_head,
                R.string.view_general_error_body);
    }

    @Override
    public void showCustomError(String message) {
        // Custom errors reuse the general icon and heading; only the body text changes.
        reflectToView(R.drawable.ic_error_outline,
                R.string.view_general_error_head,
                message);
    }

    @Override
    public void clear() {
        // Every main view is made visible, whatever its visibility was before the error was shown.
        for (View view : mainViews) {
            view.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
    }

    /**
     * Here body is a string resource id, resolved by TextView.setText(int). The overload below
     * takes text that is already resolved.
     */
    private void reflectToView(int icon, int head, int body) {
        errorView.setVisibility(View.VISIBLE);
        hideMainViews();
        errorImageView.setImageResource(icon);
        errorHeadTextView.setText(head);
        errorBodyTextView.setText(body);
    }

    private void reflectToView(int icon, int head, String body) {
        errorView.setVisibility(View.VISIBLE);
        hideMainViews();
        errorImageView.setImageResource(icon);
        errorHeadTextView.setText(head);
        errorBodyTextView.setText(body);
    }

    private void hideMainViews() {
        for (View view : mainViews) {
            view.setVisibility(View.GONE);
        }
    }
}
