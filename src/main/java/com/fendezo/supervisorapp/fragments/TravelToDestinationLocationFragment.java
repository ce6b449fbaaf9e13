/*
 * Guides a supervisor from their current position to an order's destination address, the drop end
 * of the job. The page title and guide path come from a JSON argument read in onCreate, which the
 * lifecycle runs before onCreateView even though it is declared after it. onCreateView binds the
 * travel layout, loads the guide page and starts an order-details fetch behind a non-cancelable
 * progress dialog. The fetch callback stores OrderDetails, fills the destination name, adds a
 * share item and requests driving distance and time from the supervisor's stored location. The
 * navigate button, share text and maps link all read the orderDetails field. The host must be a
 * HomeActivity implementing ErrorListener.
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
import com.fendezo.supervisorapp.model.OrderDetails;
import com.fendezo.supervisorapp.model.ToAddress;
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

public class TravelToDestinationLocationFragment extends GuideParentFragment implements OrderDetailFetch
        .OnOrderDetailsFetchedListener {
    /**
     * Bundle key for the JSON step description; the order id is stored next to it under "orderId".
     */
    private static final String ARG_PARAM1 = "param1";
    private WebView myWebView;
    /**
     * name becomes the toolbar title; order_id picks the order to fetch and appears in the shared
     * message.
     */
    private String name, order_id;
    /**
     * Guide-page path from action_url, used both for the WebView address and by WebClient.
     */
    private String url;
    /**
     * start_dest is the frame holding the navigate button. errorView replaces mainView and the
     * WebView on error. estimateDataView holds the travel figures.
     */
    private View start_dest, errorView, mainView, estimateDataView;
    private TextView addressTextView, hoursTextView, minutesTextView, distanceTextView, errorTextView;
    /**
     * Shown in getOrderDetails; dismissed by the fetch callback and by every branch of the
     * distance request.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a callback brings a response string; every action that needs the destination
     * reads it.
     */
    private OrderDetails orderDetails;
    /**
     * Comes from the host in onAttach and is cleared in onDetach; the error helpers and share
     * snackbar use it.
     */
    private ErrorListener mErrorListener;
    private ErrorViewUtils mErrorViewUtils;
    /**
     * The navigation panel and the WebView, hidden whenever errorView is shown.
     */
    private List<View> mainViews;

    public TravelToDestinationLocationFragment() {

    }

    /**
     * Keeps the JSON step description and order id in the arguments so they are available after
     * the system re-creates the fragment.
     */
    public static TravelToDestinationLocationFragment newInstance(String param1, String order_id) {
        TravelToDestinationLocationFragment fragment = new TravelToDestinationLocationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", order_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel, container, false);
        // Builds the toolbar in GuideParentFragment using the title parsed in onCreate.
        initToolBar(view, name);

        errorView = view.findViewById(R.id.frame_layout_no_data);
        mainView = view.findViewById(R.id.ll_navigation_data);
        estimateDataView = view.findViewById(R.id.rl_drop_view);
        myWebView = view.findViewById(R.id.webView);

        addressTextView = view.findViewById(R.id.tv_address);
        hoursTextView = view.findViewById(R.id.tv_hours);
        minutesTextView = view.findViewById(R.id.tv_minutes);
        distanceTextView = view.findViewById(R.id.tv_distance);
        start_dest = view.findViewById(R.id.fl_navigate_button);
        errorTextView = view.findViewById(R.id.tv_error);
        Button button = view.findViewById(R.id.button_navigate);
        button.setText(getString(R.string.navigate_destination));

        // These two views are what ErrorViewUtils hides when a distance-request error is shown.
        mainViews = new ArrayList<>();
        mainViews.add(mainView);
        mainViews.add(myWebView);
        mErrorViewUtils = new ErrorViewUtils(errorView, mainViews);

        // Must follow the view lookups above, since its callback fills the address and estimate
        // views and the toolbar menu.
        getOrderDetails();
        setButtonAction();

        myWebView.getSettings().setJavaScriptEnabled(true);
        // WebClient gets the same page path plus the error frame.
        WebClient webClient = new WebClient(getActivity(), url, errorView);
        myWebView.setWebViewClient(webClient);
        myWebView.loadUrl("https://guide-pages.example/" + url);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    private void setButtonAction() {
        if (start_dest != null) {
            start_dest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at tap time, so a tap before a successful fetch shows a
                    // general-error toast.
                    if (orderDetails != null) {
                        ToAddress toAddress = orderDetails.getToAddress();
                        navigateWithGMap(toAddress);
                    } else
                        Toast.makeText(getActivity(), getString(R.string.snackbar_general_error), Toast.LENGTH_SHORT)
                                .show();

                }
            });
        }
    }

    private void navigateWithGMap(ToAddress toAddress) {
        // google.navigation URI for driving to the destination. For example, latitude 19.0 and
        // longitude 72.8 yield q=19.0,72.8&mode=d.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + toAddress.getLatitude() + "," + toAddress
                .getLongitude() + "&mode=d");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricted to the Google Maps package, so a null resolveActivity means that app is
        // missing, and a toast is shown.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(getActivity(), "Please install Google Maps to navigate", Toast.LENGTH_LONG).show();
        }
    }

    private void getDistanceDuration(ToAddress address) {

        // Without a stored current location the request is skipped and the estimate panel gives
        // way to the error text.
        if (SupVars.getInstance(getContext()).getLocation() != null) {
            // Single origin (the SupVars location) and single destination (the given address),
            // driving mode, departing now.
            final String url = "https://maps.googleapis.com/maps/api/distancematrix/json?&origins=" +
                    SupVars.getInstance(getContext()).getLocation().getLatitude() + "," +
                    SupVars.getInstance(getContext()).getLocation().getLongitude() +
                    "&destinations=" + address.getLatitude() + "," + address.getLongitude() +
                    "&key=YOUR_GOOGLE_MAPS_API_KEY" +
                    "&mode=driving&departure_time=now";
            // Offline, the dialog is closed and the internet error view is shown instead of making
            // the call.
            if (AppController.isConnected(getActivity())) {
                Call<DistanceTime> call = ApiClient.getLoginClient().getDistanceDuration(url);

                call.enqueue(new Callback<DistanceTime>() {
                    @Override
                    public void onResponse(Call<DistanceTime> call, Response<DistanceTime> response) {
                        if (response.body() != null) {
                            DistanceTime distanceTime = response.body();
                            // With one origin and one destination, the first row's first element
                            // holds the only result.
                            if (distanceTime.status.equalsIgnoreCase("OK")) {
                                Duration mDuration = distanceTime.getRows().get(0).getElements().get(0).getDurationInTraffic();
                                Distance distance = distanceTime.getRows().get(0).getElements().get(0).getDistance();

                                // The null check sits here because intiEstimateView itself does
                                // not test its arguments.
                                if (distance != null && mDuration != null) {
                                    intiEstimateView(mDuration, distance);
                                }
                            } else
                                mErrorViewUtils.showGeneralError();
                        } else
                            mErrorViewUtils.showGeneralError();
                        // Runs after each response branch, closing the dialog whatever the
                        // outcome.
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
     * Callers must pass non-null duration and distance. Hours and minutes are padded with %02d, so
     * values 2 and 0 from AppController show as 02 and 00.
     */
    private void intiEstimateView(Duration duration, Distance distance) {
        distanceTextView.setText(distance.getText());
        hoursTextView.setText(String.format("%02d", AppController.getHours(duration.getValue())));
        minutesTextView.setText(String.format("%02d", AppController.getMinutes(duration.getValue())));
    }

    /**
     * Shown when no current location is known: the figures are hidden and tv_error is shown.
     */
    private void updateEstimateErrorTextView() {
        estimateDataView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be cancelled and stays up until a callback dismisses it. The cast means
     * the host must be HomeActivity with loginResponse set, because the supervisor passed to
     * OrderDetailFetch comes from it.
     */
    private void getOrderDetails() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please wait..");
        progressDialog.setMessage("Fetching Order Details");
        progressDialog.setCancelable(false);
        progressDialog.show();
        DBSupervisorAction dbSupervisorAction = new DBSupervisorAction(AppController.getSupervisorDao());
        OrderDetailFetch orderDetailFetch = new OrderDetailFetch(getActivity(), order_id, dbSupervisorAction,
                (((HomeActivity) getActivity()).loginResponse).getSupervisor(), this);
        orderDetailFetch.fetchOrderDetails();
    }

    @Override
    public void onOrderDetailsFetched(String responseStr, boolean cacheAvailable, String errorMessage,
                                      int errorType) {
        // Parsing happens only when a response exists; the view update and distance request follow
        // because both read orderDetails.
        if (responseStr != null) {
            Gson gson = new Gson();
            orderDetails = gson.fromJson(responseStr, OrderDetails.class);
            updateView();
            getDistanceDuration(orderDetails.getToAddress());

        }
        progressDialog.dismiss();
        // Called on every callback, including ones with data, so cacheAvailable steers how the
        // error appears next to it.
        showErrors(cacheAvailable, errorMessage, errorType);
    }

    private void showErrors(boolean cacheAvailable, String errorMessage, int errorType) {
        // The helper is chosen by AppController from cacheAvailable; errorType values other than
        // the three constants show nothing.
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
        addressTextView.setText(orderDetails.getToAddress().getName());
        initToolbarMenu();
    }

    private void initToolbarMenu() {
        Toolbar toolbar = getToolbar();
        // Checking for an empty menu keeps repeated callbacks from adding the share item again.
        if (toolbar.getMenu().size() == 0) {
            toolbar.inflateMenu(R.menu.menu_share_location);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_item_share_location) {
                        shareDestinationLocation();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host does not implement ErrorListener.
        if (context instanceof ErrorListener) {
            mErrorListener = (ErrorListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ErrorListener");
        }
    }

    private void shareDestinationLocation() {
        createAndSendLocationIntent(getGoogleMapsLink());
    }

    private void createAndSendLocationIntent(String googleMapsLink) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.user_app_name));
        // For order 7, flat 12 and name Lake View, the text reads "The destination address for
        // order ID 7 is 12, Lake View. Navigate using" followed by the maps link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "The destination address for order ID " + order_id + " is " +
                orderDetails.getToAddress().getFlatNumber() + ", " + orderDetails.getToAddress().getName() +
                ". Navigate using " +
                googleMapsLink);
        PackageManager packageManager = getActivity().getPackageManager();
        // The chooser opens only if some app accepts plain-text sends; otherwise a snackbar is
        // shown through mErrorListener.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent, 0);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string
                    .share_destination_chooser_title)));
        } else {
            ErrorSnackBarUtils errorSnackBarUtils = new ErrorSnackBarUtils(mErrorListener);
            errorSnackBarUtils.showCustomError(getResources().getString(R.string.no_app_found));
        }
    }

    private String getGoogleMapsLink() {
        // Maps search link querying "latitude,longitude" of the destination, usable by a recipient
        // without this app.
        return "https://www.google.com/maps/search/?api=1&query=" +
                orderDetails.getToAddress().getLatitude() + "," + orderDetails.getToAddress().getLongitude();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the listener so the detached activity is no longer referenced.
        mErrorListener = null;
    }
}
