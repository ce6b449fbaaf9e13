/*
 * Shows the load-the-truck guide page. onCreate reads a title and a page path from the JSON in the
 * arguments, and onCreateView, which Android calls after onCreate, puts the title in the toolbar
 * and loads the path under the guide-pages host in a WebView with an error view.
 */
package com.fendezo.supervisorapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.utils.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The load-the-truck step: shows its guide page in a WebView, built from a JSON argument.
 */
public class LoadTruckFragment extends GuideParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private String name;
    private String url;

    private View errorView;

    /**
     * param1 must be a JSON object with main_text and action_url.
     */
    public static LoadTruckFragment newInstance(String param1, String orderId) {
        // The values travel in the arguments bundle rather than in fields, so Android can rebuild
        // the fragment with them after recreation. onCreate reads them back.
        LoadTruckFragment fragment = new LoadTruckFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The plain guide layout of the truck steps: toolbar, webView and the error view.
        View parentView = inflater.inflate(R.layout.fragment_request_to_verify_truck,
                container,
                false
        );

        initToolBar(parentView, name);

        final WebView mWebView = (WebView) parentView.findViewById(R.id.webView);
        // JavaScript is enabled so the guide page can run its scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        errorView = parentView.findViewById(R.id.frame_layout_no_data);
        // The client is set before loadUrl, so it is in place for this page's first load.
        mWebView.setWebViewClient(new WebClient(getActivity(), url, errorView));

        mWebView.loadUrl(
                "https://guide-pages.example/" +
                        url
        );

        return parentView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // getString throws JSONException for a missing key. For example, JSON with
                // main_text but no action_url sets name and then lands in the catch, leaving url
                // null.
                JSONObject jsonObject = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = jsonObject.getString("main_text");
                url = jsonObject.getString("action_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
