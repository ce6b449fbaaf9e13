package com.fendezo.supervisorapp.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.StandInServer;
import com.fendezo.supervisorapp.activity.FileTagActivity;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;
import com.fendezo.supervisorapp.fragments.GalleryFragment;
import com.fendezo.supervisorapp.fragments.GalleryIndexFragment;
import com.fendezo.supervisorapp.fragments.OrderDetailFragment;
import com.fendezo.supervisorapp.utils.AppController;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The same for every test: the support FileProvider keeps the first root it saw for the JVM's life. */
    private static final Path STORAGE = Paths.get("target", "gallery-storage").toAbsolutePath();

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.signIn();
        if (Files.exists(STORAGE)) {
            try (Stream<Path> paths = Files.walk(STORAGE)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Order details draw each item's icon from these maps, which nothing fills yet (issue 8).
        for (int itemId : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 101, 102})
            AppController.iconMap.put(itemId, "none");
    }

    @Test
    public void pickedImageIsUploadedFromTheTagsGallery() throws Exception {
        GalleryFragment gallery = openTagGallery("1003", 2);
        File picked = makeFile("post_move.jpg", 20000);

        clickToolbarItem(gallery, R.id.upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        FileTagActivity fileTag = startFileTag();
        ShadowActivity.IntentForResult picker = shadowOf(fileTag).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(fileTag).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        finishFileTag(fileTag);

        RecyclerView grid = grid(gallery);
        assertTrue(StandInServer.idleUntil(() -> uploads() == 1 && grid.getChildCount() == 1
                && !shown(grid.getChildAt(0), R.id.progress_bar_progress)));
        assertEquals("[\"POST_MOVE_DAMAGES\"]", StandInServer.received().getAsJsonArray("uploads").get(0)
                .getAsJsonObject().get("tags").toString());
        UploadMediaEntity row = uploadRows(1003L, "POST_MOVE_DAMAGES").get(0);
        assertEquals(1, row.status);
        assertEquals(20000 / 1024f / 1024f, row.size, 1e-6);

        // Reopened: the sent file is a finished card of the server's list, and the upload is no longer running.
        home.onBackPressed();
        gallery = reopenTagGallery(2);
        RecyclerView reopened = grid(gallery);
        assertTrue(StandInServer.idleUntil(() -> reopened.getChildCount() == 1
                && ((ImageView) reopened.getChildAt(0).findViewById(R.id.image_view_object)).getDrawable() instanceof BitmapDrawable));
        assertFalse(shown(reopened.getChildAt(0), R.id.progress_bar_progress));
    }

    private GalleryFragment openTagGallery(String orderId, int tagRow) throws Exception {
        openGalleryIndex(orderId);
        return reopenTagGallery(tagRow);
    }

    /** The tag's gallery from the gallery index already shown. */
    private GalleryFragment reopenTagGallery(int tagRow) throws Exception {
        assertTrue(StandInServer.idleUntil(() -> fragment(GalleryFragment.class) == null));
        GalleryIndexFragment index = fragment(GalleryIndexFragment.class);
        RecyclerView rows = index.getView().findViewById(R.id.galleryIndexRecyclerView);
        assertTrue(StandInServer.idleUntil(() -> rows.getChildCount() == 5));
        rows.getChildAt(tagRow).performClick();
        assertTrue(StandInServer.idleUntil(() -> fragment(GalleryFragment.class) != null
                && fragment(GalleryFragment.class).getView() != null));
        return fragment(GalleryFragment.class);
    }

    private GalleryIndexFragment openGalleryIndex(String orderId) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView orders = home.findViewById(R.id.rv_order);
        assertTrue("today's orders stored", StandInServer.idleUntil(() -> orders.getAdapter().getItemCount() > 0));
        home.onOrderDetailLinkClick(orderId);
        assertTrue(StandInServer.idleUntil(() -> fragment(OrderDetailFragment.class) != null
                && fragment(OrderDetailFragment.class).getView() != null
                && toolbar(fragment(OrderDetailFragment.class)).getMenu().size() > 0));
        clickToolbarItem(fragment(OrderDetailFragment.class), R.id.photo);
        assertTrue(StandInServer.idleUntil(() -> fragment(GalleryIndexFragment.class) != null));
        return fragment(GalleryIndexFragment.class);
    }

    /** FileTagActivity as the fragment started it. */
    private FileTagActivity startFileTag() {
        ShadowActivity.IntentForResult started = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(FileTagActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(FileTagActivity.class, started.intent).setup().get();
    }

    /** Done on FileTagActivity, and its result back to the screen that started it. */
    private void finishFileTag(FileTagActivity fileTag) throws Exception {
        View done = fileTag.findViewById(R.id.btn_done);
        assertTrue(StandInServer.idleUntil(done::isEnabled));
        done.performClick();
        assertTrue(StandInServer.idleUntil(fileTag::isFinishing));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, shadowOf(fileTag).getResultCode(), shadowOf(fileTag).getResultIntent());
        StandInServer.idleUntil(() -> true);
    }

    private static RecyclerView grid(GalleryFragment gallery) {
        return gallery.getView().findViewById(R.id.gallery_recycler_view);
    }

    private static boolean shown(View card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The upload_media rows of an order and tag, read off the main thread as Room requires. */
    private static List<UploadMediaEntity> uploadRows(long orderId, String tag) throws Exception {
        FutureTask<List<UploadMediaEntity>> query = new FutureTask<>(() -> tag == null
                ? AppController.getMediaDao().getUploadMedia(orderId) : AppController.getMediaDao().getUploadMedia(orderId, tag));
        new Thread(query).start();
        return query.get();
    }

    private File makeFile(String name, int length) throws Exception {
        File file = new File(STORAGE.toFile(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    private void clickToolbarItem(Fragment fragment, int itemId) throws Exception {
        toolbar(fragment).getMenu().performIdentifierAction(itemId, 0);
        StandInServer.idleUntil(() -> true);
    }

    private static int uploads() {
        try {
            return StandInServer.received().getAsJsonArray("uploads").size();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private Toolbar toolbar(Fragment fragment) {
        return fragment.getView().findViewById(R.id.toolbar);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        return (T) home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * The device's media store, another app: every file on external storage is indexed (as its media scanner
     * does), looked up by its path.
     */
    public static class DeviceMediaStore extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            if (selectionArgs != null && new File(selectionArgs[0]).isFile())
                cursor.addRow(new Object[]{(long) selectionArgs[0].hashCode() & 0xffffff});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(values.getAsString(MediaStore.MediaColumns.DATA).hashCode() & 0xffffff));
        }

        @Override
        public String getType(Uri uri) {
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
