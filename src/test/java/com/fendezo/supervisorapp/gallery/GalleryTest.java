/*
 * Drives the app's gallery screens under Robolectric, end to end against StandInServer: each test
 * builds HomeActivity, opens an order's details, its gallery index and one tag's gallery, then
 * checks the cards, files on storage, upload_media rows and what the server received. setUp starts
 * and signs in to the server, empties a fixed external-storage folder and registers
 * DeviceMediaStore under the media store's authority before each test. Helpers reading fragments,
 * toolbars or started activities go through the home field, so openOrderDetails, directly or
 * through openTagGallery or openGalleryIndex, must run first. Activities started for a result are
 * built and answered by hand through startFileTag, finishFileTag, pick and takePhoto, and waits
 * poll with idleUntil or runUntil.
 */
package com.fendezo.supervisorapp.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fendezo.supervisorapp.StandInServer.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.StandInServer;
import com.fendezo.supervisorapp.activity.FileTagActivity;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;
import com.fendezo.supervisorapp.fragments.GalleryFragment;
import com.fendezo.supervisorapp.fragments.GalleryIndexFragment;
import com.fendezo.supervisorapp.fragments.OrderDetailFragment;
import com.fendezo.supervisorapp.threads.MediaThreadPoolManager;
import com.fendezo.supervisorapp.utils.AppController;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import net.gotev.uploadservice.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The same for every test: the support FileProvider keeps the first root it saw for the JVM's life. */
    private static final Path STORAGE = Paths.get("target", "gallery-storage").toAbsolutePath();

    /**
     * Set by openOrderDetails, each call building a new HomeActivity; fragment, toolbar,
     * startFileTag and the permission and viewer helpers all read it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.signIn();
        // Reverse path order puts every file before the folder holding it, so each folder is
        // already empty when it is deleted.
        if (Files.exists(STORAGE)) {
            try (Stream<Path> paths = Files.walk(STORAGE)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(STORAGE);
        // Every file the app writes or reads on external storage lands under STORAGE, where
        // inOrder and makeFile build their paths.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // Lookups the app makes in the media store are answered by DeviceMediaStore below instead
        // of an empty provider.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // Thumbnail requests get this 64 by 64 bitmap, which is how thumbnailShown can find a
        // BitmapDrawable on a card.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // Uploads of the test before may still be leaving the upload service.
        for (int i = 0; i < 500 && !UploadService.getTaskList().isEmpty(); i++)
            Thread.sleep(10);
        // Reset so getTextOfLatestToast reads only toasts of this test.
        ShadowToast.reset();
        // Granted by default; the first test withdraws two of them to see the gallery ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void galleryIndexListsTheFiveTagsAndATagsGalleryShowsItsAttachments() throws Exception {
        // One of the attachments is on the device already.
        File onDevice = inOrder("1002", "table_chip.jpg");
        // Three bytes are enough: the test only needs a file to exist at the path the gallery
        // checks.
        onDevice.getParentFile().mkdirs();
        Files.write(onDevice.toPath(), new byte[]{1, 2, 3});
        // A new user: the gallery asks for the camera and storage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryIndexFragment index = openGalleryIndex("1002");
        RecyclerView rows = index.getView().findViewById(R.id.galleryIndexRecyclerView);
        // One row per tag; the names are checked in this order, so the tag rows used elsewhere are
        // 0 Team Photo, 1 Pre-move Observations, 2 Post-move Damages, 3 Move Documents and 4
        // Others.
        assertTrue(idleUntil(() -> rows.getChildCount() == 5));
        String[] names = {"Team Photo", "Pre-move Observations", "Post-move Damages", "Move Documents", "Others"};
        for (int i = 0; i < 5; i++)
            assertEquals(names[i], ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());

        // Clearing home's earlier request first means the request read at the next call is the one
        // the tag click caused.
        allowAskedPermissions(); // location, asked by home
        rows.getChildAt(1).performClick();
        idleUntil(() -> true);
        // Of the two denied permissions, the camera is expected first in the request.
        assertEquals(Manifest.permission.CAMERA, allowAskedPermissions()[0]);
        GalleryFragment gallery = fragment(GalleryFragment.class);
        assertEquals("Pre-move Observations", toolbar(gallery).getTitle().toString());
        RecyclerView grid = grid(gallery);
        // The card of the file already written above must show its thumbnail without a download.
        assertTrue(idleUntil(() -> card(grid, "Chipped table corner") != null
                && card(grid, "Scratch on sofa arm") != null && thumbnailShown(card(grid, "Chipped table corner"))));
        View toDownload = card(grid, "Scratch on sofa arm");
        assertTrue(shown(toDownload, R.id.btn_download_progress));
        // A card still on the server offers a download button labelled with its size, ending in "
        // MB".
        assertTrue(((TextView) toDownload.findViewById(R.id.btn_download_progress)).getText().toString().endsWith(" MB"));
        assertFalse(shown(card(grid, "Chipped table corner"), R.id.btn_download_progress));
    }

    @Test
    public void tagGalleryShowsItsStoredCopyWhenTheServerFails() throws Exception {
        RecyclerView grid = grid(openTagGallery("1002", 1));
        // Two items loaded from the server on this first visit, which the app stores for the next
        // one.
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 2));
        home.onBackPressed();
        // The next request for the attachment list fails, so the reopened gallery can show only
        // what was stored.
        StandInServer.fail("get_file_attachment_urls", 1);
        RecyclerView reopened = grid(reopenTagGallery(1));
        assertTrue(idleUntil(() -> card(reopened, "Scratch on sofa arm") != null
                && card(reopened, "Chipped table corner") != null));
    }

    @Test
    public void downloadedVideoShowsPlayAndOpensThroughTheFileProvider() throws Exception {
        RecyclerView grid = grid(openTagGallery("1002", 4));
        assertTrue(idleUntil(() -> card(grid, "Walk-through of the flat") != null));
        // Pressing the download button on the video card starts its transfer into the order's
        // folder.
        card(grid, "Walk-through of the flat").findViewById(R.id.btn_download_progress).performClick();
        File file = inOrder("1002", "walkthrough.mp4");
        // Only one card is in this tag, so position 0 is the video; the play button and a
        // thumbnail appear once the file is on storage.
        assertTrue(idleUntil(() -> file.isFile() && shown(card(grid, 0), R.id.btn_video_play)
                && thumbnailShown(card(grid, 0))));
        assertFalse(shown(card(grid, 0), R.id.progress_bar_progress));

        // The uri the app is expected to hand the viewer, built with the same FileProvider
        // authority.
        Uri uri = FileProvider.getUriForFile(home, "com.fendezo.supervisorapp", file);
        // Without an app registered for this intent, the package manager would resolve none for
        // the video.
        installViewer(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"));
        card(grid, 0).findViewById(R.id.btn_video_play).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        // Other activities started by home earlier are skipped; if no view intent was started,
        // view becomes null and the test fails here.
        while (!Intent.ACTION_VIEW.equals(view.getAction()))
            view = shadowOf(home).getNextStartedActivity();
        assertEquals("video/mp4", view.getType());
        assertEquals(uri, view.getData());
    }

    @Test
    public void cancelledOrFailedDownloadIsFetchedAgainByRetry() throws Exception {
        RecyclerView grid = grid(openTagGallery("1002", 1));
        assertTrue(idleUntil(() -> card(grid, "Scratch on sofa arm") != null));
        // Holding the downloader's lock keeps its thread from starting the transfer meanwhile.
        synchronized (((AppController) home.getApplication()).getFetch()) {
            card(grid, "Scratch on sofa arm").findViewById(R.id.btn_download_progress).performClick();
            idleUntil(() -> true);
            // Inside the lock the transfer cannot begin, so the card is caught in its in-progress
            // state and cancelled before any bytes are written.
            assertTrue(shown(card(grid, "Scratch on sofa arm"), R.id.progress_bar_progress));
            card(grid, "Scratch on sofa arm").findViewById(R.id.btn_cancel_progress).performClick();
            idleUntil(() -> true);
        }
        // After the lock is released, the downloader's thread gets time to run whatever it had
        // queued, so a late write would show up in the check below.
        Thread.sleep(300);
        idleUntil(() -> true);
        File file = inOrder("1002", "sofa_scratch.jpg");
        assertFalse(file.exists());
        assertTrue(shown(card(grid, "Scratch on sofa arm"), R.id.btn_retry_progress));

        // The next request for this file fails, so the first retry must end back at the retry
        // button.
        StandInServer.fail("/files/1002/sofa_scratch.jpg", 1);
        card(grid, "Scratch on sofa arm").findViewById(R.id.btn_retry_progress).performClick();
        // Exactly one request reached the server, and the card offers retry again after it failed.
        assertTrue(idleUntil(() -> received("requests", "/files/1002/sofa_scratch.jpg") == 1
                && shown(card(grid, "Scratch on sofa arm"), R.id.btn_retry_progress)));
        // The second retry is not failed by the server, so the file arrives and its thumbnail is
        // shown.
        card(grid, "Scratch on sofa arm").findViewById(R.id.btn_retry_progress).performClick();
        assertTrue(idleUntil(() -> file.isFile() && thumbnailShown(card(grid, "Scratch on sofa arm"))));
    }

    @Test
    public void teamPhotoFromTheCameraIsUploadedAndSendsTheTeamPhotoEvent() throws Exception {
        GalleryFragment gallery = openTagGallery("1003", 0);
        // In Team Photo the upload item opens the camera at once: no choice dialog is answered
        // before FileTagActivity is built.
        clickToolbarItem(gallery, R.id.upload);
        FileTagActivity fileTag = startFileTag();
        takePhoto(fileTag);
        finishFileTag(fileTag);

        RecyclerView grid = grid(gallery);
        // The upload, its finished card and a single TEAM_PHOTO event must all be seen before the
        // tags are checked.
        assertTrue(idleUntil(() -> uploads() == 1 && grid.getAdapter().getItemCount() == 1
                && !shown(card(grid, 0), R.id.progress_bar_progress) && received("events", "\"TEAM_PHOTO\"") == 1));
        assertEquals("[\"TEAM_PHOTO\"]", StandInServer.received().getAsJsonArray("uploads").get(0)
                .getAsJsonObject().get("tags").toString());
    }

    @Test
    public void fileOverTheSizeLimitIsMarkedFailed() throws Exception {
        GalleryFragment gallery = openTagGallery("1003", 4);
        // 21 × 1024 × 1024 = 22,020,096 bytes, a size the app is expected to refuse with a toast
        // rather than send.
        File video = makeFile("big.mp4", 21 * 1024 * 1024);
        // Choice 1 is the gallery-video entry of the menu.
        pick(gallery, 1, video);

        RecyclerView grid = grid(gallery);
        assertTrue(idleUntil(() -> shown(card(grid, 0), R.id.btn_retry_progress)));
        assertEquals("File size too large", ShadowToast.getTextOfLatestToast());
        // The test expects status 2 for a row that failed or was cancelled and 1 for one that was
        // sent.
        assertEquals(2, uploadRows(1003L, null).get(0).status);
        // The refused file never reached the server's uploads.
        assertEquals(0, uploads());
    }

    @Test
    public void cancelledOrFailedUploadIsRetried() throws Exception {
        GalleryFragment gallery = openTagGallery("1003", 1);
        pick(gallery, 1, makeFile("walk.mp4", 5 * 1024 * 1024));
        RecyclerView grid = grid(gallery);
        // Cancelled as soon as it runs (here a whole file is sent within a frame): idling the looper whole would
        // also run every progress report the upload posts meanwhile, until it is over.
        assertTrue(runUntil(() -> !UploadService.getTaskList().isEmpty()));
        card(grid, 0).findViewById(R.id.btn_cancel_progress).performClick();
        assertTrue(idleUntil(() -> UploadService.getTaskList().isEmpty() && shown(card(grid, 0), R.id.btn_retry_progress)));
        assertEquals(2, uploadRows(1003L, "PRE_MOVE_OBSERVATIONS").get(0).status);

        // The next upload request for order 1003 fails, so this retry ends in the retry state
        // again.
        StandInServer.fail("/uploads/1003/", 1);
        // Counted before the retry, so the wait below can see that a new PUT was made.
        int sent = received("requests", "PUT /uploads/");
        card(grid, 0).findViewById(R.id.btn_retry_progress).performClick();
        assertTrue(idleUntil(() -> received("requests", "PUT /uploads/") > sent && UploadService.getTaskList().isEmpty()
                && shown(card(grid, 0), R.id.btn_retry_progress)));
        // The failed request reached the server but is not counted among its finished uploads.
        assertEquals(0, uploads());
        assertEquals(2, uploadRows(1003L, "PRE_MOVE_OBSERVATIONS").get(0).status);

        card(grid, 0).findViewById(R.id.btn_retry_progress).performClick();
        assertTrue(idleUntil(() -> uploads() == 1 && !shown(card(grid, 0), R.id.progress_bar_progress)
                && !shown(card(grid, 0), R.id.btn_retry_progress)));
        // The second retry succeeds and the same row is marked sent.
        assertEquals(1, uploadRows(1003L, "PRE_MOVE_OBSERVATIONS").get(0).status);
    }

    @Test
    public void failedUploadIsDeletedAfterConfirmation() throws Exception {
        GalleryFragment gallery = openTagGallery("1003", 4);
        // Made to fail before the photo is taken, so the card ends showing retry and can be
        // deleted.
        StandInServer.fail("/uploads/1003/", 1);
        clickToolbarItem(gallery, R.id.upload);
        // Choice 2 is the camera entry of the menu.
        choose(2);
        FileTagActivity fileTag = startFileTag();
        File photo = takePhoto(fileTag);
        finishFileTag(fileTag);

        RecyclerView grid = grid(gallery);
        assertTrue(idleUntil(() -> shown(card(grid, 0), R.id.btn_retry_progress)));
        // A long press on the failed card asks for confirmation; the positive button deletes it.
        card(grid, 0).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 0));
        // Deleting the card also removes the photo file from the order's folder and its
        // upload_media row.
        assertFalse(photo.exists());
        assertTrue(idleUntil(() -> uploadRows(1003L, null).isEmpty()));
    }

    @Test
    public void itemLongPressAddsPhotosThatTheOthersGalleryUploadsAtOnce() throws Exception {
        OrderDetailFragment details = openOrderDetails("1003");
        ListView items = details.getView().findViewById(R.id.itemList);
        // The row view is built from the adapter directly, since the long-click listener is called
        // by hand below rather than through a touch.
        View row = items.getAdapter().getView(0, null, items);
        items.getOnItemLongClickListener().onItemLongClick(items, row, 0, 0);
        choose(2);
        FileTagActivity fileTag = startFileTag();
        // The item's name, Double bed, travels to FileTagActivity as its tag name.
        assertEquals("Double bed", fileTag.getIntent().getStringExtra("tag_name"));
        takePhoto(fileTag);
        finishFileTag(fileTag);

        // After the photo is taken the app is expected to open the Others gallery on its own,
        // which then uploads the photo.
        assertTrue(idleUntil(() -> fragment(GalleryFragment.class) != null
                && fragment(GalleryFragment.class).getView() != null));
        GalleryFragment gallery = fragment(GalleryFragment.class);
        assertEquals("Others", toolbar(gallery).getTitle().toString());
        RecyclerView grid = grid(gallery);
        assertTrue(idleUntil(() -> uploads() == 1 && card(grid, "Double bed") != null
                && !shown(card(grid, "Double bed"), R.id.progress_bar_progress)));
        // An upload from an item carries no tags at all, as a JSON null.
        assertTrue(StandInServer.received().getAsJsonArray("uploads").get(0).getAsJsonObject().get("tags").isJsonNull());
    }

    @Test
    public void pickedImageIsUploadedFromTheTagsGallery() throws Exception {
        GalleryFragment gallery = openTagGallery("1003", 2);
        // Choice 0 is the gallery-image entry of the menu.
        pick(gallery, 0, makeFile("post_move.jpg", 20000));

        RecyclerView grid = grid(gallery);
        assertTrue(idleUntil(() -> uploads() == 1 && grid.getAdapter().getItemCount() == 1
                && !shown(card(grid, 0), R.id.progress_bar_progress)));
        assertEquals("[\"POST_MOVE_DAMAGES\"]", StandInServer.received().getAsJsonArray("uploads").get(0)
                .getAsJsonObject().get("tags").toString());
        UploadMediaEntity row = uploadRows(1003L, "POST_MOVE_DAMAGES").get(0);
        assertEquals(1, row.status);
        // The row keeps the size in megabytes: 20000 / 1024 / 1024 ≈ 0.0191.
        assertEquals(20000 / 1024f / 1024f, row.size, 1e-6);

        // Reopened: the sent file is a finished card of the server's list, and the upload is no longer running.
        home.onBackPressed();
        gallery = reopenTagGallery(2);
        RecyclerView reopened = grid(gallery);
        assertTrue(idleUntil(() -> reopened.getAdapter().getItemCount() == 1
                && thumbnailShown(card(reopened, 0))));
        assertFalse(shown(card(reopened, 0), R.id.progress_bar_progress));
    }

    /**
     * Builds a new home each time, so a test can open one order's gallery without state left by
     * another screen.
     */
    private GalleryFragment openTagGallery(String orderId, int tagRow) throws Exception {
        openGalleryIndex(orderId);
        return reopenTagGallery(tagRow);
    }

    /** The tag's gallery from the gallery index already shown. */
    private GalleryFragment reopenTagGallery(int tagRow) throws Exception {
        // After a back press the tag gallery must be gone first, or the fragment found below would
        // be the old one.
        assertTrue(idleUntil(() -> fragment(GalleryFragment.class) == null));
        GalleryIndexFragment index = fragment(GalleryIndexFragment.class);
        RecyclerView rows = index.getView().findViewById(R.id.galleryIndexRecyclerView);
        assertTrue(idleUntil(() -> rows.getChildCount() == 5));
        // Counted before the click, so the wait below needs a new request, not one from an earlier
        // visit.
        int asked = received("requests", "/get_file_attachment_urls");
        rows.getChildAt(tagRow).performClick();
        // Loaded as a person would wait for it: the stored copy, then the server's list.
        assertTrue(idleUntil(() -> received("requests", "/get_file_attachment_urls") > asked && !((SwipeRefreshLayout) fragment(
                GalleryFragment.class).getView().findViewById(R.id.swiperefresh)).isRefreshing()));
        return fragment(GalleryFragment.class);
    }

    private GalleryIndexFragment openGalleryIndex(String orderId) throws Exception {
        // The photo item of the order-details toolbar opens the gallery index.
        clickToolbarItem(openOrderDetails(orderId), R.id.photo);
        assertTrue(idleUntil(() -> fragment(GalleryIndexFragment.class) != null));
        return fragment(GalleryIndexFragment.class);
    }

    /** Home, once the week's orders are stored, then the order's details as its order-details link opens them. */
    private OrderDetailFragment openOrderDetails(String orderId) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView orders = home.findViewById(R.id.rv_order);
        // Home shows orders only once the week is stored; until then the link below would open
        // details with nothing behind them.
        assertTrue("today's orders stored", idleUntil(() -> orders.getAdapter().getItemCount() > 0));
        home.onOrderDetailLinkClick(orderId);
        // The toolbar menu must be inflated too, since clickToolbarItem looks items up in it by
        // id.
        assertTrue(idleUntil(() -> fragment(OrderDetailFragment.class) != null
                && fragment(OrderDetailFragment.class).getView() != null
                && toolbar(fragment(OrderDetailFragment.class)).getMenu().size() > 0));
        return fragment(OrderDetailFragment.class);
    }

    /** The gallery's upload menu, a choice, and the picker answering with the file. */
    private void pick(GalleryFragment gallery, int choice, File file) throws Exception {
        clickToolbarItem(gallery, R.id.upload);
        choose(choice);
        FileTagActivity fileTag = startFileTag();
        // The file picker the app starts for a result; it must be a get-content request.
        ShadowActivity.IntentForResult picker = shadowOf(fileTag).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answered as a picker app would, with the file's uri as the result data.
        shadowOf(fileTag).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finishFileTag(fileTag);
    }

    /** The camera app writes its photo where FileTagActivity asked, and answers OK. */
    private File takePhoto(FileTagActivity fileTag) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(fileTag).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Through the descriptor: closing the resolver's own stream needs java.io opened to Robolectric.
        ParcelFileDescriptor descriptor = fileTag.getContentResolver().openFileDescriptor(output, "w");
        try (OutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
            // 30,000 zero bytes are written into the output the camera was given.
            out.write(new byte[30000]);
        }
        // No result data: the photo is already at the uri the app passed as its output.
        shadowOf(fileTag).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The path is built under order 1003, so this helper fits only the tests on that order.
        File photo = inOrder("1003", output.getLastPathSegment());
        assertTrue(photo.isFile());
        return photo;
    }

    /** A choice in the menu dialog shown: 0 gallery image, 1 gallery video, 2 camera image. */
    private static void choose(int choice) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
    }

    /** Home's pending permission requests answered "allow" in the system's dialog; the permissions last asked. */
    private String[] allowAskedPermissions() {
        // Stays null if home has no pending request.
        String[] names = null;
        ShadowActivity.IntentForResult request;
        // Every queued request is answered, and the names of the last one are returned.
        while ((request = shadowOf(home).getNextStartedActivityForResult()) != null) {
            names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
        return names;
    }

    /** FileTagActivity as the fragment started it. */
    private FileTagActivity startFileTag() {
        // Peeked, not taken, so the request stays queued for finishFileTag to answer home with.
        ShadowActivity.IntentForResult started = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(FileTagActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built with the very intent the fragment sent, so its extras such as tag_name reach the
        // activity.
        return Robolectric.buildActivity(FileTagActivity.class, started.intent).setup().get();
    }

    /** Done on FileTagActivity, and its result back to the screen that started it. */
    private void finishFileTag(FileTagActivity fileTag) throws Exception {
        View done = fileTag.findViewById(R.id.btn_done);
        // The done button is enabled only after the activity has its file, so clicking earlier
        // would do nothing.
        assertTrue(idleUntil(done::isEnabled));
        done.performClick();
        assertTrue(idleUntil(fileTag::isFinishing));
        // The request peeked in startFileTag; home gets FileTagActivity's own result code and
        // data.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, shadowOf(fileTag).getResultCode(), shadowOf(fileTag).getResultIntent());
    }

    private static RecyclerView grid(GalleryFragment gallery) {
        return gallery.getView().findViewById(R.id.gallery_recycler_view);
    }

    /** The card at the position, once laid out; a stand-in view with nothing shown before. */
    private static View card(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Holders exist only for laid-out positions; a blank view for the others makes shown and
        // thumbnailShown return false instead of failing.
        return holder != null ? holder.itemView : new View(grid.getContext());
    }

    /** The card with this title, or null. */
    private static View card(RecyclerView grid, String title) {
        // Positions not laid out give blank views without a title, so they are skipped rather than
        // matched.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView name = card(grid, i).findViewById(R.id.text_view_object_name);
            if (name != null && title.equals(name.getText().toString()))
                return card(grid, i);
        }
        return null;
    }

    private static boolean thumbnailShown(View card) {
        // A BitmapDrawable means a real bitmap was set, not a drawable of another type.
        return card.findViewById(R.id.image_view_object) != null
                && ((ImageView) card.findViewById(R.id.image_view_object)).getDrawable() instanceof BitmapDrawable;
    }

    /** A viewer app for the intent, as the device would have. */
    private void installViewer(Intent intent) {
        // Any package and activity names serve; only the match with the intent is used.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.View";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(intent, viewer);
    }

    /** Runs the main looper's tasks one by one until the condition holds or ten seconds pass. */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds from the start; returns false once past it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            // When nothing is queued a 1 ms sleep lets background threads post more work;
            // otherwise exactly one task runs before the condition is checked again.
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(1);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return true;
    }

    private static boolean shown(View card, int id) {
        // A view missing from the card counts as not shown.
        return card.findViewById(id) != null && card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The upload_media rows of an order and tag, read after the media jobs already queued. */
    private static List<UploadMediaEntity> uploadRows(long orderId, String tag) {
        FutureTask<List<UploadMediaEntity>> query = new FutureTask<>(() -> tag == null
                ? AppController.getMediaDao().getUploadMedia(orderId) : AppController.getMediaDao().getUploadMedia(orderId, tag));
        // Queued on the media thread pool, so it runs after the jobs already queued there.
        MediaThreadPoolManager.getsInstance().addRunnable(query);
        try {
            return query.get();
        } catch (Exception e) {
            // A failed or interrupted query fails the test with its cause.
            throw new AssertionError(e);
        }
    }

    /** A file of the order's folder, where the gallery keeps its media. */
    private static File inOrder(String orderId, String name) {
        // The gallery's per-order folder under external storage: Fendezo, then the order id.
        return new File(STORAGE.toFile(), "Fendezo/" + orderId + "/" + name);
    }

    /** A file elsewhere on the device, as a gallery app would offer it. */
    private static File makeFile(String name, int length) throws Exception {
        // Outside the Fendezo folder, so the app must copy or read it from elsewhere; the content
        // is all zero bytes.
        File file = new File(STORAGE.toFile(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[length]);
        return file;
    }

    private void clickToolbarItem(Fragment fragment, int itemId) throws Exception {
        // Runs the item's action as a tap on it would, without needing the menu to be shown on
        // screen.
        toolbar(fragment).getMenu().performIdentifierAction(itemId, 0);
        idleUntil(() -> true);
    }

    /** How many of what the server received of a kind contain the text. */
    private static int received(String kind, String text) {
        // Reading the server's record can throw IOException, which fails the test.
        try {
            int count = 0;
            // Each item's JSON text is searched, so text can match a path, a method such as PUT,
            // or a quoted value like "TEAM_PHOTO".
            for (JsonElement item : StandInServer.received().getAsJsonArray(kind))
                if (item.toString().contains(text))
                    count++;
            return count;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int uploads() {
        // The empty string is contained in every item, so this counts all the server's uploads.
        return received("uploads", "");
    }

    private Toolbar toolbar(Fragment fragment) {
        return fragment.getView().findViewById(R.id.toolbar);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        // Found by the fragment's simple class name, the tag the app is expected to add it under;
        // null when none is shown.
        return (T) home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * The device's media store, another app: every file on external storage is indexed (as its media scanner
     * does), looked up by its path.
     */
    public static class DeviceMediaStore extends ContentProvider {

        @Override
        public boolean onCreate() {
            // No setup: each query reads the file system directly.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only an _ID column; the first selection argument is taken as a file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            // A row only if the file exists; its id is the path's hash cut to its low 24 bits,
            // which also keeps it non-negative.
            if (selectionArgs != null && new File(selectionArgs[0]).isFile())
                cursor.addRow(new Object[]{(long) selectionArgs[0].hashCode() & 0xffffff});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored; the uri it was given is returned.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            // No types are known, and nothing is deleted or updated below.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
