/*
 * Guides a supervisor from their current position to an order's source address, the pickup end of
 * the job. onCreate reads the step title and guide-page path from a JSON argument. onCreateView
 * binds the travel layout, loads the guide page into a WebView and starts an order-details fetch
 * behind a blocking progress dialog. When the fetch reports back, the parsed OrderDetails fill the
 * address, add a share item to the toolbar and trigger a Distance Matrix request that fills the
 * time and distance panel. The navigate button and the share item both read the same orderDetails
 * field. The host must be a HomeActivity that implements ErrorListener.
 */
package com.fendezo.supervisorapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.map_distance.Distance;
import com.fendezo.supervisorapp.map_distance.DistanceTime;
import com.fendezo.supervisorapp.map_distance.Duration;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.FromAddress;
import com.fendezo.supervisorapp.model.OrderDetails;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.ErrorSnackBarUtils;
import com.fendezo.supervisorapp.utils.ErrorUtils;
import com.fendezo.supervisorapp.utils.ErrorViewUtils;
import com.fendezo.supervisorapp.utils.OrderDetailFetch;
import com.fendezo.supervisorapp.utils.SupVars;
import com.fendezo.supervisorapp.utils.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartToSourceLocationFragment extends GuideParentFragment implements OrderDetailFetch
        .OnOrderDetailsFetchedListener {

    /**
     * Bundle key for the JSON step description; the order id is stored separately under "orderId".
     */
    private static final String ARG_PARAM1 = "param1";
    private WebView myWebView;
    /**
     * name is the toolbar title taken from main_text; order_id selects the order to fetch and is
     * quoted in the shared text.
     */
    private String name, order_id;
    /**
     * Path read from action_url, appended to the guide page base address and also handed to
     * WebClient.
     */
    private String url;
    /**
     * start_source is the navigate button frame. errorView stands in for mainView and the WebView
     * when an error view is shown. estimateDataView holds the hour, minute and distance figures.
     */
    private View start_source, errorView, mainView, estimateDataView;
    private TextView addressTextView, hoursTextView, minutesTextView, distanceTextView, errorTextView;
    /**
     * Created and shown in getOrderDetails, then dismissed by the fetch callback and again by each
     * outcome of the distance request.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until a fetch callback carries a response string; the click handler, share text
     * and maps link all read it.
     */
    private OrderDetails orderDetails;
    /**
     * Assigned in onAttach from the host activity and cleared in onDetach; handed to ErrorUtils
     * and to the share snackbar.
     */
    private ErrorListener mErrorListener;
    private ErrorViewUtils mErrorViewUtils;
    /**
     * Views hidden when ErrorViewUtils or ErrorUtils swaps in errorView: the navigation panel and
     * the guide WebView.
     */
    private List<View> mainViews;

    public StartToSourceLocationFragment() {

    }

    /**
     * Stores the JSON step description and order id in the arguments bundle, so they are restored
     * when the system re-creates the fragment; param1 must be a JSON object holding main_text and
     * action_url.
     */
    public static StartToSourceLocationFragment newInstance(String param1, String order_id) {
        StartToSourceLocationFragment fragment = new StartToSourceLocationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", order_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // order_id is read inside the same try after both JSON keys, so malformed JSON or a
        // missing key prints the trace and leaves name, url and order_id all null.
        if (getArguments() != null) {
            try {
                JSONObject jsonObject = new JSONObject(getArguments().getString(ARG_PARAM1));
                name = jsonObject.getString("main_text");
                url = jsonObject.getString("action_url");
                order_id = getArguments().getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel, container, false);
        // GuideParentFragment builds the toolbar here; getToolbar later returns it for the share
        // menu.
        initToolBar(view, name);

        errorView = view.findViewById(R.id.frame_layout_no_data);
        mainView = view.findViewById(R.id.ll_navigation_data);
        estimateDataView = view.findViewById(R.id.rl_drop_view);
        myWebView = view.findViewById(R.id.webView);

        addressTextView = view.findViewById(R.id.tv_address);
        hoursTextView = view.findViewById(R.id.tv_hours);
        minutesTextView = view.findViewById(R.id.tv_minutes);
        distanceTextView = view.findViewById(R.id.tv_distance);
        start_source = view.findViewById(R.id.fl_navigate_button);
        Button button = view.findViewById(R.id.button_navigate);
        errorTextView = view.findViewById(R.id.tv_error);
        button.setText(getString(R.string.navigate_source));

        // ErrorViewUtils receives the error frame plus these two views, and it reports the
        // distance-request failures.
        mainViews = new ArrayList<>();
        mainViews.add(mainView);
        mainViews.add(myWebView);
        mErrorViewUtils = new ErrorViewUtils(errorView, mainViews);

        // Runs after every view above is bound, because the fetch callback writes to the address,
        // estimate and toolbar views.
        getOrderDetails();
        setButtonAction();

        myWebView.getSettings().setJavaScriptEnabled(true);
        // WebClient is given the same path and the error frame used by the rest of the screen.
        WebClient webClient = new WebClient(getActivity(), url, errorView);
        myWebView.setWebViewClient(webClient);
        myWebView.loadUrl("https://guide-pages.example/" + url);

        return view;
    }

    private void setButtonAction() {
        if (start_source != null) {
            start_source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // orderDetails is read at tap time, so a tap before a successful fetch shows a
                    // general-error toast instead of navigating.
                    if (orderDetails != null) {
                        FromAddress fromAddress = orderDetails.getFromAddress();
                        navigateWithGMap(fromAddress);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.snackbar_general_error), Toast
                                .LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void navigateWithGMap(FromAddress fromAddress) {
        // Builds a google.navigation URI for driving (mode=d) to the address. For example,
        // latitude 12.9 and longitude 77.6 give q=12.9,77.6&mode=d.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + fromAddress.getLatitude() + "," + fromAddress
                .getLongitude() + "&mode=d");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Pinned to the Google Maps package, so resolveActivity returns null when that app is
        // absent and the toast below is shown instead.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(getActivity(), "Please install Google Maps to navigate", Toast.LENGTH_LONG).show();
        }
    }

    private void getDistanceDuration(FromAddress fromAddress) {
        // With no stored current location, no request is made and the estimate panel is swapped
        // for the error text.
        if (SupVars.getInstance(getContext()).getLocation() != null) {
            // Origin is the last location held by SupVars and the destination is the given
            // address, with driving mode and departure_time=now.
            final String url = "https://maps.googleapis.com/maps/api/distancematrix/json?&origins=" +
                    SupVars.getInstance(getContext()).getLocation().getLatitude() + "," +
                    SupVars.getInstance(getContext()).getLocation().getLongitude() +
                    "&destinations=" + fromAddress.getLatitude() + "," + fromAddress.getLongitude() +
                    "&key=YOUR_GOOGLE_MAPS_API_KEY" +
                    "&mode=driving&departure_time=now";
            // When offline, the request is skipped, the dialog is closed and the internet error
            // view is shown.
            if (AppController.isConnected(getActivity())) {
                Call<DistanceTime> call = ApiClient.getLoginClient().getDistanceDuration(url);
                call.enqueue(new Callback<DistanceTime>() {
                    @Override
                    public void onResponse(Call<DistanceTime> call, Response<DistanceTime> response) {
                        if (response.body() != null) {
                            DistanceTime distanceTime = response.body();
                            // The request has one origin and one destination, so only the first
                            // row and its first element are read.
                            if (distanceTime.status.equalsIgnoreCase("OK")) {
                                // The traffic-aware duration is shown rather than the plain
                                // duration.
                                Duration mDuration = distanceTime.getRows().get(0).getElements().get(0).getDurationInTraffic();
                                Distance distance = distanceTime.getRows().get(0).getElements().get(0).getDistance();

                                intiEstimateView(mDuration, distance);
                            } else
                                mErrorViewUtils.showGeneralError();
                        } else
                            mErrorViewUtils.showGeneralError();
                        // Reached after every response branch, so the dialog closes whether or not
                        // the figures were filled.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<DistanceTime> call, Throwable t) {
                        progressDialog.dismiss();
                        mErrorViewUtils.showGeneralError();
                    }
                });
            } else {
                progressDialog.dismiss();
                mErrorViewUtils.showInternetError();
            }
        } else
            updateEstimateErrorTextView();
    }

    /**
     * Both figures are left untouched if either is null. Values are zero-padded to two digits, so
     * hours 1 and minutes 5 from AppController show as 01 and 05.
     */
    private void intiEstimateView(Duration duration, Distance distance) {
        if (distance != null && duration != null) {
            distanceTextView.setText(distance.getText());
            hoursTextView.setText(String.format("%02d", AppController.getHours(duration.getValue())));
            minutesTextView.setText(String.format("%02d", AppController.getMinutes(duration.getValue())));
        }
    }

    private void updateEstimateErrorTextView() {
        estimateDataView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be cancelled, so it stays up until a callback dismisses it. The cast
     * requires the host to be HomeActivity with loginResponse already set, since the supervisor is
     * read from it. Results come back through onOrderDetailsFetched.
     */
    private void getOrderDetails() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please wait..");
        progressDialog.setMessage("Fetching Order Details");
        progressDialog.setCancelable(false);
        progressDialog.show();
        DBSupervisorAction dbSupervisorAction = new DBSupervisorAction(AppController.getSupervisorDao());
        OrderDetailFetch orderDetailFetch = new OrderDetailFetch(getActivity(), order_id, dbSupervisorAction, (((HomeActivity) getActivity()).loginResponse).getSupervisor(), this);
        orderDetailFetch.fetchOrderDetails();

    }

    @Override
    public void onOrderDetailsFetched(String responseStr, boolean cacheAvailable, String errorMessage,
                                      int
                                              errorType) {

        // A response is parsed only when present; then the address, toolbar menu and distance
        // request follow in that order, because all three need orderDetails.
        if (responseStr != null) {
            Gson gson = new Gson();
            orderDetails = gson.fromJson(responseStr, OrderDetails.class);
            updateView();
            getDistanceDuration(orderDetails.getFromAddress());
        }
        progressDialog.dismiss();
        // Runs on every callback, including ones that also carried a response, so cacheAvailable
        // decides how an error is shown alongside data.
        showErrors(cacheAvailable, errorMessage, errorType);
    }

    private void showErrors(boolean cacheAvailable, String errorMessage, int errorType) {
        // AppController picks the error helper from cacheAvailable; any errorType outside the
        // three constants shows nothing.
        ErrorUtils errorUtils = AppController.getErrorUtils(cacheAvailable, errorView, mainViews, mErrorListener);
        // 0: general error, 1: server message, 2: no internet
        switch (errorType) {
            case ErrorUtils.GENERAL_ERROR:
                errorUtils.showGeneralError();
                break;
            case ErrorUtils.CUSTOM_ERROR:
                errorUtils.showCustomError(errorMessage);
                break;
            case ErrorUtils.INTERNET_ERROR:
                errorUtils.showInternetError();
                break;
        }
    }

    private void updateView() {
        addressTextView.setText(orderDetails.getFromAddress().getName());
        initToolbarMenu();
    }

    private void initToolbarMenu() {
        Toolbar toolbar = getToolbar();
        // The empty-menu check keeps a repeated fetch callback from inflating the share item twice
        // or resetting its listener.
        if (toolbar.getMenu().size() == 0) {
            toolbar.inflateMenu(R.menu.menu_share_location);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_item_share_location) {
                        shareSourceLocation();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void shareSourceLocation() {
        createAndSendLocationIntent(getGoogleMapsLink());
    }

    /**
     * With order 42, flat 3B and name Park Road, the text reads "The source address for order ID
     * 42 is 3B, Park Road. Navigate using" followed by the maps link.
     */
    private void createAndSendLocationIntent(String googleMapsLink) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.user_app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "The source address for order ID " + order_id + " is " +
                orderDetails.getFromAddress().getFlatNumber() + ", " + orderDetails.getFromAddress().getName() +
                ". Navigate using " +
                googleMapsLink);
        PackageManager packageManager = getActivity().getPackageManager();
        // The chooser is only started when at least one app accepts plain-text sends; otherwise a
        // snackbar goes through mErrorListener.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent, 0);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string
                    .share_source_chooser_title)));
        } else {
            ErrorSnackBarUtils errorSnackBarUtils = new ErrorSnackBarUtils(mErrorListener);
            errorSnackBarUtils.showCustomError(getResources().getString(R.string.no_app_found));
        }
    }

    /**
     * Maps search link whose query is "latitude,longitude" of the source address, readable by the
     * recipient without this app.
     */
    private String getGoogleMapsLink() {
        return "https://www.google.com/maps/search/?api=1&query=" +
                orderDetails.getFromAddress().getLatitude() + "," + orderDetails.getFromAddress().getLongitude();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host does not implement ErrorListener.
        if (context instanceof ErrorListener) {
            mErrorListener = (ErrorListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ErrorListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the fragment keeps no reference to the detached activity.
        mErrorListener = null;
    }
}
