/*
 * Shows the meet-and-brief-the-team guide page and lets the user open the order's team photo
 * gallery. onCreate reads the title, page path and order id from the arguments. onCreateView then
 * builds the toolbar and loads the path under the web-guide host. onAttach keeps the host activity
 * as the listener that navigateToGallery uses to show a GalleryFragment, and onDetach drops it.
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

/**
 * The meet-and-brief-the-team step: shows the action_url page. Its toolbar opens this order's
 * team photo gallery.
 */
public class MeetBriefTeamFragment extends GuideParentFragment {

    private String orderId;
    //    VIEW
    private View errorView;

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private OnNewComponentCalledListener mNewFragmentCallListener;

    private String url;
    private String name;

    private static final String ARG_PARAM1 = "param1";


    /**
     * Android rebuilds the fragment through this constructor, so every value it needs must come
     * through newInstance's arguments.
     */
    public MeetBriefTeamFragment() {
        // Required empty public constructor
    }

    /**
     * param1 must be a JSON string with "main_text" and "action_url".
     */
    public static MeetBriefTeamFragment newInstance(String param1, String orderId) {
        MeetBriefTeamFragment fragment = new MeetBriefTeamFragment();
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
        // The layout of the other guide steps with a gallery: toolbar, webView and the error view.
        View root = inflater.inflate(R.layout.fragment_collect_verify_docs_local_move, container, false);

        setToolbar(root);
        WebView webView = root.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        errorView = root.findViewById(R.id.frame_layout_no_data);
        // The client is set before loadUrl, so it is in place for this page's first load.
        webView.setWebViewClient(new WebClient(getActivity(), url, errorView));
        webView.loadUrl("https://web-guide.example/" + url);
        return root;
    }



    private void setToolbar(View root) {
        Toolbar toolbar = initToolBar(root, this.name);
        toolbar.inflateMenu(R.menu.menu_tasks);
        // Only the first item of menu_tasks is retitled. The listener below ignores which item was
        // tapped, so any item opens the gallery.
        toolbar.getMenu().getItem(0).setTitle(getString(R.string.TEAM_PHOTO));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                navigateToGallery();
                return true;
            }
        });
    }

    private void navigateToGallery() {
        // getContext() is null once the fragment is detached, which is also when onDetach has
        // cleared the listener. The check keeps a late tap from using it.
        if (getContext() != null) {
            // The gallery gets the media tag built from the TEAM_PHOTO string and this order's id.
            // The id is null if the JSON in the arguments failed to parse.
            GalleryFragment galleryFragment = GalleryFragment.newInstance(GalleryArgumentsUtil.getMediaTag(R.string.TEAM_PHOTO, getContext()), orderId);
            mNewFragmentCallListener.onNewFragmentCalled(galleryFragment);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, before any menu
        // tap could need it.
        if (context instanceof OnNewComponentCalledListener) {
            mNewFragmentCallListener = (OnNewComponentCalledListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnNewComponentCalledListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity, so the fragment does not hold it after detaching.
        mNewFragmentCallListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A JSONException leaves name and url null. orderId comes after the JSON reads, so it
        // also stays null.
        if (getArguments() != null) {
            try {
                JSONObject actionJson = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = actionJson.getString("main_text");
                url = actionJson.getString("action_url");
                orderId = getArguments().getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
