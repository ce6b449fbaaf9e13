/*
 * Shows one step of the intercity drop guide. onCreate parses a JSON argument into a toolbar
 * title, a relative page path and a level, and onCreateView loads that path from the guide site in
 * a WebView with JavaScript enabled. A toolbar menu item opens a GalleryFragment for this order's
 * move documents. The hosting activity opens it and must implement OnNewComponentCalledListener.
 */
package com.fendezo.supervisorapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class CollectAndVerifyDocsIntercityDropFragment extends GuideParentFragment {

    private int level;
    private String orderId;
    //    VIEW
    private View errorView;

    /**
     * The hosting activity, set in onAttach and cleared in onDetach.
     */
    private OnNewComponentCalledListener mNewFragmentCallListener;


    private String url;
    private String name;


    /**
     * Argument key for the JSON that describes this guide step.
     */
    private static final String ARG_PARAM1 = "param1";


    public CollectAndVerifyDocsIntercityDropFragment() {
        // Required empty public constructor
    }

    /**
     * param1 must be a JSON object with main_text, action_url and experience_level; orderId is
     * stored beside it for use by the gallery.
     */
    public static CollectAndVerifyDocsIntercityDropFragment newInstance(String param1, String orderId) {
        CollectAndVerifyDocsIntercityDropFragment fragment = new CollectAndVerifyDocsIntercityDropFragment();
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
        View root = inflater.inflate(R.layout.fragment_collect_and_verify_docs_intercity_drop, container, false);


        // Uses the name set in onCreate, which the fragment lifecycle runs before onCreateView.
        setToolbar(root);
        WebView webView = root.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        errorView = root.findViewById(R.id.frame_layout_no_data);
        webView.setWebViewClient(new WebClient(getActivity(), url, errorView));
        webView.loadUrl("https://web-guide.example/" + url);
        return root;
    }

    private void setToolbar(View root) {
        Toolbar toolbar = initToolBar(root, this.name);
        toolbar.inflateMenu(R.menu.menu_tasks);
        // Renames the first menu item, so menu_tasks must contain at least one item.
        toolbar.getMenu().getItem(0).setTitle(getString(R.string.MOVE_DOCUMENTS));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item opens the gallery, because the clicked item is not checked.
                navigateToGallery();
                return true;
            }
        });
    }

    private void navigateToGallery() {
        // After detach, getContext is null and so is the listener, so this check skips the call.
        if(getContext() != null){
            GalleryFragment galleryFragment = GalleryFragment.newInstance(GalleryArgumentsUtil.getMediaTag(R.string.MOVE_DOCUMENTS, getContext()), orderId);
            mNewFragmentCallListener.onNewFragmentCalled(galleryFragment);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnNewComponentCalledListener){
            mNewFragmentCallListener = (OnNewComponentCalledListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnNewComponentCalledListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mNewFragmentCallListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Keys are read in order, and a missing one throws a JSONException that is only
                // printed; if experience_level is absent, name and url are set but orderId stays
                // null.
                JSONObject actionJson = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = actionJson.getString("main_text");
                url = actionJson.getString("action_url");
                level = actionJson.getInt("experience_level");
                orderId = getArguments().getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
