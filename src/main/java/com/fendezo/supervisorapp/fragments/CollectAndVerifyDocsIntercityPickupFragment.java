/*
 * Shows one step of the intercity pickup guide. onCreate reads a toolbar title, a relative page
 * path and a level from a JSON argument. onCreateView loads that page from the guide site in a
 * WebView with JavaScript enabled. Tapping the toolbar menu hands a GalleryFragment for this
 * order's move documents to the host activity, which must implement OnNewComponentCalledListener.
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

public class CollectAndVerifyDocsIntercityPickupFragment extends GuideParentFragment {

    private int level;
    private String orderId;
    //    VIEW
    private View errorView;

    /**
     * Set from the host in onAttach and set to null in onDetach.
     */
    private OnNewComponentCalledListener mNewFragmentCallListener;


    private String url;
    private String name;

    /**
     * Bundle key holding the JSON for this guide step.
     */
    private static final String ARG_PARAM1 = "param1";


    public CollectAndVerifyDocsIntercityPickupFragment() {
        // Required empty public constructor
    }

    /**
     * param1 needs the keys main_text, action_url and experience_level; orderId goes in a separate
     * bundle entry for the gallery.
     */
    public static CollectAndVerifyDocsIntercityPickupFragment newInstance(String param1, String orderId) {
        CollectAndVerifyDocsIntercityPickupFragment fragment = new CollectAndVerifyDocsIntercityPickupFragment();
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
        View root = inflater.inflate(R.layout.fragment_collect_and_verify_docs_intercity_pickup, container, false);

        // The title comes from onCreate, which always runs before onCreateView.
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
        // Assumes menu_tasks has at least one item, because item 0 is retitled.
        toolbar.getMenu().getItem(0).setTitle(getString(R.string.MOVE_DOCUMENTS));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu click leads here, whatever item was chosen.
                navigateToGallery();
                return true;
            }
        });
    }

    private void navigateToGallery() {
        // Once the fragment is detached, both the context and the listener are null, so the
        // gallery is not opened.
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
                // A missing key throws a JSONException that is only printed, so fields after it
                // keep their defaults; for example, without experience_level, orderId stays null.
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
