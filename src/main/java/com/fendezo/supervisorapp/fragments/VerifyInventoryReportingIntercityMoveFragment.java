/*
 * Shows one intercity-move guide step and ties it to an order. The step is a web page in a
 * WebView, loaded from a fixed base address plus the action_url read in onCreate, and main_text
 * becomes the toolbar title. The toolbar menu opens the pre-move observations gallery through the
 * host, and the inventory button hands control back to HomeActivity. The map button starts a QR
 * scan, and its result goes through HomeSharedViewModel to map a tracking device to orderId.
 * onAttach, onCreate and onCreateView must run in that order, because each step reads the fields
 * the previous one set.
 */
package com.fendezo.supervisorapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.activity.QRReaderActivity;
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener;
import com.fendezo.supervisorapp.data.viewmodel.HomeSharedViewModel;
import com.fendezo.supervisorapp.model.TrackerDeviceModel;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.ErrorSnackBarUtils;
import com.fendezo.supervisorapp.utils.GalleryArgumentsUtil;
import com.fendezo.supervisorapp.utils.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyInventoryReportingIntercityMoveFragment extends GuideParentFragment {
    /**
     * Bundle key under which newInstance stores the guide-step JSON that onCreate parses.
     */
    private static final String ARG_PARAM1 = "param1";
    private View errorView;

    private AppCompatActivity mParentActivity;
    private ErrorListener mErrorListener;
    private OnNewComponentCalledListener mNewFragmentCallListener;

    private ErrorSnackBarUtils mErrorSnackBarUtils;

    private String name;
    private String url;
    private String orderId;

    private HomeSharedViewModel homeSharedViewModel;
    /**
     * Request code for the QR scanner, matched again in onActivityResult.
     */
    private static final int QR_SCANNER_REQUEST = 0;

    public VerifyInventoryReportingIntercityMoveFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the raw JSON text and the order id as fragment arguments, so they come back when the
     * fragment is recreated. Parsing waits until onCreate.
     */
    public static VerifyInventoryReportingIntercityMoveFragment newInstance(String param1, String orderId) {
        VerifyInventoryReportingIntercityMoveFragment fragment = new VerifyInventoryReportingIntercityMoveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verify_inventory_reporting, container, false);
        setToolbar(rootView);
        WebView wv = rootView.findViewById(R.id.webView);
        Button viewInventoryButton = rootView.findViewById(R.id.view_inventory);
        viewInventoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes this step off the back stack first, then casts the host to HomeActivity to
                // show the details of orderId. A host of any other type makes the cast throw.
                getActivity().getSupportFragmentManager().popBackStack();
                ((HomeActivity)getActivity()).addOrderDetails(orderId);
            }
        });

        Button deviceMap = rootView.findViewById(R.id.button_map_track);
        // The local-move variant uses the same layout but never touches this button. Here it is
        // made visible, and a click starts the scan whose result arrives in onActivityResult.
        deviceMap.setVisibility(View.VISIBLE);
        deviceMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), QRReaderActivity.class), QR_SCANNER_REQUEST);
            }
        });
        // JavaScript is switched on before the page loads so its scripts run. WebClient is given
        // the url and the no-data view.
        wv.getSettings().setJavaScriptEnabled(true);
        errorView = rootView.findViewById(R.id.frame_layout_no_data);
        wv.setWebViewClient(new WebClient(getActivity(), url, errorView));
        // url comes from action_url in onCreate. If parsing failed it is still null, and string
        // concatenation appends the text null.
        wv.loadUrl("https://guide-pages.example/"+url);
        // Built here rather than in onCreate because it needs the mErrorListener that onAttach
        // sets. mapTrackingDevice and callMapAPI depend on it.
        mErrorSnackBarUtils = new ErrorSnackBarUtils(mErrorListener);
        return rootView;
    }

    private void setToolbar(View rootView){
        Toolbar toolbar = initToolBar(rootView, name);
        toolbar.inflateMenu(R.menu.menu_tasks);
        // Only the first menu item is retitled. The listener below ignores which item was clicked,
        // so any item opens the gallery.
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
        // getContext is null once the fragment is detached, and then the click does nothing.
        // Otherwise the media tag comes from the PRE_MOVE_OBSERVATIONS string and the host pushes
        // the gallery.
        if (getContext() != null){
            GalleryFragment galleryFragment =
                    GalleryFragment.newInstance(GalleryArgumentsUtil.getMediaTag(R.string.PRE_MOVE_OBSERVATIONS, getContext()), orderId);
            mNewFragmentCallListener.onNewFragmentCalled(galleryFragment);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every fragment of that activity gets the same
        // HomeSharedViewModel instance.
        homeSharedViewModel = ViewModelProviders.of(getActivity()).get(HomeSharedViewModel.class);
        if (getArguments() != null) {
            try {
                // Needs main_text and action_url. A bad JSON text or a missing key is logged, and
                // the fields after the failing one stay null, orderId included, because it is
                // assigned last.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan for this request code is handled. A cancelled scan is ignored.
        if (requestCode == QR_SCANNER_REQUEST){
            if (resultCode == Activity.RESULT_OK){
                // The scanner returns a parcelable TrackerDeviceModel under "qr_code_text", and
                // its id becomes the tracking code.
                TrackerDeviceModel trackerDeviceModel =
                        data.getParcelableExtra("qr_code_text");
                String trackingCode = trackerDeviceModel.getId();
                mapTrackingDevice(trackingCode);

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The three host checks run in order and the first failure throws. The host must implement
        // ErrorListener, extend AppCompatActivity and implement OnNewComponentCalledListener.
        if (context instanceof ErrorListener){
            mErrorListener = (ErrorListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ErrorListener");
        }

        if (context instanceof AppCompatActivity){
            mParentActivity = (AppCompatActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must extend AppCompatActivity");
        }

        if (context instanceof  OnNewComponentCalledListener){
            mNewFragmentCallListener = (OnNewComponentCalledListener) context;
        } else {
            throw new RuntimeException(context.toString()+" must implement OnNewComponentCalledListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host references are dropped on detach, and onAttach sets them again on the next
        // attach.
        mParentActivity = null;
        mErrorListener = null;
        mNewFragmentCallListener = null;
    }

    private void mapTrackingDevice(String trackingCode) {
        // A null id shows tracking_id_not_found and makes no API call.
        if (trackingCode != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // The dialog cannot be cancelled, so it stays up until the observer in callMapAPI
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.mapping_device));
            progressDialog.show();
            callMapAPI(trackingCode, progressDialog);
        } else {
            mErrorSnackBarUtils.showCustomError(getString(R.string.tracking_id_not_found));
        }
    }

    private void callMapAPI(String trackingCode, final ProgressDialog progressDialog) {
        // Asks the shared view model to link the tracking code to orderId. The LiveData delivers a
        // message string.
        final LiveData<String> mapDeviceApi = homeSharedViewModel.mapTrackingDevice(trackingCode, orderId);

        // The observer is tied to this fragment's lifecycle. The first value is shown as a
        // snackbar, the dialog is dismissed, and the observer removes itself, so later values from
        // the same LiveData are not shown.
        mapDeviceApi.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {

                mErrorSnackBarUtils.showCustomError(s);
                progressDialog.dismiss();
                mapDeviceApi.removeObserver(this);
            }
        });
    }
}
