/*
 * Shows one order's details, reading a cached copy from the local database first and then
 * replacing it with a fresh copy from the server. onCreateView binds the views, then
 * getOrderDetails renders any cached JSON, or shows a progress dialog when there is none, and
 * always calls updateFromServer; a successful response is written back through updateDBAndReflect,
 * whose callback renders again. Each render goes through updateOrderDetailView, which parses into
 * the shared orderDetails field, fills the widgets, adds the toolbar menu and requests the driving
 * distance. Long-pressing an item row starts FileTagActivity for media capture, and its result can
 * open a gallery fragment through the host's listener.
 */
package com.fendezo.supervisorapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.BaseGalleryActivity;
import com.fendezo.supervisorapp.activity.FileTagActivity;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.adapters.ItemListAdapter;
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.map_distance.Distance;
import com.fendezo.supervisorapp.map_distance.DistanceTime;
import com.fendezo.supervisorapp.map_distance.Element;
import com.fendezo.supervisorapp.map_distance.Row;
import com.fendezo.supervisorapp.model.APIError;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.ApiInterface;
import com.fendezo.supervisorapp.model.FromAddress;
import com.fendezo.supervisorapp.model.GalleryMenuItem;
import com.fendezo.supervisorapp.model.OrderDetails;
import com.fendezo.supervisorapp.model.OrderItems;
import com.fendezo.supervisorapp.model.ResponseOrderDetails;
import com.fendezo.supervisorapp.model.ToAddress;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.utils.APIErrorUtils;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.ErrorUtils;
import com.fendezo.supervisorapp.utils.GalleryArgumentsUtil;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailFragment extends Fragment {
    /**
     * Argument key: newInstance stores the order id under it and onCreate reads it back.
     */
    private static final String ORDER_ID = "order_id";
    public JSONObject jsonObject;
    /**
     * Order id used as the toolbar title, the cache key, the server query value, an intent extra
     * and a gallery argument; it stays null when the fragment has no arguments.
     */
    private String mOrderID;
    private Toolbar mToolbar;
    private AppCompatActivity mParentActivity;
    private ErrorListener mErrorListener;
    private OnNewComponentCalledListener mNewFragmentCallListener;
    private ScrollView scrollView;
    /**
     * Detail widgets, bound in init and filled on every render by callToChanges.
     */
    private TextView date, moveType, from_address, from_floor, from_lift, to_address, to_floor, to_lift, no_items, cft;
    private ListView listView;
    private ItemListAdapter listAdapter;
    private TextView admin_comment;
    private LinearLayout from_lift_floor;
    private LinearLayout distanceLinearLayout;
    private TextView distanceTextView;
    private LinearLayout to_lift_floor;
    private View mainView;
    private View errorView;
    private View callView;
    private TextView customerNameTextView;
    private View moveManagerView;
    private TextView moveManagerNameTextView;
    private View moveManagerCallView;

    /**
     * Local cache of order JSON; reads and writes report back through
     * OnOrderDetailsRetrievedListener.
     */
    private DBSupervisorAction dbSupervisorAction;
    /**
     * Created inside the cache-read callback, before updateFromServer runs, because every server
     * and offline path reports through it.
     */
    private ErrorUtils mErrorUtils;

    /**
     * Shown only when no cached copy exists; dismissed on each server outcome, when offline, and
     * at the end of callToChanges.
     */
    private ProgressDialog progressDialog;
    /**
     * Most recently rendered order, first the cached copy and then the server copy; click handlers
     * read it at click time.
     */
    private OrderDetails orderDetails;

    /**
     * Rows of the long-press media dialog, each a label string resource and an icon; the click
     * handler maps rows by label id, so the order only affects display.
     */
    private GalleryMenuItem[] galleryMenuItems = new GalleryMenuItem[]{
            new GalleryMenuItem(R.string.menu_gallery_image, R.drawable.ic_gallery_image),
            new GalleryMenuItem(R.string.menu_gallery_video, R.drawable.ic_gallery_video),
            new GalleryMenuItem(R.string.menu_camera_image, R.drawable.ic_camera_image),
            new GalleryMenuItem(R.string.menu_camera_video, R.drawable.ic_camera_video)
    };

    /**
     * The framework recreates fragments through this constructor, so arguments travel in the
     * Bundle set by newInstance.
     */
    public OrderDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the order id into the arguments Bundle, so it is restored when the fragment is
     * recreated.
     */
    public static OrderDetailFragment newInstance(String param1) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the order id, enables the options menu, and builds the database helper and the
     * progress dialog before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString(ORDER_ID);
        }

        setHasOptionsMenu(true);
        dbSupervisorAction = new DBSupervisorAction(AppController.getSupervisorDao());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please Wait!!!");
        progressDialog.setMessage("Order Details are getting loaded");

    }

    /**
     * Views must be bound by initToolbar and init before getOrderDetails, because its callback
     * writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_order_detail, container, false);
        initToolbar(mView);
        init(mView);

        getOrderDetails();

        return mView;
    }

    /**
     * Titles the toolbar with the order id, so "1042" shows as "#1042", and sends the back arrow
     * to the host set in onAttach.
     */
    private void initToolbar(View mView) {
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mToolbar.setTitle("#" + mOrderID);
        mToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.onBackPressed();
            }
        });
    }

    /**
     * Reads the cached JSON for this order and, in its callback, sets up the error helper, renders
     * the cache or shows the progress dialog, then asks the server for a fresh copy in both cases.
     */
    private void getOrderDetails() {
        dbSupervisorAction.getOrderDetails(mOrderID, new DBSupervisorAction.OnOrderDetailsRetrievedListener() {
            @Override
            public void onOrderDetailsRetrieved(String result) {

                List<View> viewsToChange = new ArrayList<>();
                viewsToChange.add(mainView);
                // Gives the error helper whether a cached copy exists, the error view, and the
                // main view as the view to toggle.
                mErrorUtils = AppController.getErrorUtils(result != null, errorView, viewsToChange, mErrorListener);

                if (result != null) {
                    updateOrderDetailView(result);
                } else {
                    progressDialog.show();
                }

                // Runs only after mErrorUtils is assigned, which the server callbacks rely on.
                updateFromServer();
            }
        });
    }

    /**
     * Parses the JSON into orderDetails and refreshes the screen; it runs for the cached copy and
     * again for each saved server copy.
     */
    private void updateOrderDetailView(String result) {
        Gson gson = new Gson();
        orderDetails = gson.fromJson(result, OrderDetails.class);
        callToChanges();
        setToolbarMenu();

        // A distance lookup starts only once the fragment is resumed, so a render before resume
        // shows no distance until a later render.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            getDistance(orderDetails.getFromAddress(), orderDetails.getToAddress());

    }

    /**
     * When connected, fetches this order for the logged-in supervisor with the supervisor's token
     * and phone number. HTTP 200 stores and re-renders the result, other codes show the error text
     * parsed from the body, a transport failure shows a general error, and no connection shows an
     * internet error.
     */
    private void updateFromServer() {
        if (AppController.isConnected(getActivity())) {
            ApiInterface apiInterface = ApiClient.getLoginClient();
            // Requires the host to be HomeActivity with its login response already filled.
            LoginResponse.SupervisorResponse supervisorResponse = ((HomeActivity) getActivity()).loginResponse.getSupervisor();
            String baseURl = "https://api.example/supervisors/" + supervisorResponse.getId()
                    + "/get_assigned_order_details.json?&order_id=" + mOrderID;
            apiInterface.getOrderDetailsOfThisID(supervisorResponse.getAuthenticationToken(),
                    supervisorResponse.getPhoneNumber(), baseURl).enqueue(new Callback<ResponseOrderDetails>() {
                @Override
                public void onResponse(Call<ResponseOrderDetails> call, Response<ResponseOrderDetails> response) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        orderDetails = response.body().getResult();
                        // The screen is refreshed from what the database hands back, not straight
                        // from this response.
                        updateDBAndReflect(orderDetails);
                        progressDialog.dismiss();
                    } else {
                        APIError apiError = APIErrorUtils.parseError(response);
                        mErrorUtils.showCustomError(apiError.getError());
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ResponseOrderDetails> call, Throwable t) {
                    progressDialog.dismiss();
                    mErrorUtils.showGeneralError();
                }
            });
        } else {
            progressDialog.dismiss();
            mErrorUtils.showInternetError();
        }
    }

    /**
     * Serialises the order with Gson and writes it under the order id; a non-null result from the
     * write callback is rendered, while a null one leaves the current screen as it is.
     */
    private void updateDBAndReflect(OrderDetails orderDetails) {
        Gson gson = new Gson();
        String serialised = gson.toJson(orderDetails);
        dbSupervisorAction.updateOrderDetails(mOrderID, serialised, new DBSupervisorAction.OnOrderDetailsRetrievedListener() {
            @Override
            public void onOrderDetailsRetrieved(String result) {
                if (result != null) {
                    updateOrderDetailView(result);
                }
            }
        });
    }

    /**
     * Binds every widget and sets the click and long-press handlers; the dial handlers read
     * orderDetails when tapped, so they use the most recently loaded numbers.
     */
    private void init(View view) {
        date = (TextView) view.findViewById(R.id.date);
        moveType = (TextView) view.findViewById(R.id.moveType);
        from_address = (TextView) view.findViewById(R.id.from_address);
        from_floor = (TextView) view.findViewById(R.id.from_floor);
        from_lift = (TextView) view.findViewById(R.id.from_lift);
        to_address = (TextView) view.findViewById(R.id.to_address);
        to_floor = (TextView) view.findViewById(R.id.to_floor);
        to_lift = (TextView) view.findViewById(R.id.to_lift);
        no_items = (TextView) view.findViewById(R.id.no_items);
        cft = (TextView) view.findViewById(R.id.cft);
        listView = (ListView) view.findViewById(R.id.itemList);
        admin_comment = (TextView) view.findViewById(R.id.customer_comment);
        from_lift_floor = (LinearLayout) view.findViewById(R.id.from_lift_floor);
        distanceLinearLayout = (LinearLayout) view.findViewById(R.id.ll_distance);
        distanceTextView = (TextView) view.findViewById(R.id.tv_distance);
        to_lift_floor = (LinearLayout) view.findViewById(R.id.to_lift_floor);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        errorView = view.findViewById(R.id.frame_layout_no_data);
        mainView = view.findViewById(R.id.cl_main_view);

        customerNameTextView = (TextView) view.findViewById(R.id.tv_customer_name);
        callView = view.findViewById(R.id.view_call);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialAction(orderDetails.getCustomerPhoneNumber());
            }
        });
        moveManagerView = view.findViewById(R.id.rl_move_manager);
        moveManagerNameTextView = (TextView) view.findViewById(R.id.tv_move_manager_name);
        moveManagerCallView = view.findViewById(R.id.view_move_manager_call);
        moveManagerCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialAction(orderDetails.getMoveManagerNumber());
            }
        });

        // Returning true consumes the long press, so no ordinary item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showMenuDialog(view, i);
                return true;
            }
        });
    }

    /**
     * Opens the dialer with the number filled in, for example "tel:12345"; ACTION_DIAL lets the
     * user place the call.
     */
    public void startDialAction(String phoneNumber) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(dialIntent);
    }

    /**
     * Shows the four-entry media dialog for the pressed row and passes that row's item name to the
     * chosen media action.
     */
    private void showMenuDialog(View listItem, final int position) {
        final ArrayAdapter<GalleryMenuItem> adapter = new ArrayAdapter<GalleryMenuItem>(
                getActivity(),
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                galleryMenuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(getString(galleryMenuItems[position].id));
                textView.setTextColor(getResources().getColor(R.color.fendezo_text_col));
                textView.setTextSize(17);
                textView.setPadding(41, 0, 15, 0);
                textView.setCompoundDrawablesWithIntrinsicBounds(galleryMenuItems[position].icon, 0, 0, 0);
                // Converts 20dp to pixels with rounding: density 2.0 gives 40.5, stored as 40;
                // density 1.5 gives 30.5, stored as 30.
                textView.setCompoundDrawablePadding(
                        (int) (20 *
                                getResources().getDisplayMetrics().density + 0.5f));
                return view;
            }
        };

        String itemName = "";
        // If the row has no lblListHeader view, the lookup returns null and getText throws; the
        // catch falls back to the description of the order item at the same position, or leaves ""
        // when no order is loaded.
        try {
            itemName = ((TextView) listItem.findViewById(R.id.lblListHeader)).getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (orderDetails != null) {
                itemName = orderDetails.getOrderItems().get(position).getDescription();
            }
        }

        // Copied into a final local so the anonymous click listener can capture it.
        final String finalItemName = itemName;
        new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps each label to the file-type code that FileTagActivity reads as
                        // "action_media": gallery image 0, gallery video 1, camera image 2, camera
                        // video 3.
                        switch (galleryMenuItems[which].id) {
                            case R.string.menu_gallery_image:
                                openActivityForMedia(0, finalItemName);
                                break;

                            case R.string.menu_gallery_video:
                                openActivityForMedia(1, finalItemName);
                                break;

                            case R.string.menu_camera_image:
                                openActivityForMedia(2, finalItemName);
                                break;

                            case R.string.menu_camera_video:
                                openActivityForMedia(3, finalItemName);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Starts the tagging screen with the media type, item name and order id; request code 434 must
     * match the check in onActivityResult.
     */
    private void openActivityForMedia(int fileType, String tagName) {
        Intent startCameraActivityIntent = new Intent(getActivity(), FileTagActivity.class);
        startCameraActivityIntent.putExtra("action_media", fileType);
        startCameraActivityIntent.putExtra("tag_name", tagName);
        startCameraActivityIntent.putExtra(getString(R.string.order_id), mOrderID);
        startActivityForResult(startCameraActivityIntent, 434);
    }

    /**
     * Copies every field of orderDetails into the widgets and rebuilds the item list.
     */
    @SuppressLint("SetTextI18n")
    private void callToChanges() {

        // Posted so the scroll reset runs after the new content has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        String move = orderDetails.getMoveType();
        // Upper-cases the first character only, so "local" becomes "Local".
        move = ("" + move.charAt(0)).toUpperCase().trim() + move.substring(1);
        moveType.setText(move);

        customerNameTextView.setText(orderDetails.getCustomerName());

        // The move-manager row is shown only when both name and number are present; nothing here
        // hides it again.
        if (orderDetails.getMoveManager() != null && orderDetails.getMoveManagerNumber() != null) {
            moveManagerNameTextView.setText(orderDetails.getMoveManager());
            moveManagerView.setVisibility(View.VISIBLE);
        }

        FromAddress from_address = orderDetails.getFromAddress();
        this.from_address.setText(from_address.getFlatNumber() + ", " + from_address.getName());
        // For property type VEHICLE, in any letter case, both floor and lift rows are hidden,
        // though their text is still filled below.
        if (orderDetails.getPropertyType().equalsIgnoreCase("VEHICLE")) {
            from_lift_floor.setVisibility(View.GONE);
            to_lift_floor.setVisibility(View.GONE);
        }
        this.from_floor.setText(String.valueOf(from_address.getFloorNumber()));
        // A lift value of 1 shows "YES"; any other value shows "NO".
        if (orderDetails.getSourceLiftAvailability() == 1)
            this.from_lift.setText("YES");
        else
            this.from_lift.setText("NO");

        ToAddress to_address = orderDetails.getToAddress();
        this.to_address.setText(to_address.getFlatNumber() + ", " + to_address.getName());
        this.to_floor.setText(String.valueOf(to_address.getFloorNumber()));
        if (orderDetails.getDestinationLiftAvailability() == 1)
            this.to_lift.setText("YES");
        else
            this.to_lift.setText("NO");

        // Sums quantities rather than counting rows, so items with quantities 2 and 3 show 5.
        int nos = 0;
        for (OrderItems orderItems : orderDetails.getOrderItems()) {
            nos += orderItems.getQuantity();
        }
        this.no_items.setText(String.valueOf(nos));

        this.cft.setText(String.valueOf(orderDetails.getCFT()));

        // A null or empty instruction both show "None".
        if (orderDetails.getSpecialInstruction() != null)
            this.admin_comment.setText(orderDetails.getSpecialInstruction().length() == 0 ? "None" : orderDetails.getSpecialInstruction());
        else
            this.admin_comment.setText("None");

        // The order time is parsed as UTC from a pattern with milliseconds and literal T and Z,
        // then printed by AppController.formatQuoteDate; if parsing fails, the date view keeps its
        // previous text.
        try {
            String reqFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat format = new SimpleDateFormat(reqFormat);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date finalDate = format.parse(orderDetails.getOrderTime());
            format.setTimeZone(TimeZone.getDefault());
            String dt = AppController.formatQuoteDate.format(finalDate);
            date.setText(dt);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A new adapter is built on each render, so the list always matches the current
        // orderDetails.
        listAdapter = new ItemListAdapter(getActivity(), orderDetails.getOrderItems());
        listView.setAdapter(listAdapter);
        // Row heights are measured only once the fragment is resumed; before that the list keeps
        // its layout height.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            setListViewHeightBasedOnChildren();
        }
        listView.setFocusable(false);

        // Also closes the dialog when a render comes from the cache.
        progressDialog.dismiss();

    }

    /**
     * Inflates the menu only while the toolbar menu is empty, so repeated renders add no
     * duplicates. Photo opens the gallery index, and service pushes a ServiceRequestFragment built
     * from the order's service requests as JSON; every item returns true.
     */
    private void setToolbarMenu() {
        if (mToolbar.getMenu().size() == 0) {
            mToolbar.inflateMenu(R.menu.order_detail_menu);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();

                    if (id == R.id.photo) {
                        openGallery();
                        return true;
                    } else if (id == R.id.service) {
                        if (orderDetails != null) {
                            ServiceRequestFragment serviceRequestFragment = ServiceRequestFragment.newInstance(new Gson().toJson(orderDetails.getServiceRequests()));
                            ((HomeActivity) getActivity()).addFragments(serviceRequestFragment, true, true);
                        }
                        return true;
                    }

                    return true;
                }
            });
        }
    }

    private void openGallery() {
        openIndexGalleryFragment();
    }

    /**
     * Sets the list height so every row shows at once: it measures each row, reusing one row view,
     * then adds the dividers and 50px. Three rows of 100px with 2px dividers give 300 + 4 + 50 =
     * 354.
     */
    private void setListViewHeightBasedOnChildren() {
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 50;
        listView.setLayoutParams(params);
    }

    /**
     * The host must be an AppCompatActivity that implements ErrorListener and
     * OnNewComponentCalledListener; otherwise attaching throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mParentActivity = (AppCompatActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must extend AppCompatActivity");
        }

        if (context instanceof ErrorListener) {
            mErrorListener = (ErrorListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ErrorListener");
        }

        if (context instanceof OnNewComponentCalledListener) {
            mNewFragmentCallListener = (OnNewComponentCalledListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNewComponentCalledListener");
        }
    }

    /**
     * Drops the host references; the gallery openers check the listener for null before using it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
        mErrorListener = null;
        mNewFragmentCallListener = null;
    }

    /**
     * Handles only request 434 with RESULT_OK: a positive upload count opens the gallery, while
     * zero or a missing count shows "Item already added"; a cancelled result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 434) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getIntExtra(BaseGalleryActivity.RESPONSE_NO_OF_UPLOADS, 0) > 0) {
                    openGalleryFragment(data);
                } else {
                    Toast.makeText(getActivity(), "Item already added", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds gallery arguments for the OTHERS category with instant upload on, copies the upload
     * count and already-added flag from the result, and hands the new fragment to the host.
     */
    private void openGalleryFragment(Intent intent) {
        Bundle bundle = GalleryArgumentsUtil.getGalleryArguments(getResources().getResourceEntryName(R.string.OTHERS), mParentActivity);
        bundle.putBoolean("instant_upload", true);
        bundle.putInt(BaseGalleryActivity.RESPONSE_NO_OF_UPLOADS, intent.getIntExtra(BaseGalleryActivity.RESPONSE_NO_OF_UPLOADS, 0));
        bundle.putBoolean(BaseGalleryActivity.RESPONSE_ALREADY_ADDED, intent.getBooleanExtra(BaseGalleryActivity.RESPONSE_ALREADY_ADDED, false));
        if (mNewFragmentCallListener != null)
            mNewFragmentCallListener.onNewFragmentCalled(
                    GalleryFragment.newInstance(GalleryArgumentsUtil.getMediaTag(R.string.OTHERS, mParentActivity), mOrderID, bundle)
            );
    }

    /**
     * Asks the host to show the gallery index for this order, and does nothing once detached.
     */
    private void openIndexGalleryFragment() {
        if (mNewFragmentCallListener != null) {
            mNewFragmentCallListener.onNewFragmentCalled(
                    GalleryIndexFragment.newInstance(mOrderID)
            );
        }
    }

    /**
     * When connected, asks the distance matrix service for the driving distance between the two
     * saved coordinates, leaving at the current time. A failure or a non-OK status leaves the
     * distance row hidden.
     */
    private void getDistance(FromAddress from_address, ToAddress to_address) {
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?&origins="
                + from_address.getLatitude() + "," + from_address.getLongitude() + "&destinations="
                + to_address.getLatitude() + "," + to_address.getLongitude() +
                "&key=YOUR_API_KEY&mode=driving&departure_time=now";

        if (AppController.isConnected(getActivity())) {
            ApiInterface apiInterface = ApiClient.getLoginClient();
            Call<DistanceTime> call = apiInterface.getDistanceDuration(url);
            call.enqueue(new Callback<DistanceTime>() {
                @Override
                public void onResponse(Call<DistanceTime> call, Response<DistanceTime> response) {
                    if (response.body() != null) {
                        DistanceTime time = response.body();
                        if (time.status.equalsIgnoreCase("OK")) {
                            // With one origin and one destination the reply holds a single row
                            // with a single element.
                            Distance distance = time.getRows().get(0).getElements().get(0).getDistance();
                            showDistance(distance);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DistanceTime> call, Throwable t) {

                }
            });
        }

    }

    /**
     * Shows the distance text as the service returns it; a null distance keeps the row hidden.
     */
    private void showDistance(Distance distance) {
        if (distance == null) return;
        distanceLinearLayout.setVisibility(View.VISIBLE);
        distanceTextView.setText(distance.getText());
    }

}
