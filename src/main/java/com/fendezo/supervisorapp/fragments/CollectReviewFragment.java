/*
 * Shows one review-collection step of the guide with a plain toolbar. onCreate takes a title, a
 * relative page path and a level from a JSON argument. onCreateView loads that path from the guide
 * site in a WebView with JavaScript enabled, passing the no-data view to its WebClient.
 */
package com.fendezo.supervisorapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.utils.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectReviewFragment extends GuideParentFragment {

    private int level;

    //    VIEW
    private View errorView;

    private String url;
    private String name;


    /**
     * Bundle key for the JSON that describes this step.
     */
    private static final String ARG_PARAM1 = "param1";

    public CollectReviewFragment() {
        // Required empty public constructor
    }

    public static CollectReviewFragment newInstance(String param1, String orderId) {
        CollectReviewFragment fragment = new CollectReviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    /*
        LIFECYCLE METHODS
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_collect_review, container, false);
        // The returned toolbar is not configured further, so this step has no menu actions.
        initToolBar(root, this.name);
        WebView webView = root.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        errorView = root.findViewById(R.id.frame_layout_no_data);
        webView.setWebViewClient(new WebClient(getActivity(), url, errorView));
        webView.loadUrl("https://web-guide.example/" + url);

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // A missing main_text or action_url throws a JSONException that is only printed,
                // leaving the fields after it null or zero.
                JSONObject actionJson = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = actionJson.getString("main_text");
                url = actionJson.getString("action_url");
                level = actionJson.getInt("experience_level");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
