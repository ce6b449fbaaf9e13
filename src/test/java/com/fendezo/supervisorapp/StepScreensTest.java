/*
 * Robolectric tests of the task step screens, each reached as a user reaches it. startHome opens
 * Home and runs the location service it requests, then openTask taps an order row (choosing
 * tomorrow in the week strip first for #1004) and then a task row in OrderTasksFragment. Checks
 * cover guide pages, galleries, travel estimates and navigation, packing-material lists and
 * tracker mapping through QRReaderActivity. setUp resets StandInServer, stores supervisor 1's
 * sign-in, grants permissions and clears the singleton's location, so a test has a location only
 * if it sets one with deviceAt. top() returns the fragment in the container and back() pops one
 * level and idles.
 */
package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.activity.QRReaderActivity;
import com.fendezo.supervisorapp.fragments.GalleryFragment;
import com.fendezo.supervisorapp.fragments.OrderDetailFragment;
import com.fendezo.supervisorapp.fragments.OrderTasksFragment;
import com.fendezo.supervisorapp.model.MediaTag;
import com.fendezo.supervisorapp.service.LocationUpdate;
import com.fendezo.supervisorapp.threads.MediaThreadPoolManager;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.SupVars;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import net.gotev.uploadservice.UploadService;

/**
 * The task step screens, opened as the app opens them: an order on Home, then a task of its list.
 */
@RunWith(RobolectricTestRunner.class)
public class StepScreensTest {

    /**
     * Set by startHome; every helper that reads views goes through it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.signIn();
        // Granted up front so the step screens and the gallery run without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The singleton outlives a test within the JVM, so any location left by an earlier test is
        // cleared.
        SupVars.getInstance(RuntimeEnvironment.getApplication()).setLocation(null);
    }

    @Test
    public void guideScreensShowTheirPageAndOpenTheirGallery() throws Exception {
        startHome();
        // Task 1 of #1002 is a guide screen that loads its page in a WebView.
        Fragment step = openTask(1002, 1);
        assertEquals("Start local move", ((Toolbar) step.getView().findViewById(R.id.toolbar)).getTitle());
        WebView page = step.getView().findViewById(R.id.webView);
        assertEquals("https://supervisor-guides.example/guides/start-local-move.html",
                shadowOf(page).getLastLoadedUrl());
        // An image of the page failing to load leaves the page shown.
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://supervisor-guides.example/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        assertEquals(View.VISIBLE, page.getVisibility());
        back();
        assertTrue(top() instanceof OrderTasksFragment);

        // Tasks and tags are paired by index. Each task's first toolbar item opens a gallery whose
        // MediaTag must carry the matching tag.
        int[] tasks = {7, 12, 14};
        String[] tags = {"TEAM_PHOTO", "POST_MOVE_DAMAGES", "MOVE_DOCUMENTS"};
        for (int i = 0; i < tasks.length; i++) {
            step = openTask(1002, tasks[i]);
            Toolbar toolbar = step.getView().findViewById(R.id.toolbar);
            // Acts as a tap on the first menu item.
            toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            MediaTag tag = top().getArguments().getParcelable("media_tag");
            assertTrue(top() instanceof GalleryFragment);
            assertEquals(tags[i], tag.getTag());
            // Lets the gallery finish its asynchronous setup before it is popped.
            awaitGallery();
            // Two pops: first the gallery, then the step screen.
            back();
            back();
        }
    }

    @Test
    public void travelScreensShowTheAddressEstimateAndNavigate() throws Exception {
        deviceAt(12.9716, 77.5946);
        startHome();
        // Task 5 is travel to the source.
        Fragment step = openTask(1002, 5);
        View view = step.getView();
        // The distance is filled asynchronously from the device location.
        assertTrue(StandInServer.idleUntil(() -> text(view, R.id.tv_distance).length() > 0));
        assertEquals("Koramangala, Bengaluru", text(view, R.id.tv_address));
        // 5.2 km straight, at 30 km/h and 30% more in traffic: 13 minutes.
        assertEquals("5.2 km", text(view, R.id.tv_distance));
        assertEquals("00", text(view, R.id.tv_hours));
        assertEquals("13", text(view, R.id.tv_minutes));

        // The expected navigation intent to the source's coordinates, in driving mode, for the
        // maps app.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=12.9352,77.6245&mode=d"))
                .setPackage("com.google.android.apps.maps");
        // Without a resolving activity, the shadow package manager finds no handler for the
        // intent.
        installAppFor(maps, "com.google.android.apps.maps");
        view.findViewById(R.id.fl_navigate_button).performClick();
        Intent navigation = shadowOf(home).getNextStartedActivity();
        assertEquals(maps.getData(), navigation.getData());
        assertEquals(maps.getPackage(), navigation.getPackage());

        // A text/plain handler is registered so sharing has a target to offer in the chooser.
        installAppFor(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.chat");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_share_location, 0);
        // The share goes through a chooser that wraps the ACTION_SEND intent carrying the text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("The source address for order ID 1002 is 301, Green Acres, Koramangala, Bengaluru. Navigate using "
                        + "https://www.google.com/maps/search/?api=1&query=12.9352,77.6245",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void travelScreenWithoutLocationOfflineShowsTheStoredAddress() throws Exception {
        startHome();
        // Opened online first, so the order's addresses are fetched and kept.
        View source = openTask(1002, 5).getView();
        assertTrue(StandInServer.idleUntil(() -> text(source, R.id.tv_address).length() > 0));
        back();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only now does the device go offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Task 11 is travel to the destination. Without a location or network, it falls back to
        // the kept destination address.
        View view = openTask(1002, 11).getView();
        assertTrue(StandInServer.idleUntil(() -> text(view, R.id.tv_address).length() > 0));
        assertEquals("Whitefield, Bengaluru", text(view, R.id.tv_address));
        // The drop view is hidden and an error text is shown instead of the estimate.
        assertEquals(View.GONE, view.findViewById(R.id.rl_drop_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_error).getVisibility());
        assertTrue(snackbars().contains(home.getString(R.string.snackbar_internet_error)));
    }

    @Test
    public void packingMaterialListIsTheBandOfTheOrdersCft() throws Exception {
        startHome();
        // Both lists are requested explicitly; the wait below needs both static fields to be
        // non-null.
        AppController.getLocalMaterialRequirements();
        AppController.getIntercityMaterialRequirements();
        assertTrue(StandInServer.idleUntil(() -> AppController.localMaterialRequirements != null
                && AppController.intercityMaterialRequirements != null));

        // 1002: local, 120 CFT (UPTO 150); 1003: intercity, 420 CFT (301-600).
        long[] orders = {1002, 1003};
        String[] quantities = {"10-12", "45-50"};
        for (int i = 0; i < orders.length; i++) {
            // Task 6 is the packing-material screen.
            RecyclerView list = openTask(orders[i], 6).getView().findViewById(R.id.packing_material_recycler);
            assertTrue(StandInServer.idleUntil(() -> list.getAdapter().getItemCount() > 0));
            // One more idle lets the rows bind before the first row is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The local band has 4 items and the intercity band has 5.
            assertEquals(orders[i] == 1002 ? 4 : 5, list.getAdapter().getItemCount());
            assertEquals(quantities[i], text(list.getChildAt(0), R.id.tv_quantity));
            back();
            back();
        }

        // 1004, tomorrow: a vehicle move has no list.
        RecyclerView list = openTask(1004, 6).getView().findViewById(R.id.packing_material_recycler);
        // The failure is reported by a toast; no list is shown.
        assertTrue(StandInServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(home.getString(R.string.snackbar_general_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void verifyInventoryMapsAScannedTrackerAndOpensTheOrder() throws Exception {
        startHome();
        // Task 18 appears only in the intercity flow, so it is opened on #1003.
        View view = openTask(1003, 18).getView();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The first toolbar item opens the gallery for this step.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PRE_MOVE_OBSERVATIONS", ((MediaTag) top().getArguments().getParcelable("media_tag")).getTag());
        awaitGallery();
        back();

        scanTracker(view, "TRK-1001");
        assertTrue(StandInServer.idleUntil(() -> snackbars().contains(home.getString(R.string.device_mapped))));
        // The server records each mapping it accepts; the first one is the tracker just scanned.
        JsonObject mapping = StandInServer.received().getAsJsonArray("tracker_mappings").get(0).getAsJsonObject();
        assertEquals("TRK-1001", mapping.get("display_number").getAsString());
        assertEquals(1003, mapping.get("order_id").getAsInt());

        scanTracker(view, "TRK-9999");
        // An unknown tracker gets a snackbar naming it.
        assertTrue(StandInServer.idleUntil(() -> snackbars().contains("Tracking device TRK-9999 not found")));

        // Inventory opens the order's details.
        view.findViewById(R.id.view_inventory).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(top() instanceof OrderDetailFragment);
    }

    /** The map-tracker button, the scanner reading a QR code of the tracker, and its answer to the screen. */
    private void scanTracker(View step, String tracker) throws Exception {
        step.findViewById(R.id.button_map_track).performClick();
        // Peeks without removing the intent, which is needed again to deliver the result.
        Intent scan = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(QRReaderActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<QRReaderActivity> scanner = Robolectric.buildActivity(QRReaderActivity.class, scan).setup();
        FrameLayout frame = scanner.get().findViewById(R.id.scannerView);
        // The scanner view is the frame's first child. Its private handler is called directly with
        // the decoded QR text, as if a code had been read.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(frame.getChildAt(0))).handleResult(DrawerTest.scan("{\"ID\":\"" + tracker + "\"}"));
        // One read result finishes the scanner.
        assertTrue(scanner.get().isFinishing());
        // Passes the scanner's result code and intent to Home as its activity result.
        shadowOf(home).receiveResult(scan, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        // Tears down the scanner so it does not carry into the next scan.
        scanner.pause().stop().destroy();
    }

    private void deviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled, the app's request for the last known GPS location gets these
        // coordinates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Registers an activity of the given package as the handler for this intent.
     */
    private void installAppFor(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Home as the launcher opens it for a stored login, with the location service it starts running. */
    private void startHome() throws Exception {
        // Built without a launcher intent; setUp's stored sign-in lets Home open directly.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric only records a started service; it is run here as the system would run it.
        Intent service = shadowOf(home).getNextStartedService();
        if (service != null)
            Robolectric.buildService(LocationUpdate.class, service).create().startCommand(0, 1);
        // Waits for the intercity flow and the task definitions, which openTask and the flows
        // under test need.
        assertTrue(StandInServer.idleUntil(() -> AppController.ordersTaskFlow.containsKey("intercity")
                && AppController.allTasksData.size() > 0));
    }

    /** Taps the order's row on Home (tomorrow's in the week strip first), then the task's row in its task list. */
    private Fragment openTask(long orderId, int taskId) throws Exception {
        RecyclerView orders = home.findViewById(R.id.rv_order);
        // #1004 is tomorrow's order, so tomorrow must be chosen in the strip before the order
        // appears.
        if (orderId == 1004) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            RecyclerView days = home.findViewById(R.id.rv_calendar);
            // Tomorrow is matched by its day-of-month text alone.
            String date = String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH));
            assertTrue(StandInServer.idleUntil(() -> row(days, date, R.id.tv_date_of_month) != null));
            row(days, date, R.id.tv_date_of_month).performClick();
        }
        assertTrue(StandInServer.idleUntil(() -> row(orders, "#" + orderId, R.id.tv_order_id) != null));
        row(orders, "#" + orderId, R.id.tv_order_id).performClick();
        // Rows are found by title, which is looked up from the task id.
        String title = AppController.allTasksData.get(taskId).getTitle();
        assertTrue(StandInServer.idleUntil(() -> top() instanceof OrderTasksFragment
                && row(top().getView().findViewById(R.id.rv_tasks), title, R.id.tv_task_title) != null));
        // Taps the row's detail area, which opens the step screen, not its check control.
        row(top().getView().findViewById(R.id.rv_tasks), title, R.id.tv_task_title)
                .findViewById(R.id.ll_task_detail).performClick();
        // Commits the fragment transaction so that top() returns the step screen.
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** As a user looks at the gallery: until it has read its uploads and listens for their progress. */
    private static void awaitGallery() throws InterruptedException {
        // The upload library's status broadcast action. The gallery is ready once a receiver for
        // it is registered.
        Intent status = new Intent(UploadService.NAMESPACE + ".uploadservice.broadcast.status");
        assertTrue(StandInServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(status)));
        // The upload rows are read on the media thread; their reply is let in before the test goes on.
        CountDownLatch read = new CountDownLatch(1);
        MediaThreadPoolManager.getsInstance().addRunnable(read::countDown);
        // Fails the test if the media thread does not reach the queued runnable within ten
        // seconds.
        assertTrue(read.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the snackbars on Home. */
    private String snackbars() {
        StringBuilder texts = new StringBuilder();
        // Walks the whole window from the decor view, so a snackbar anywhere in Home is found.
        collect(home.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Each snackbar text is followed by a newline; callers test with contains.
        if (view.getId() == R.id.snackbar_text)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The row of the list whose text view shows the text, scrolled into view. */
    private static View row(RecyclerView list, String text, int textId) {
        // Gives null when the adapter is missing or no position matches.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolls each position into view and idles so its holder is bound before it is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // contentEquals compares the text with the CharSequence the TextView holds.
            if (holder != null && text.contentEquals(((TextView) holder.itemView.findViewById(textId)).getText()))
                return holder.itemView;
        }
        return null;
    }
}
