/*
 * Shows one guide step as a web page. onCreate parses the JSON argument for the title, page
 * address and experience level, and onCreateView sets the toolbar title and loads base address
 * plus action_url into a WebView with scripts enabled.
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
 * Use the {@link WishCustomerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WishCustomerFragment extends GuideParentFragment {
    /**
     * Key for the step JSON written by newInstance and parsed in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private View errorView;
    private String name;
    private String url;
    private int level;

    /**
     * Stores the JSON text and the order id as arguments. This class reads only the JSON.
     */
    public static WishCustomerFragment newInstance(String param1, String orderId) {
        WishCustomerFragment fragment = new WishCustomerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wish_customer, container, false);
        // name is main_text from onCreate, or null when parsing failed.
        initToolBar(rootView,name);
        WebView wv = rootView.findViewById(R.id.webView);
        wv.getSettings().setJavaScriptEnabled(true);
        errorView = rootView.findViewById(R.id.frame_layout_no_data);
        wv.setWebViewClient(new WebClient(getActivity(), url, errorView));
        // A null url puts the text "null" after the base address.
        wv.loadUrl("https://guide-pages.example/"+url);
        return rootView;
    }

    public WishCustomerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // A JSONException is logged, and the fields after the failing key stay at their
                // defaults: null for the strings and 0 for level.
                JSONObject mainJSON = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = mainJSON.getString("main_text");
                url = mainJSON.getString("action_url");
                level = mainJSON.getInt("experience_level");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
