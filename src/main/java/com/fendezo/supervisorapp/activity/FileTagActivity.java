package com.fendezo.supervisorapp.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.adapters.MediaPreviewAdapter;
import com.fendezo.supervisorapp.db.DBMediaAction;
import com.fendezo.supervisorapp.utils.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings photos or videos into an order's gallery. It opens the picker or the camera for the
 * requested action, shows what came back in the preview strip, and on Done stores the files as
 * pending uploads of the order and tag. The caller gets RESULT_OK with the number of uploads
 * stored and whether a picked file was already in the gallery.
 * <p>
 * Extras: "action_media" 0 gallery image, 1 gallery video, 2 camera image, 3 camera video; the
 * order id under the text of R.string.order_id; "media_tag" the tag's resource name, null for
 * OTHERS; "single_file" to take one file only; "tag_name" the description stored with each file.
 */
public class FileTagActivity extends BaseGalleryActivity {

    private static final int REQUEST_PERMISSIONS = 101;
    private static final int REQUEST_MEDIA = 102;
    private static final String STATE_CAPTURE_PATH = "capture_path";
    private static final String STATE_FILE_PATHS = "file_paths";
    private static final String STATE_ALREADY_ADDED = "already_added";

    private int actionMedia;
    private String orderId;
    private String mediaTag;
    private boolean singleFile;
    private String tagName;
    /**
     * Image for actions 0 and 2, video for 1 and 3.
     */
    private int fileType;
    private File orderDir;
    /**
     * Where the camera writes, set when the camera is opened.
     */
    private File captureFile;
    /**
     * The files in the preview strip, in order, kept to rebuild it after recreation.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private boolean alreadyAdded;

    private MediaPreviewAdapter previewAdapter;
    private ImageView selectedImageView;
    private Button doneButton;
    private DBMediaAction mDBMediaAction;
    /**
     * DBMediaAction holds its listener weakly, so this field keeps it until the rows are stored.
     */
    private DBMediaAction.OnDataUpdatedListener uploadsStoredListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_tag);

        Intent intent = getIntent();
        actionMedia = intent.getIntExtra("action_media", 0);
        orderId = intent.getStringExtra(getString(R.string.order_id));
        mediaTag = intent.getStringExtra("media_tag");
        singleFile = intent.getBooleanExtra("single_file", false);
        tagName = intent.getStringExtra("tag_name");
        fileType = actionMedia == 0 || actionMedia == 2 ? MediaPreviewAdapter.MediaPreview.MEDIA_IMAGE
                : MediaPreviewAdapter.MediaPreview.MEDIA_VIDEO;
        mDBMediaAction = new DBMediaAction(AppController.getMediaDao());

        initView();

        if (savedInstanceState == null) {
            if (hasPermissions()) {
                startMediaAction();
            } else {
                ActivityCompat.requestPermissions(this, getPermissions(), REQUEST_PERMISSIONS);
            }
        } else {
            // Recreated, for example after the camera: the action was already started.
            String capturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
            if (capturePath != null)
                captureFile = new File(capturePath);
            alreadyAdded = savedInstanceState.getBoolean(STATE_ALREADY_ADDED);
            addPreviews(savedInstanceState.getStringArrayList(STATE_FILE_PATHS));
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.file_tag_title);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectedImageView = findViewById(R.id.image_view_selected);
        RecyclerView recyclerView = findViewById(R.id.rv_preview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        previewAdapter = new MediaPreviewAdapter(recyclerView);
        previewAdapter.setItemClickListener(new MediaPreviewAdapter.ActionListener() {
            @Override
            public void onItemClick(MediaPreviewAdapter.MediaPreview mediaPreview, int position) {
                selectedImageView.setImageBitmap(mediaPreview.thumbBitmap);
            }
        });
        recyclerView.setAdapter(previewAdapter);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeUploads();
            }
        });
    }

    /**
     * The camera needs CAMERA; every action writes into external storage.
     */
    private String[] getPermissions() {
        if (actionMedia >= 2)
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private boolean hasPermissions() {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // A denial leaves the screen without a result.
            if (hasPermissions()) {
                startMediaAction();
            } else {
                finish();
            }
        }
    }

    private void startMediaAction() {
        orderDir = getOrderMediaDirectory(orderId);
        Intent intent;
        if (actionMedia >= 2) {
            intent = new Intent(actionMedia == 2 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
            captureFile = newMediaFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.fendezo.supervisorapp", captureFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(actionMedia == 0 ? "image/*" : "video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !singleFile);
        }
        try {
            startActivityForResult(intent, REQUEST_MEDIA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A file not yet in the order directory, named by time: IMG_1546300800000.jpg or
     * VID_1546300800000.mp4, the next millisecond when that name is taken.
     */
    private File newMediaFile() {
        long time = System.currentTimeMillis();
        File file;
        do {
            if (fileType == MediaPreviewAdapter.MediaPreview.MEDIA_IMAGE)
                file = new File(orderDir, "IMG_" + time + ".jpg");
            else
                file = new File(orderDir, "VID_" + time + ".mp4");
            time++;
        } while (file.exists());
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA)
            return;
        // Cancelled: nothing was taken, so the caller gets RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (orderDir == null)
            orderDir = getOrderMediaDirectory(orderId);

        if (actionMedia >= 2) {
            updateGallery(captureFile);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(captureFile.getAbsolutePath());
            addPreviews(paths);
            return;
        }

        // Several picks come as ClipData, a single one as the data URI.
        final List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else {
            uris.add(data.getData());
        }
        // Copying can take long for videos, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                boolean inGallery = false;
                for (Uri uri : uris) {
                    if ("file".equals(uri.getScheme())) {
                        File file = new File(uri.getPath());
                        // A file directly in the order directory is already part of the gallery.
                        if (orderDir.equals(file.getParentFile())) {
                            inGallery = true;
                        } else {
                            paths.add(file.getAbsolutePath());
                        }
                    } else {
                        File file = copyToOrderDir(uri);
                        if (file != null) {
                            updateGallery(file);
                            paths.add(file.getAbsolutePath());
                        }
                    }
                }
                final boolean finalInGallery = inGallery;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alreadyAdded = alreadyAdded || finalInGallery;
                        if (paths.isEmpty()) {
                            // Nothing new: an already added file is reported as such, a failed
                            // copy as cancelled.
                            if (alreadyAdded)
                                finishWithResult(0);
                            else
                                finish();
                        } else {
                            addPreviews(paths);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies a content URI into a new file of the order directory; null, with no file left, when
     * it cannot be read.
     */
    private File copyToOrderDir(Uri uri) {
        File file = newMediaFile();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    /**
     * Makes the thumbnails off the UI thread, then adds the files to the strip and shows the first
     * one large.
     */
    private void addPreviews(final ArrayList<String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> thumbnails = new ArrayList<>();
                for (String path : paths) {
                    thumbnails.add(getBitmapThumbnail(path, fileType));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < paths.size(); i++) {
                            filePaths.add(paths.get(i));
                            previewAdapter.addItem(new MediaPreviewAdapter.MediaPreview(paths.get(i),
                                    thumbnails.get(i), tagName, fileType));
                        }
                        if (!filePaths.isEmpty()) {
                            selectedImageView.setImageBitmap(previewAdapter.getFirstItem().thumbBitmap);
                            doneButton.setEnabled(true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The rows carry the order and the tag: getUploadItems takes the order id first and puts its
     * second argument in the category column.
     */
    private void storeUploads() {
        doneButton.setEnabled(false);
        uploadsStoredListener = new DBMediaAction.OnDataUpdatedListener() {
            @Override
            public void onDataUpdated(int rowsAffected) {
                finishWithResult(rowsAffected);
            }
        };
        mDBMediaAction.updateUploadMedia(previewAdapter.getUploadItems(Long.parseLong(orderId), mediaTag),
                uploadsStoredListener);
    }

    private void finishWithResult(int numberOfUploads) {
        Intent data = new Intent();
        data.putExtra(RESPONSE_NO_OF_UPLOADS, numberOfUploads);
        data.putExtra(RESPONSE_ALREADY_ADDED, alreadyAdded);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null)
            outState.putString(STATE_CAPTURE_PATH, captureFile.getAbsolutePath());
        outState.putStringArrayList(STATE_FILE_PATHS, filePaths);
        outState.putBoolean(STATE_ALREADY_ADDED, alreadyAdded);
    }
}
