/*
 * Shows one guide page for the intercity drop step in a WebView. newInstance packs the guide JSON
 * string and the order id. onCreate then reads main_text, action_url and experience_level from
 * that JSON, and onCreateView uses main_text as the toolbar title and appends action_url to the
 * guide site base before loading it.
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
 * A simple {@link Fragment} subclass.
 */
public class StartIntercityDropFragment extends GuideParentFragment {
    private View errorView;
    private String name;
    private int level;
    /**
     * Relative page path taken from action_url; it stays null if the JSON fails to parse.
     */
    private String url;


    public static StartIntercityDropFragment newInstance(String guideDetailJSON, String orderId) {
        StartIntercityDropFragment fragment = new StartIntercityDropFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads the guide JSON from.
        args.putString("guideDetailJSON", guideDetailJSON);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parse failure is only logged, and the fields keep their defaults.
        if (getArguments() != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(getArguments().getString("guideDetailJSON"));
                this.name = jsonObject.getString("main_text");
                this.url = jsonObject.getString("action_url");
                this.level = jsonObject.getInt("experience_level");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_start_intercity_drop, container, false);
        // onCreate runs before this method, so name and url are already parsed here.
        initToolBar(view, name);
        WebView mWebView = (WebView) view.findViewById(R.id.webView);
        // JavaScript is switched on for the loaded guide page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        errorView = view.findViewById(R.id.frame_layout_no_data);
        // The client is set before loadUrl so that it already receives this first load; it is
        // given the activity, the path and the no-data view.
        mWebView.setWebViewClient(new WebClient(getActivity(), url, errorView));
        mWebView.loadUrl("https://supervisor-guides.example/" + url);

        return view;
    }

}
