/*
 * Shows a guide page in a web view whose title, relative address and level come from a JSON string
 * in the arguments, and lets the user open a media gallery for the same order from the toolbar.
 * newInstance stores the JSON and the order id, onCreate parses them into fields, and onCreateView
 * and setToolbar then use those fields, so onCreate must run first. Gallery navigation goes
 * through the host activity, which onAttach requires to implement OnNewComponentCalledListener.
 */
package com.fendezo.supervisorapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener;
import com.fendezo.supervisorapp.utils.GalleryArgumentsUtil;
import com.fendezo.supervisorapp.utils.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussUnloadingRequirementsFragment extends GuideParentFragment {

    /**
     * Argument key for the guide JSON, which must hold main_text, action_url and experience_level
     * for onCreate to parse it.
     */
    private static final String ARG_PARAM1 = "param1";
    private OnNewComponentCalledListener mNewFragmentCallListener;

    private String name;
    private String url;
    private int level;
    private View errorView;
    private  String orderId;


    public DiscussUnloadingRequirementsFragment() {
        // Required empty public constructor
    }


    public static DiscussUnloadingRequirementsFragment newInstance(String param1,String orderId) {
        DiscussUnloadingRequirementsFragment fragment = new DiscussUnloadingRequirementsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // Stored under the same key as GuideParentFragment.ORDER_ID, which onCreate reads back.
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discuss_unloading_requirements, container, false);
        setToolbar(v);
        WebView webView = v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        errorView = v.findViewById(R.id.frame_layout_no_data);
        webView.setWebViewClient(new WebClient(getActivity(), url, errorView));
        // The relative action_url from the guide JSON is appended to the fixed base address; for
        // example, an action_url of "unload" loads the base followed by "unload".
        webView.loadUrl("https://guides.example/" + url);

        return v;
    }

    private void setToolbar(View v) {
        Toolbar toolbar = initToolBar(v,name );
        // Every item of this menu opens the gallery, because the click listener ignores which item
        // was tapped; the first item is retitled to match the media tag used there.
        toolbar.inflateMenu(R.menu.menu_tasks);
        toolbar.getMenu().getItem(0).setTitle(getString(R.string.POST_MOVE_DAMAGES));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                navigateToGallery();
                return true;
            }


        });
    }

    private void navigateToGallery() {
        // getContext is null once the fragment is detached, and the media tag lookup needs a
        // context.
        if (getContext() != null) {
            GalleryFragment fragment =
                    GalleryFragment.newInstance(GalleryArgumentsUtil.getMediaTag(R.string.POST_MOVE_DAMAGES, getContext()), orderId);
            // The host activity decides how to show the gallery fragment.
            mNewFragmentCallListener.onNewFragmentCalled(fragment);
        }
    }

    @Override
    public void onAttach(Context context) {
        // super runs first so that GuideParentFragment keeps the host as the parent activity for
        // back navigation.
        super.onAttach(context);
        if (context instanceof OnNewComponentCalledListener) {
            mNewFragmentCallListener = (OnNewComponentCalledListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnNewComponentCalledListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mNewFragmentCallListener =null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                JSONObject jsonObject = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = jsonObject.getString("main_text");
                url = jsonObject.getString("action_url");
                level = jsonObject.getInt("experience_level");
                // This is read inside the same try block, so a JSONException on any guide key
                // leaves orderId unset too.
                orderId=getArguments().getString(ORDER_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
