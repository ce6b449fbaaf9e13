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
 * Use the {@link SpareFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SpareFragment extends GuideParentFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private String name;
    private int level;
    private String url;

    private View errorView;

    public SpareFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment SpareFragment.
     */
    public static SpareFragment newInstance(String param1, String orderId) {
        // param1 must be JSON object text holding "main_text", "action_url" and
        // "experience_level". onCreate parses it into the fields above.
        SpareFragment fragment = new SpareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_spare, container, false);
        // name was set in onCreate, which runs before this method.
        initToolBar(view, name);
        WebView mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        errorView = view.findViewById(R.id.frame_layout_no_data);
        // The client is set before loadUrl so it is in place for the first page load.
        mWebView.setWebViewClient(new WebClient(getActivity(), url, errorView));
        // action_url is a path relative to the guide site.
        mWebView.loadUrl("https://supervisor-guides.example/" + url);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            JSONObject jsonObject;
            try {
                // Keys are read in order, and a missing one throws, leaving that field and later
                // ones at their defaults. Without "action_url", name is set but url stays null and
                // level stays 0.
                jsonObject = new JSONObject(getArguments().getString(ARG_PARAM1));
                this.name = jsonObject.getString("main_text");
                this.url = jsonObject.getString("action_url");
                this.level = jsonObject.getInt("experience_level");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
