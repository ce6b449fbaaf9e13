/*
 * Robolectric tests that drive HomeActivity through its navigation drawer, with StandInServer
 * started and signed in by setUp before the activity is built. Each drawer tap goes through tap
 * and settle, which open the drawer, click the row holding the item's title and let the slide
 * finish. The scanner test builds QRReaderActivity itself from the intent home started, feeds the
 * scanner view a decoded QR code through its private result handler, and hands the scanner's
 * result back to home. Screens are found by their fragment tag, the simple class name, and the
 * packing spec tests read and reset AppController's static snapshots.
 */
package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.activity.QRReaderActivity;
import com.fendezo.supervisorapp.fragments.HomeFragment;
import com.fendezo.supervisorapp.fragments.IntercityPackingSpec;
import com.fendezo.supervisorapp.fragments.ItemPackingDetailFragment;
import com.fendezo.supervisorapp.fragments.LocalPackingSpec;
import com.fendezo.supervisorapp.fragments.PackingSpecTypeFragment;
import com.fendezo.supervisorapp.utils.AppController;
import com.google.firebase.database.DataSnapshot;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The drawer's jobs: un-map a tracker through the QR scanner, the packing bible, home and back.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private HomeActivity home;
    /**
     * Set by openScanner to the intent home started for a result; it is passed back with each
     * answer so home matches the answer to its request.
     */
    private Intent scannerIntent;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> true);
    }

    @Test
    public void scannedTrackerIsUnmapped() throws Exception {
        // A back-facing camera registered at id 0 gives the scanner view a camera to open; the
        // registration stays for the later scans in this test.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity scanner = openScanner();
        // Permission is granted on the application first so later checks pass, then the result is
        // delivered to the scanner as the system dialog would.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for the scanner view to open its camera before reading or changing parameters.
        Camera camera = camera(scanner);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // The supported modes must include torch, or the flash button would have no mode to switch
        // to.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        // The flash button is the second child of the scanner view's parent.
        ImageView flash = (ImageView) ((ViewGroup) scanner.findViewById(R.id.scannerView).getParent()).getChildAt(1);
        // Each click toggles the flash: on after the first click, off again after the second.
        flash.performClick();
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // The decoded QR result goes to the same handler the camera frames reach; with an ID in
        // it, the scanner finishes.
        resultHandler(scanner).handleResult(scan("{\"ID\":\"TRK-1002\"}"));
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result intent to home, as the answer to scannerIntent with
        // RESULT_OK.
        shadowOf(home).receiveResult(scannerIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The progress dialog shows while the unmapping request is under way; its dismissal marks
        // the reply.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(StandInServer.idleUntil(() -> !dialog.isShowing()));
        assertEquals(home.getString(R.string.device_unmapped), snackbarText());
        // The request body carries the scanned ID as display_number of the first entry of
        // tracker_mappings.
        assertEquals("TRK-1002", StandInServer.received().getAsJsonArray("tracker_mappings").get(0)
                .getAsJsonObject().get("display_number").getAsString());

        scanner = openScanner();
        scanner.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // An ID the server does not know; the snackbar then names that ID.
        resultHandler(scanner).handleResult(scan("{\"ID\":\"TRK-0000\"}"));
        shadowOf(home).receiveResult(scannerIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(StandInServer.idleUntil(() -> !second.isShowing()));
        assertEquals("Tracking device TRK-0000 not found", snackbarText());

        // A code without the ID, its answer passed on in a parcel as the system passes it.
        scanner = openScanner();
        scanner.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The key is "id", not "ID". The reply goes through a parcel round trip, reset to position
        // 0 before reading, and needs the test's class loader to read its extras.
        resultHandler(scanner).handleResult(scan("{\"id\":\"TRK-1003\"}"));
        Parcel parcel = Parcel.obtain();
        shadowOf(scanner).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent answer = Intent.CREATOR.createFromParcel(parcel);
        answer.setExtrasClassLoader(getClass().getClassLoader());
        shadowOf(home).receiveResult(scannerIntent, Activity.RESULT_OK, answer);
        // No request is expected for a code without an ID, so idling the main looper is enough
        // before reading the snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.tracking_id_not_found), snackbarText());
    }

    @Test
    public void refusedCameraClosesTheScanner() throws Exception {
        Activity scanner = openScanner();
        // The scanner asks for the camera permission as soon as it starts.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Refusing shows the camera permission toast and closes the scanner, with no result for
        // home.
        scanner.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.permission_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void packingBible() throws Exception {
        // The application's own load ran before the stand-in was set up in this JVM's first test.
        AppController.getLocalPackingSpec();
        AppController.getIntercityPackingSpec();
        // Waits until both snapshots have arrived, since the packing screens show whatever
        // AppController holds.
        StandInServer.idleUntil(() -> AppController.localPackingSpec != null && AppController.intercityParkingSpec != null);
        tap(R.string.menu_packing_bible);
        choose(R.id.btn_intercity_spec);
        // Seven intercity items and six local items are expected; both screens use the same list
        // view id.
        assertEquals(7, list(IntercityPackingSpec.class).getAdapter().getItemCount());
        // Back from the intercity list returns to the choice screen, where the local list is then
        // chosen.
        home.onBackPressed();
        choose(R.id.btn_local_spec);
        RecyclerView list = list(LocalPackingSpec.class);
        assertEquals(6, list.getAdapter().getItemCount());

        MenuItem search = ((Toolbar) screen(LocalPackingSpec.class).findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("sofa", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.collapseActionView();
        assertEquals(6, list.getAdapter().getItemCount());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("REFRIG", false);
        StandInServer.idleUntil(() -> true);
        list.getChildAt(0).performClick();
        StandInServer.idleUntil(() -> true);

        Fragment detail = home.getSupportFragmentManager().findFragmentByTag(ItemPackingDetailFragment.class.getSimpleName());
        View view = screen(ItemPackingDetailFragment.class);
        View row = ((RecyclerView) view.findViewById(R.id.packing_detail_list)).getChildAt(0);
        assertEquals("Bubble wrap, stretch film", ((TextView) row.findViewById(R.id.packing)).getText().toString());
        assertEquals("Defrost the night before; keep upright",
                ((TextView) row.findViewById(R.id.special_instruction)).getText().toString());
        WebView player = view.findViewById(R.id.video_player);
        // The player's page embeds the item's video by its id.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/lcPackFrdg3"));
        boolean[] left = {false};
        // Enters fullscreen with a callback that records when fullscreen is left.
        shadowOf(player).getWebChromeClient().onShowCustomView(new FrameLayout(home), () -> left[0] = true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.fl_fullscreen).getVisibility());
        // The first Back only leaves fullscreen: the callback runs, the frame hides and the detail
        // stays. The second Back removes the detail and shows the local list again.
        home.onBackPressed();
        assertTrue(left[0]);
        assertEquals(View.GONE, view.findViewById(R.id.fl_fullscreen).getVisibility());
        assertTrue(detail.isVisible());
        home.onBackPressed();
        StandInServer.idleUntil(() -> true);
        assertFalse(detail.isAdded());
        assertTrue(screen(LocalPackingSpec.class).isShown());
    }

    @Test
    public void packingBibleErrorView() throws Exception {
        // Cleared so that the screen finds an error and no data when it opens.
        AppController.localPackingSpec = null;
        // LOCAL_PACKING_SPEC is given a failure count of 1 before the load is started.
        StandInServer.fail("LOCAL_PACKING_SPEC", 1);
        AppController.getLocalPackingSpec();
        StandInServer.idleUntil(() -> AppController.localPackingSpecError != null);
        tap(R.string.menu_packing_bible);
        choose(R.id.btn_local_spec);
        View screen = screen(LocalPackingSpec.class);
        // The no-data frame shows the message of the stored error.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_layout_no_data).getVisibility());
        assertEquals("Simulated failure", ((TextView) screen.findViewById(R.id.tv_error_body)).getText().toString());
        // The screen asked for the list again.
        assertTrue(StandInServer.idleUntil(() -> AppController.localPackingSpec != null));
        // Kept so it can be put back at the end: the field is static and outlives this test within
        // the same JVM.
        DataSnapshot loaded = AppController.localPackingSpec;

        home.onBackPressed();
        // Neither data nor error, with no active network, so the screen's isConnected check fails
        // and the no-internet heading shows.
        AppController.localPackingSpec = null;
        AppController.localPackingSpecError = null;
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(R.id.btn_local_spec);
        screen = screen(LocalPackingSpec.class);
        assertEquals(home.getString(R.string.view_no_internet),
                ((TextView) screen.findViewById(R.id.tv_error_head)).getText().toString());
        AppController.localPackingSpec = loaded;
    }

    @Test
    public void homeAndBack() throws Exception {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        tap(R.string.menu_packing_bible);
        choose(R.id.btn_intercity_spec);
        // On the packing screens the Home item is not checked.
        assertFalse(navigation.getMenu().findItem(R.id.home).isChecked());
        // Home empties the back stack, shows the home fragment and checks its item.
        tap(R.string.menu_home);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()).isVisible());
        assertTrue(navigation.getMenu().findItem(R.id.home).isChecked());

        tap(R.string.menu_packing_bible);
        choose(R.id.btn_intercity_spec);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back only closes it. Both pushed screens, the choice and the
        // intercity list, remain on the stack.
        home.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
        // Two Backs pop both screens; the activity finishes only on the Back after that.
        home.onBackPressed();
        home.onBackPressed();
        settle();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Opens the drawer and taps the item with that title. */
    private void tap(int title) throws Exception {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        StandInServer.idleUntil(() -> true);
        // The click goes to the parent of the title text, the row that handles taps.
        View item = find(home.findViewById(R.id.nav_view), home.getString(title));
        ((View) item.getParent()).performClick();
        settle();
    }

    /** Lets the drawer's slide finish: a second passes and a frame is drawn. */
    private void settle() {
        // A second of looper time for the slide, then computeScroll moves the drawer to its end
        // position, and a final idle runs what that queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.drawer_layout).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView with exactly this text; the first match wins, and null is
     * returned when none is found.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps a choice of the packing bible's first screen. */
    private void choose(int button) throws Exception {
        // The choice screen is looked up by its tag; if it is not added, getView() fails on the
        // null fragment.
        home.getSupportFragmentManager().findFragmentByTag(PackingSpecTypeFragment.class.getSimpleName()).getView()
                .findViewById(button).performClick();
        StandInServer.idleUntil(() -> true);
    }

    private View screen(Class<? extends Fragment> fragment) {
        // Fragments are looked up by their simple class name as tag; a screen that is not added
        // makes this throw.
        return home.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView();
    }

    private RecyclerView list(Class<? extends Fragment> fragment) {
        return screen(fragment).findViewById(R.id.interccity_packing_list);
    }

    private Activity openScanner() throws Exception {
        tap(R.string.menu_deregister_tracking_device);
        // Robolectric records the started intent without starting the activity, so the scanner is
        // built here from that same intent.
        scannerIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(QRReaderActivity.class.getName(), scannerIntent.getComponent().getClassName());
        return Robolectric.buildActivity(QRReaderActivity.class, scannerIntent).setup().get();
    }

    /** The camera the scanner view opened, once it is open. */
    private static Camera camera(Activity scanner) throws Exception {
        // mCameraWrapper is private to the library's scanner view; the loop waits until it is set.
        assertTrue(StandInServer.idleUntil(() -> field(scanner, BarcodeScannerView.class, "mCameraWrapper") != null));
        return ((CameraWrapper) field(scanner, BarcodeScannerView.class, "mCameraWrapper")).mCamera;
    }

    /** The handler the scanner view hands each decoded camera frame to. */
    private static ZXingScannerView.ResultHandler resultHandler(Activity scanner) {
        return (ZXingScannerView.ResultHandler) field(scanner, ZXingScannerView.class, "mResultHandler");
    }

    private static Object field(Activity scanner, Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // The library's scanner view is the first child of the scannerView container.
            return field.get(((ViewGroup) scanner.findViewById(R.id.scannerView)).getChildAt(0));
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an AssertionError that carries the cause.
            throw new AssertionError(e);
        }
    }

    /** A QR code with the text as the camera would show it, read by zxing's QR reader. */
    static Result scan(String text) throws Exception {
        // A 200×200 matrix drawn black on white into row-major pixels: the pixel at x=3, y=2 is
        // index 2·200+3 = 403.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        // The image is decoded back with zxing's QR reader, giving the Result that handleResult
        // expects.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));
    }

    private String snackbarText() {
        // The snackbar text view comes from the design support library and is found in home's view
        // tree.
        return ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }
}
