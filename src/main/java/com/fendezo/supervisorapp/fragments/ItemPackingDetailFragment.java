package com.fendezo.supervisorapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.adapters.MyItemPackingDetailRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How to pack one item of a packing spec: its packing material, special instruction and video
 * tutorial. The video plays in YouTube's embedded player inside a WebView, and the player's
 * fullscreen button shows it over the whole screen. The host must implement
 * OnYouTubePlayerFullscreenListener and find this fragment by its simple class name to leave
 * fullscreen on Back.
 */
public class ItemPackingDetailFragment extends GuideParentFragment {

    private static final String ARG_ITEM_JSON = "item_json";
    /**
     * A packing spec row: "ITEMS", "PACKING MATERIAL", "SPECIAL INSTRUCTION" and "VIDEO_TUTORIAL",
     * each key missing when the spec has no value for it.
     */
    private JSONObject item;
    private OnYouTubePlayerFullscreenListener mFullscreenListener;
    private WebView videoPlayer;
    private View detailView;
    private FrameLayout fullscreenView;
    /**
     * The player's fullscreen view and its callback, set only while fullscreen.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public ItemPackingDetailFragment() {
        // Required empty public constructor
    }

    /**
     * itemJson is one packing spec row as a JSON string.
     */
    public static ItemPackingDetailFragment newInstance(String itemJson) {
        ItemPackingDetailFragment fragment = new ItemPackingDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_JSON, itemJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = new JSONObject();
        if (getArguments() != null) {
            try {
                item = new JSONObject(getArguments().getString(ARG_ITEM_JSON));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itempackingdetail_list, container, false);
        initToolBar(view, item.optString("ITEMS"));
        detailView = view.findViewById(R.id.ll_packing_detail);
        fullscreenView = view.findViewById(R.id.fl_fullscreen);

        // The row itself carries the packing material and the special instruction, so the list
        // has that one row.
        List<JSONObject> details = new ArrayList<>();
        details.add(item);
        RecyclerView recyclerView = view.findViewById(R.id.packing_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new MyItemPackingDetailRecyclerViewAdapter(getActivity(), details));

        videoPlayer = view.findViewById(R.id.video_player);
        String videoId = item.optString("VIDEO_TUTORIAL");
        if (videoId.length() == 0) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            initPlayer(videoId);
        }
        return view;
    }

    /**
     * VIDEO_TUTORIAL is a YouTube video id. The embed page fills the WebView. The base URL gives
     * the embed request an https origin, which YouTube's embedded player asks for.
     */
    private void initPlayer(String videoId) {
        videoPlayer.getSettings().setJavaScriptEnabled(true);
        videoPlayer.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                fullscreenView.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                fullscreenView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                mFullscreenListener.onFullscreen(true);
            }

            @Override
            public void onHideCustomView() {
                exitYouTubePlayerFullscreen();
            }
        });
        String page = "<html><head><style>html,body{height:100%;margin:0;background:#000}</style></head><body>"
                + "<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + videoId
                + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        videoPlayer.loadDataWithBaseURL("https://www.youtube.com", page, "text/html", "utf-8", null);
    }

    /**
     * Leaves the player's fullscreen, whether Back or the player itself asks. Does nothing when
     * not fullscreen, so the player's own onHideCustomView after onCustomViewHidden is harmless.
     */
    public void exitYouTubePlayerFullscreen() {
        if (customView == null)
            return;
        fullscreenView.removeView(customView);
        fullscreenView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        customView = null;
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        callback.onCustomViewHidden();
        mFullscreenListener.onFullscreen(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the video when the screen goes.
        videoPlayer.destroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement OnYouTubePlayerFullscreenListener, or attaching throws.
        if (context instanceof OnYouTubePlayerFullscreenListener) {
            mFullscreenListener = (OnYouTubePlayerFullscreenListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnYouTubePlayerFullscreenListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving the screen leaves fullscreen too, so the host's Back works normally again.
        mFullscreenListener.onFullscreen(false);
        mFullscreenListener = null;
    }

    public interface OnYouTubePlayerFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
