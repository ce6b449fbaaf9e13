/*
 * Shows one local-move guide step for an order. onCreate reads the title, page address and order
 * id from the arguments, and onCreateView loads the page into a WebView. The toolbar menu opens
 * the pre-move observations gallery through the host's OnNewComponentCalledListener, and the
 * inventory button returns control to HomeActivity. Unlike the intercity step, it has no
 * device-mapping flow and needs only that one listener from the host.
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
import android.widget.Button;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener;
import com.fendezo.supervisorapp.utils.GalleryArgumentsUtil;
import com.fendezo.supervisorapp.utils.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyInventoryReportingLocalMoveFragment extends GuideParentFragment {
    /**
     * Key for the guide-step JSON text, written by newInstance and read by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private View errorView;
    private OnNewComponentCalledListener mNewFragmentCallListener;

    private String name;
    private String url;
    private String orderId;

    public VerifyInventoryReportingLocalMoveFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the JSON text and the order id in the arguments, so a recreated fragment can parse
     * them again.
     */
    public static VerifyInventoryReportingLocalMoveFragment newInstance(String param1, String orderId) {
        VerifyInventoryReportingLocalMoveFragment fragment = new VerifyInventoryReportingLocalMoveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_verify_inventory_reporting, container, false);
        setToolbar(rootView);
        WebView wv = rootView.findViewById(R.id.webView);
        Button viewInventoryButton = rootView.findViewById(R.id.view_inventory);
        viewInventoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this step from the back stack, then asks HomeActivity to show orderId.
                // The cast throws for any other host.
                getActivity().getSupportFragmentManager().popBackStack();
                ((HomeActivity)getActivity()).addOrderDetails(orderId);
            }
        });
        // Scripts are enabled before loading, and the no-data view is handed to WebClient together
        // with url.
        wv.getSettings().setJavaScriptEnabled(true);
        errorView = rootView.findViewById(R.id.frame_layout_no_data);
        wv.setWebViewClient(new WebClient(getActivity(), url, errorView));
        // The address is a fixed base plus action_url. When parsing failed, url is null and "null"
        // is appended.
        wv.loadUrl("https://guide-pages.example/"+url);
        return rootView;
    }

    private void setToolbar(View rootView){
        Toolbar toolbar = initToolBar(rootView, name);
        toolbar.inflateMenu(R.menu.menu_tasks);
        // Only the first menu item is retitled, but every item click goes to navigateToGallery.
        toolbar.getMenu().getItem(0).setTitle(getString(R.string.PRE_MOVE_OBSERVATIONS));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                navigateToGallery();
                return true;
            }
        });
    }

    private void navigateToGallery() {
        // Does nothing when detached. Otherwise it builds the gallery for the
        // PRE_MOVE_OBSERVATIONS tag and orderId, and the host shows it.
        if (getContext() != null){
            GalleryFragment galleryFragment =
                    GalleryFragment.newInstance(GalleryArgumentsUtil.getMediaTag(R.string.PRE_MOVE_OBSERVATIONS, getContext()), orderId);
            mNewFragmentCallListener.onNewFragmentCalled(galleryFragment);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnNewComponentCalledListener makes attach fail with a RuntimeException.
        if (context instanceof  OnNewComponentCalledListener){
            mNewFragmentCallListener = (OnNewComponentCalledListener) context;
        } else {
            throw new RuntimeException(context.toString()+" must implement OnNewComponentCalledListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach and set again by the next onAttach.
        mNewFragmentCallListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // A JSONException is only logged. It leaves name, url and orderId unset from the
                // first missing key onward.
                JSONObject mainJSON = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = mainJSON.getString("main_text");
                url = mainJSON.getString("action_url");
                orderId = getArguments().getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setHasOptionsMenu(true);
    }
}
