/*
 * Runs the supervisor's main screen: a navigation drawer plus one fragment container. The
 * container stacks the home list, an order's task list, the per-task guide screens, the packing
 * specs and order details. On creation it restores the saved login JSON, fills the drawer header,
 * and listens on the Firebase "EVENTS" node to rebuild AppController's task map. It also sets up
 * the Play services location settings check that starts the LocationUpdate service, asks for fine
 * location permission, and registers two broadcast receivers. Fragment callbacks all funnel into
 * addFragments. A checked task is written to the local database first, then, on a background
 * thread, toggles tracking and sends an Event through AppController. onDestroy undoes the
 * registrations and resets AppController's shared lists.
 */
package com.fendezo.supervisorapp.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener;
import com.fendezo.supervisorapp.connector.SupLocationServices;
import com.fendezo.supervisorapp.data.viewmodel.HomeSharedViewModel;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.fragments.CollectAndVerifyDocsIntercityDropFragment;
import com.fendezo.supervisorapp.fragments.CollectAndVerifyDocsIntercityPickupFragment;
import com.fendezo.supervisorapp.fragments.CollectReviewFragment;
import com.fendezo.supervisorapp.fragments.CollectVerifyDocsLocalMoveFragment;
import com.fendezo.supervisorapp.fragments.DiscussUnloadingRequirementsFragment;
import com.fendezo.supervisorapp.fragments.GalleryFragment;
import com.fendezo.supervisorapp.fragments.GuideParentFragment;
import com.fendezo.supervisorapp.fragments.HomeFragment;
import com.fendezo.supervisorapp.fragments.IntercityPackingSpec;
import com.fendezo.supervisorapp.fragments.IntroduceToCustomerFragment;
import com.fendezo.supervisorapp.fragments.ItemPackingDetailFragment;
import com.fendezo.supervisorapp.fragments.LoadTruckFragment;
import com.fendezo.supervisorapp.fragments.LocalPackingSpec;
import com.fendezo.supervisorapp.fragments.MeetBriefTeamFragment;
import com.fendezo.supervisorapp.fragments.OrderDetailFragment;
import com.fendezo.supervisorapp.fragments.OrderTasksFragment;
import com.fendezo.supervisorapp.fragments.PackingSpecTypeFragment;
import com.fendezo.supervisorapp.fragments.RequestToVerifyTruckFragment;
import com.fendezo.supervisorapp.fragments.SettlePaymentsFragment;
import com.fendezo.supervisorapp.fragments.SpareFragment;
import com.fendezo.supervisorapp.fragments.StartIntercityDropFragment;
import com.fendezo.supervisorapp.fragments.StartIntercityPickupMoveFragment;
import com.fendezo.supervisorapp.fragments.StartLocalMoveFragment;
import com.fendezo.supervisorapp.fragments.StartLocalMultiDayFragment;
import com.fendezo.supervisorapp.fragments.StartToSourceLocationFragment;
import com.fendezo.supervisorapp.fragments.TravelToDestinationLocationFragment;
import com.fendezo.supervisorapp.fragments.VerifyInventoryReportingIntercityMoveFragment;
import com.fendezo.supervisorapp.fragments.VerifyInventoryReportingLocalMoveFragment;
import com.fendezo.supervisorapp.fragments.VerifyPackingMaterialFragment;
import com.fendezo.supervisorapp.fragments.WishCustomerFragment;
import com.fendezo.supervisorapp.model.Event;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.model.OrderTaskModel;
import com.fendezo.supervisorapp.model.TrackerDeviceModel;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.service.LocationUpdate;
import com.fendezo.supervisorapp.tracking.CoreLocation;
import com.fendezo.supervisorapp.tracking.LoggerListener;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.SupDateUtils;
import com.fendezo.supervisorapp.utils.SupLogger;
import com.fendezo.supervisorapp.utils.SupSync;
import com.fendezo.supervisorapp.utils.SupVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient
        .OnConnectionFailedListener, ResultCallback<LocationSettingsResult>,
        HomeFragment.OnOrderListFragmentInteractionListener, OrderTasksFragment.OnOrderTaskInteractionListener,
        ErrorListener, OnNewComponentCalledListener, ItemPackingDetailFragment.OnYouTubePlayerFullscreenListener,
        GalleryFragment.MediaEventListener, LoggerListener {

    /**
     * Request code for the fine location permission prompt; onRequestPermissionsResult matches on
     * it.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Stays null when no login JSON is saved; getInitData dereferences it, so it must be set
     * before that call.
     */
    public LoginResponse loginResponse;
    /**
     * Built once in onCreate and reused by both paths that start the service: an immediate
     * settings success in onResult, and an accepted resolution dialog in onActivityResult.
     */
    private Intent locationUpdateIntent;
    private GoogleApiClient mGoogleApiClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Kept so onDestroy can detach the Firebase listener; it stays null when getInitData never
     * attached one.
     */
    private ValueEventListener eventsListener;
    private LocationRequest mLocationRequest;
    /**
     * The two request codes let onActivityResult tell the settings resolution dialog apart from
     * the QR scanner result.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int QR_SCANNER_REQUEST = 0;
    private ActionBarDrawerToggle toggle;
    /**
     * Extras of the launching intent; null when the activity was started without extras, which the
     * check in onCreate guards against.
     */
    private Bundle bundle;
    private BroadcastReceiver locationOff;
    /**
     * Obtained through ViewModelProviders for this activity, so the same instance survives
     * configuration changes; used here for the device unmap call.
     */
    private HomeSharedViewModel homeSharedViewModel;
    private HomeFragment homeFragment;
    /**
     * Written by onFullscreen from the video fragment and read by onBackPressed, so back leaves
     * full screen before popping anything.
     */
    private boolean isYoutubeFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras can return null; bundle is only read behind a null check.
        bundle = getIntent().getExtras();
        setContentView(R.layout.activity_home);

        // Must exist before callUnMapAPI can run, which only happens after a QR scanner result.
        homeSharedViewModel = ViewModelProviders.of(this).get(HomeSharedViewModel.class);
        drawer = findViewById(R.id.drawer_layout);

        locationUpdateIntent = new Intent(this, LocationUpdate.class);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        // The header's cross button closes the drawer from the start edge, the same way a back
        // press does when the drawer is open.
        headerView.findViewById(R.id.cross)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                });

        // "no" is the default when nothing is stored; any other stored value, compared without
        // case, counts as a logged-in session and is parsed as LoginResponse.
        String loginJson = AppController.sharedPreferences.getString("LoginResponse", "no");

        if (!loginJson.equalsIgnoreCase("no")) {
            // The header fields and getInitData both read getSupervisor(), so the stored JSON is
            // expected to carry a supervisor object.
            loginResponse = new Gson().fromJson(loginJson, LoginResponse.class);
            TextView name = headerView.findViewById(R.id.userName);
            TextView phone = headerView.findViewById(R.id.phone);
            name.setText(loginResponse.getSupervisor().getName());
            phone.setText(loginResponse.getSupervisor().getPhoneNumber());
            // getInitData runs only after loginResponse has been parsed, because it reads the
            // supervisor's experience level from it.
            getInitData();
            AppController.getFlowData();
        }


        // Play services are set up before the providers-changed receiver is registered; when they
        // are unavailable mGoogleApiClient stays null and that receiver skips the settings check.
        checkPlayService();
        registerLocationTurnedOff();

        // The home fragment is added without a back stack entry, so popping the whole back stack
        // always leaves it in place as the base screen.
        homeFragment = HomeFragment.newInstance();
        addHomeFragment(homeFragment);

        // When the launch extras carry action 123, a second HomeFragment is added on top, also
        // without a back stack entry.
        if (bundle != null && bundle.getInt("action") == 123)
            addHomeFragment(HomeFragment.newInstance());

        // Runs after the settings check has been started; the permission prompt and the settings
        // dialog are independent requests.
        checkLocationEnabled();
        registerReceiverForHomeUpdate();
        // Handles an order-assignment notification that launched the activity; later ones arriving
        // while it is alive come through onNewIntent.
        checkIntentForNewAssignedOrder(getIntent());
        // Registers this activity as the location logger's listener; log lines are forwarded to
        // SupLogger.
        CoreLocation.sharedLocation().setLoggerListener(this);
    }

    /**
     * Registered in onCreate and unregistered at the end of onDestroy; the two calls must stay
     * paired.
     */
    private void registerReceiverForHomeUpdate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.assign_order_intent_action));
        registerReceiver(mOrderAssignedBroadcastReceiver, intentFilter);
    }

    private final BroadcastReceiver mOrderAssignedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check repeats the filter's own condition
            // before refreshing the list.
            if (intent.getAction().equals(getResources().getString(R.string.assign_order_intent_action))) {
                // Found by simple class name, the tag addFragments gives every fragment; null when
                // no home fragment is attached, and then nothing is refreshed.
                HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment
                        .class.getSimpleName());
                if (fragment != null)
                    fragment.updateView();
            }
        }
    };

    /**
     * Reached through initToolbarForNavigationMenu whenever a fragment hands over its toolbar. The
     * toggle wires that toolbar's icon to the drawer, and syncState sets the icon to match the
     * drawer's current open or closed state.
     */
    private void initDefaultToolbarSetting(Toolbar toolbar) {
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string
                .navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }


    /**
     * Maps a task id to its guide screen and passes along the JSON built in onTaskItemClick. For
     * example, id 7 opens MeetBriefTeamFragment. Ids 15 and 20 both open SettlePaymentsFragment,
     * and any id outside 1 to 21 opens SpareFragment.
     */
    private void callFragments(int taskId, String data, String orderId) {
        GuideParentFragment fragment;
        switch (taskId) {
            case 1:
                fragment = StartLocalMoveFragment.newInstance(data, orderId);
                break;
            case 2:
                fragment = StartIntercityPickupMoveFragment.newInstance(data, orderId);
                break;
            case 3:
                fragment = StartIntercityDropFragment.newInstance(data, orderId);
                break;
            case 4:
                fragment = StartLocalMultiDayFragment.newInstance(data, orderId);
                break;
            case 5:
                fragment = StartToSourceLocationFragment.newInstance(data, orderId);
                break;
            case 6:
                fragment = VerifyPackingMaterialFragment.newInstance(data, orderId);
                break;
            case 7:
                fragment = MeetBriefTeamFragment.newInstance(data, orderId);
                break;
            case 8:
                fragment = IntroduceToCustomerFragment.newInstance(data, orderId);
                break;
            case 9:
                fragment = VerifyInventoryReportingLocalMoveFragment.newInstance(data, orderId);
                break;
            case 10:
                fragment = LoadTruckFragment.newInstance(data, orderId);
                break;
            case 11:
                fragment = TravelToDestinationLocationFragment.newInstance(data, orderId);
                break;
            case 12:
                fragment = DiscussUnloadingRequirementsFragment.newInstance(data, orderId);
                break;
            case 13:
                fragment = RequestToVerifyTruckFragment.newInstance(data, orderId);
                break;
            case 14:
                fragment = CollectVerifyDocsLocalMoveFragment.newInstance(data, orderId);
                break;
            case 15:
                fragment = SettlePaymentsFragment.newInstance(data, orderId);
                break;
            case 16:
                fragment = CollectReviewFragment.newInstance(data, orderId);
                break;
            case 17:
                fragment = WishCustomerFragment.newInstance(data, orderId);
                break;
            case 18:
                fragment = VerifyInventoryReportingIntercityMoveFragment.newInstance(data, orderId);
                break;
            case 19:
                fragment = CollectAndVerifyDocsIntercityPickupFragment.newInstance(data, orderId);
                break;
            case 20:
                fragment = SettlePaymentsFragment.newInstance(data, orderId);
                break;
            case 21:
                fragment = CollectAndVerifyDocsIntercityDropFragment.newInstance(data, orderId);
                break;
            default:
                fragment = SpareFragment.newInstance(data, orderId);
                break;
        }
        // Added on top with a back stack entry, so back returns to the task list underneath.
        addFragments(fragment, true, true);
    }

    /**
     * The tag is always the fragment's simple class name, which the findFragmentByTag lookups
     * elsewhere depend on. addToBackStack decides whether the transaction joins the back stack.
     * commitAllowingStateLoss lets this run after the state has been saved, at the cost of losing
     * the change if the activity is restored.
     */
    public void addFragments(Fragment fragment, boolean addToBackStack, boolean isAdd) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Arguments run in the order enter, exit, pop enter, pop exit: a new screen slides in from
        // the right, and popping it slides the previous one back in from the left.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        String tag = fragment.getClass()
                .getSimpleName();
        // add keeps the current fragment in the container beneath the new one, while replace
        // removes whatever the container holds.
        if (isAdd) {
            transaction.add(R.id.container, fragment, tag);
        } else {
            transaction.replace(R.id.container, fragment, tag);
        }
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * When Play services are present, the steps run in a fixed order. The settings request built
     * by buildLocationSettingsRequest reads mLocationRequest from createLocationRequest, and
     * checkLocationSettings needs both the client and that request.
     */
    private void checkPlayService() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            buildGoogleApiClient();
            createLocationRequest();
            if (mGoogleApiClient != null) mGoogleApiClient.connect();
            buildLocationSettingsRequest();
            checkLocationSettings();
        } else {
            // A resolvable status shows the Play services dialog; anything else gets a plain
            // alert. In both cases no client is built, so no settings check or location service
            // start happens from here.
            if (googleApiAvailability.isUserResolvableError(status))
                googleApiAvailability.getErrorDialog(this, status, 2404)
                        .show();
            else {
                new AlertDialog.Builder(this, R.style.AppTheme).setMessage(
                        "You need to download Google Play Services in order to use this part of the application")
                        .create()
                        .show();
            }
        }
    }

    /**
     * No back stack entry, unlike every other screen added through addFragments.
     */
    private void addHomeFragment(HomeFragment fragment) {
        addFragments(fragment, false, true);
    }

    /**
     * Public so fragments can open the local packing spec; it goes on the back stack like every
     * pushed screen.
     */
    public void addLocalSpec() {
        addFragments(LocalPackingSpec.newInstance(), true, true);
    }

    public void addIntercitySpec() {
        addFragments(IntercityPackingSpec.newInstance(), true, true);
    }

    private void addPackingSpecType() {
        addFragments(PackingSpecTypeFragment.newInstance(), true, true);
    }

    /**
     * Opens order details on top of the current screen, for example from onOrderDetailLinkClick.
     */
    public void addOrderDetails(String orderId) {
        addFragments(OrderDetailFragment.newInstance(orderId), true, true);
    }

    /**
     * Pops every back stack entry, including the first, leaving only the home fragment. The count
     * check skips the call when the stack is already empty.
     */
    private void clear() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: first an open drawer is closed, then a full-screen
        // video is exited, and only otherwise does the default pop or finish run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if (isYoutubeFullScreen)
            exitFullScreen();
        else
            super.onBackPressed();

        // After any back press, if the home fragment is showing again, the drawer's Home item is
        // re-checked so the highlight matches the screen.
        if (isHomeFragmentVisible())
            selectHomeInNavigationDrawer();
    }

    private void selectHomeInNavigationDrawer() {
        Menu menu = navigationView.getMenu();
        // Expects the drawer menu to contain the home item.
        menu.findItem(R.id.home).setChecked(true);
    }

    private boolean isHomeFragmentVisible() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        return fragment != null && fragment.isVisible();
    }

    private void exitFullScreen() {
        // Looks the video fragment up by its tag; when it is absent the back press is consumed
        // without any change.
        ItemPackingDetailFragment fragment = (ItemPackingDetailFragment) getSupportFragmentManager().findFragmentByTag
                (ItemPackingDetailFragment.class.getSimpleName());
        if (fragment != null)
            fragment.exitYouTubePlayerFullscreen();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Packing bible clears the stack and then pushes the spec type chooser over home. Home
        // pops back to the base screen. Logout asks for confirmation first. Deregistering opens
        // the QR scanner. Unmatched ids fall through to closing the drawer.
        switch (id) {
            case R.id.packing_bible:
                clear();
                addPackingSpecType();
                break;
            case R.id.home:
                popStackTillHome();
                break;
            case R.id.menu_item_logout:
                popUpLogoutConfirmationDialog();
                break;
            case R.id.menu_deregister_tracking_device:
                deregisterTrackingDevice();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen item as selected in the drawer.
        return true;
    }

    private void deregisterTrackingDevice() {
        // The scanned device comes back through onActivityResult under QR_SCANNER_REQUEST.
        Intent intent = new Intent(this, QRReaderActivity.class);
        startActivityForResult(intent, QR_SCANNER_REQUEST);
    }

    private void popUpLogoutConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_confirmation);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void logout() {
        // finish removes this activity after MainActivity starts, so back from the login screen
        // does not return here.
        AppController.clearData();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    private void popStackTillHome() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued rather
        // than run at once, so a transaction committed right after it, as in
        // checkIntentForNewAssignedOrder, still lands on top of home.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void buildGoogleApiClient() {
        // The client reports to this activity through both the connection callbacks and the
        // failure listener, and only the location API is added.
        mGoogleApiClient = new GoogleApiClient
                .Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mGoogleApiClient.connect();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // On failure the client is disconnected and no retry is made here.
        mGoogleApiClient.disconnect();
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // Marks location as needed for the app to continue, which shapes how the system settings
        // dialog is presented.
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Interval of 60002 ms with a fastest interval of 60000 ms, about one update a minute at
        // balanced power accuracy. Here the request only feeds the settings check built from it.
        mLocationRequest.setInterval(60002);
        mLocationRequest.setFastestInterval(60000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Needs mGoogleApiClient and mLocationSettingsRequest from checkPlayService; the answer
     * arrives asynchronously in onResult.
     */
    private void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);

    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // SUCCESS starts the location service straight away. RESOLUTION_REQUIRED shows the system
        // dialog, whose answer comes back under REQUEST_CHECK_SETTINGS. Any other status code
        // leaves the service unstarted.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                startService(locationUpdateIntent);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // If the dialog cannot be launched the exception is swallowed, and the service
                    // is not started until a later providers change triggers a new check.
                    status.startResolutionForResult(HomeActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException ignored) {
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case QR_SCANNER_REQUEST:
                // Only RESULT_OK is handled; the scanner is expected to return a
                // TrackerDeviceModel parcelable under "qr_code_text".
                if (resultCode == RESULT_OK) {
                    TrackerDeviceModel deviceModel = data.getParcelableExtra("qr_code_text");
                    unMapTrackingDevice(deviceModel.getId());
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // Accepting the settings dialog starts the service. Declining leaves it
                    // stopped until a providers change runs the check again.
                    case RESULT_OK:
                        startService(locationUpdateIntent);
                        break;
                }
                break;
        }


    }

    private void unMapTrackingDevice(String trackingId) {
        // A missing id shows a snackbar and makes no call. Otherwise a non-cancelable progress
        // dialog blocks the screen until the observer in callUnMapAPI dismisses it.
        if (trackingId != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.unmapping_device));
            progressDialog.show();
            callUnMapAPI(trackingId, progressDialog);
        } else
            showSnackBar(R.string.tracking_id_not_found, Snackbar.LENGTH_LONG);
    }

    private void callUnMapAPI(String trackingId, final ProgressDialog progressDialog) {
        final LiveData<String> result = homeSharedViewModel.unMapTrackingDevice(trackingId);
        // The observer is tied to this activity's lifecycle. On the first value it shows the
        // message, dismisses the dialog and removes itself, so later emissions of the same
        // LiveData are ignored.
        result.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showSnackBar(s, Snackbar.LENGTH_LONG);
                progressDialog.dismiss();
                result.removeObserver(this);
            }
        });

    }


    /**
     * Re-runs the settings check whenever location providers change, so turning location off
     * prompts the user again; without Play services there is no check. This receiver is
     * unregistered in onDestroy.
     */
    private void registerLocationTurnedOff() {
        locationOff = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The null client check covers the case where Play services were unavailable and
                // no client was ever built.
                if (intent.getAction()
                        .matches(LocationManager.PROVIDERS_CHANGED_ACTION) && mGoogleApiClient != null) {
                    checkLocationSettings();
                }
            }
        };
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(locationOff, filter);
    }


    private void checkLocationEnabled() {
        try {
            // When the permission is missing, a toast always appears. If the user denied before, a
            // rationale dialog asks first; otherwise the system prompt opens directly. Either way
            // the answer arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please provide location Permission", Toast.LENGTH_SHORT)
                        .show();
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                        .ACCESS_FINE_LOCATION)) {
                    new android.app.AlertDialog.Builder(this).setTitle("Need Location Permission")
                            .setMessage(
                                    "Enable the location permission to continue with app feature")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new
                                                    String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            })
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty grantResults, as happens when the request is interrupted, counts as a denial. A
     * denial asks again straight away, unless the user chose not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant is reported to SupVars.
                    SupVars.getInstance(getApplicationContext()).permissionReceived();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
        }
    }

    /**
     * The listener stays attached until onDestroy, so every change under "EVENTS" clears and
     * rebuilds the shared task map. Only tasks whose Experience_Level is at least the supervisor's
     * level are kept. For example, at level 2, tasks at levels 2 and 3 are kept and a level 1 task
     * is dropped. A later task with the same task id overwrites an earlier one.
     */
    private void getInitData() {
        // The preference check repeats the one in onCreate, and loginResponse is then read for the
        // supervisor's level.
        if (!AppController.sharedPreferences.getString("LoginResponse", "no").equalsIgnoreCase("no")) {
            final int experience_level = loginResponse.getSupervisor().getExperienceLevel();
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("EVENTS");
            // addValueEventListener returns the same listener, which is kept for removal in
            // onDestroy.
            eventsListener = databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // Both shared collections are emptied, but only allTasksData is refilled
                        // here.
                        AppController.eventsList.clear();
                        AppController.allTasksData.clear();
                        // Experience_Level is read through toString and parseInt, so a value
                        // stored either as a number or as numeric text compares the same way.
                        for (DataSnapshot ds : dataSnapshot.getChildren())
                            if (Integer.parseInt(ds.child("Experience_Level")
                                    .getValue()
                                    .toString()) >= experience_level) {
                                OrderTaskModel orderTaskModel = ds.getValue(OrderTaskModel.class);
                                AppController.allTasksData.put(orderTaskModel.getTaskId(), orderTaskModel);
                            }
                    } catch (ArithmeticException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are unregistered here, and the Firebase listener
        // is detached only if getInitData attached one.
        super.onDestroy();
        unregisterReceiver(locationOff);
        if (eventsListener != null)
            FirebaseDatabase.getInstance().getReference("EVENTS").removeEventListener(eventsListener);
        // setEventList and setDayLists run before eventsList and dayLists are cleared and
        // currentDate is reset to 1.
        AppController.setEventList();
        AppController.setDayLists();
        AppController.eventsList.clear();
        AppController.currentDate = 1;
        AppController.dayLists.clear();
        unregisterReceiver(mOrderAssignedBroadcastReceiver);
    }

    @Override
    public void onOrderItemClick(ListOrderModel item) {
        // Opening an order always adds the task list on top, with a back stack entry.
        initOrderTaskFragment(item, true);
    }

    @Override
    public void initToolbarForNavigationMenu(Toolbar toolbar) {
        initDefaultToolbarSetting(toolbar);
    }


    private void initOrderTaskFragment(ListOrderModel model, boolean isAdding) {
        // Only a moveType equal to the local move string uses its own flow. Every other value,
        // including an unknown one, gets the intercity flow list. The task map passed along is
        // AppController.allTasksData as last filled by the EVENTS listener.
        addOrderTasksFragment(model, model.moveType.equals(getString(R.string.local_move_type)) ? AppController
                .ordersTaskFlow.get(model.moveType) : AppController.ordersTaskFlow.get(getString(R.string
                .intercity_move_type)), AppController.allTasksData, isAdding);
    }

    private void addOrderTasksFragment(ListOrderModel listOrderModel, ArrayList<Integer> moveType, HashMap<Integer,
            OrderTaskModel> allData, boolean isAdding) {
        // isAdding picks add or replace in addFragments; both callers pass true.
        addFragments(OrderTasksFragment.newInstance(listOrderModel, moveType, allData), true, isAdding);
    }

    @Override
    public void onOrderDetailLinkClick(String orderId) {
        addOrderDetails(orderId);
    }

    @Override
    public void onTaskItemClick(OrderTaskModel item) {
        try {
            // The guide screen receives its data as a JSON string with main_text, action_url and
            // experience_level. The order id is passed separately as a string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("main_text", item.getTitle());
            jsonObject.put("action_url", item.getUrl());
            jsonObject.put("experience_level", item.getExperienceLevel());
            callFragments(item.getTaskId(), jsonObject.toString(), String.valueOf(item.getOrderId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskItemChecked(final OrderTaskModel orderTaskModel) {
        // The local database is updated first. Only in its completion callback does a new thread
        // run the tracking and server work, keeping that work off the calling thread.
        DBSupervisorAction action = new DBSupervisorAction(AppController.getSupervisorDao());
        action.updateEventListForOrder(new DBSupervisorAction.OnOrderTaskUpdatedToDBListener() {
            @Override
            public void onOrderTaskUpdated() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (orderTaskModel == null)
                            return;

                        // Starting toward the source syncs pending data when online, turns
                        // tracking on and starts the location service. Either wish-customer tag
                        // may stop tracking. Every non-null task then sends an Event stamped with
                        // the model's own timestamp.
                        if (orderTaskModel.tag.equals(OrderTaskModel.START_TO_SOURCE)) {
                            if (AppController.isConnected(getApplicationContext()))
                                SupSync.syncPending(getApplicationContext());
                            SupVars.getInstance(getApplicationContext())
                                    .trackerOn();
                            SupLocationServices.startService();
                        } else if ((orderTaskModel.tag.equals(OrderTaskModel.WISH_CUSTOMER_LOCAL) ||
                                (orderTaskModel.tag.equals(OrderTaskModel.WISH_CUSTOMER_INTERCITY)))) {
                            stopTrackingIfOrderIsToday();
                        }
                        updateTasksToServer(
                                getEvent(orderTaskModel.tag, orderTaskModel.getTimeStamp(), orderTaskModel.getOrderId
                                        ()));
                    }
                }).start();

            }
        }, orderTaskModel);
    }

    private void stopTrackingIfOrderIsToday() {
        // With no stored current order date, tracking is left as it is.
        String orderDate = SupVars.getInstance(getApplicationContext())
                .getCurrentOrderDate();
        if (orderDate == null)
            return;
        // turn the location tracker off when the current order is for today
        if (SupDateUtils.isSameDay(SupDateUtils.getOrderDateInMilliseconds(orderDate))) {
            SupVars.getInstance(getApplicationContext())
                    .trackerOff();
            SupLocationServices.stopService();
        }
    }

    private Event getEvent(String tag, String timeStamp, long orderId) {
        // Latitude and longitude stay at 0, 0 when SupVars has no stored location.
        double lat = 0, lng = 0;

        if (SupVars.getInstance(getApplicationContext()).getLocation() != null) {
            lng = SupVars.getInstance(getApplicationContext()).getLocation().getLongitude();
            lat = SupVars.getInstance(getApplicationContext()).getLocation().getLatitude();
        }
        return new Event(tag, timeStamp, orderId, lat, lng);
    }

    /**
     * Synchronized on this activity, so the task-check thread and the media-upload thread never
     * interleave setEvent with the sync. When callEventSync returns true, the pending list is
     * dropped.
     */
    private synchronized void updateTasksToServer(Event event) {
        AppController.setEvent(event);
        if (AppController.callEventSync())
            AppController.destroyEventPendingList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Notification intents that reach the running activity take the same path as the launch
        // intent in onCreate.
        checkIntentForNewAssignedOrder(intent);
    }

    private void checkIntentForNewAssignedOrder(Intent intent) {
        // A missing action reads as 0. Only NOTIFICATION_ASSIGN_ORDER is handled: the stack is
        // popped back to home, then the assigned order's task list is added on top.
        int action = intent.getIntExtra("action", 0);
        if (action == AppController.NOTIFICATION_ASSIGN_ORDER) {
            ListOrderModel orderModel = (ListOrderModel) intent.getSerializableExtra("data");
            popStackTillHome();
            initOrderTaskFragment(orderModel, true);
        }
    }

    @Override
    public void showSnackBar(String message, int duration) {
        // Anchored to the drawer layout, so the snackbar shows over whichever fragment is current.
        Snackbar.make(findViewById(R.id.drawer_layout), message, duration)
                .show();
    }

    @Override
    public void showSnackBar(int messageId, int duration) {
        Snackbar.make(findViewById(R.id.drawer_layout), getString(messageId), duration)
                .show();
    }

    @Override
    public void onNewActivityCalled(@NotNull Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        // The video fragment reports each full-screen change here, which keeps onBackPressed in
        // step with the player.
        isYoutubeFullScreen = isFullscreen;
    }

    @Override
    public void onNewFragmentCalled(@NotNull Fragment fragment) {
        // Screens requested by fragments through this callback are added on top with a back stack
        // entry, like task screens.
        addFragments(fragment, true, true);
    }

    @Override
    public void onEventMediaUpload(final String eventName, final long orderId) {
        // Media upload events are stamped with the current UTC time from AppController rather than
        // a task timestamp, and are sent from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateTasksToServer(getEvent(eventName, AppController.getUtcTime(), orderId));
            }
        }).start();
    }

    @Override
    public void log(String log) {
        // Receives lines from the location tracker registered in onCreate.
        SupLogger.log(log);
    }
}
