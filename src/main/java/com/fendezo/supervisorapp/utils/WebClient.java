/*
 * Keeps navigation inside the WebView it is attached to and reports loading and failure. A
 * blocking progress dialog appears on construction and goes away on the first finished page or
 * main-page error. A failure swaps the WebView for the given error view. Each navigation overload
 * turns JavaScript on and loads the link in the same view.
 */
package com.fendezo.supervisorapp.utils;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClient extends WebViewClient {

    private final ProgressDialog progressDialog;
    private final String url;
    private final View errorView;
    private final Context context;

    /**
     * The loading dialog is shown as soon as this client is created. It is dismissed when a page
     * finishes loading or the page itself fails to load.
     */
    public WebClient(Context context, String url, View errorView) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        this.url = url;
        this.errorView = errorView;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(String.valueOf(request.getUrl()));
        // Returning true tells the WebView the load was handled here, since loadUrl has already
        // been called on it.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The dialog is shown only in the constructor, so later navigations finish without one.
        // Dismissing an already dismissed dialog has no effect.
        progressDialog.dismiss();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the page itself failing shows the error view, not one of its images or scripts.
        if (request.isForMainFrame()) {
            progressDialog.dismiss();
            view.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        progressDialog.dismiss();
        view.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
