/*
 * Shows one order's media for one tag in a two-column grid built from cached database rows, the
 * server's attachment list and stored upload rows. Downloads run through the application's Fetch
 * instance, grouped by order id, and uploads run through UploadService. A FetchListener and an
 * upload broadcast receiver pass progress to the GalleryAdapter and write status codes back to the
 * database. Start-up runs onAttach, then onCreate, then onCreateView and a permission check; the
 * grid and the resume hooks do nothing until setView creates the adapter. An upload goes from an
 * adapter callback to a presigned-URL request and then to a BinaryUploadRequest.
 */
package com.fendezo.supervisorapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.adapters.GalleryAdapter;
import com.fendezo.supervisorapp.db.DBMediaAction;
import com.fendezo.supervisorapp.db.entities.MediaEntity;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;
import com.fendezo.supervisorapp.model.APIError;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.Media;
import com.fendezo.supervisorapp.model.MediaAttachmentsModel;
import com.fendezo.supervisorapp.model.MediaTag;
import com.fendezo.supervisorapp.model.PreSignedModel;
import com.fendezo.supervisorapp.model.PresignedRequestModel;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.utils.APIErrorUtils;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.ErrorUtils;
import com.fendezo.supervisorapp.utils.GalleryArgumentsUtil;
import com.fendezo.supervisorapp.utils.GenericGalleryManager;
import com.fendezo.supervisorapp.utils.MediaConstants;
import com.fendezo.supervisorapp.utils.NotificationActions;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Func;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements GalleryAdapter.ActionListener so the adapter can hand download, upload, thumbnail and
 * delete requests back here. Implements ErrorListener so error helpers can show snackbars on this
 * screen. The host activity must be an AppCompatActivity that also implements MediaEventListener.
 */
public class GalleryFragment extends Fragment
        implements GalleryAdapter.ActionListener, ErrorListener {
    /**
     * Argument key. When it is true, stored upload rows go into the adapter in instant mode, and
     * the grid scrolls to the last instant position recorded.
     */
    public static final String REQUEST_INSTANT_UPLOAD = "instant_upload";
    /**
     * Bundle keys that newInstance writes and init reads back.
     */
    private static final String MEDIA_TAG = "media_tag";
    private static final String ORDER_ID = "order_id";
    //Number of uploads to be added to the gallery
    public static String RESPONSE_NO_OF_UPLOADS = "number_of_uploads";
    //Response if the the upload just requested is already a part of gallery
    public static String RESPONSE_ALREADY_ADDED = "already_added";
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    private final int REQUEST_CAMERA_WRITE = 101;
    /**
     * Absolute path of the order's folder on external storage, set in init from the storage root,
     * the folder-name string resource and the order id. Completed uploads are recorded under this
     * folder, and each upload request receives it as the destination path.
     */
    protected String destinationPathName;
    private View errorView;
    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private AppCompatActivity mParentActivity;
    private GalleryAdapter galleryAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Host activity cast in onAttach and cleared in onDetach; fireEvent checks it for null before
     * use.
     */
    private MediaEventListener mMediaEventListener;
    private MediaTag mediaTag;
    private String mOrderId;
    /**
     * Last list of media rows read from or written to the database. updateView compares each new
     * list against it, so only entries missing from it are added to the grid.
     */
    private List<MediaEntity> mMediaEntities;
    /**
     * Stays null until setSupervisorCredentials finds a stored login. While it is null, both
     * network calls show a general error and send nothing.
     */
    private LoginResponse.SupervisorResponse supervisorResponse;
    /**
     * Views handed to the error helper; after setView it holds only the grid.
     */
    private ArrayList<android.view.View> mainViewList;
    private Fetch fetch;
    private LinearLayout galleryLayout;
    /**
     * Read from this tag's gallery arguments, with a default of true. It is passed to the adapter
     * and decides whether upload notifications get a cancel action.
     */
    private boolean mediaUploadCancellable = true;
    private Drawable defaultVideoThumbnail;
    private Drawable defaultImageThumbnail;
    /**
     * Every Fetch event hands the updated Download to the adapter, which matches it to an item.
     * The listener is added in onFetchResume and removed in onPause, and onFetchResume adds it
     * only when the adapter exists.
     */
    private final FetchListener fetchListener = new FetchListener() {
        @Override
        public void onQueued(@NotNull Download download) {
            galleryAdapter.update(download);
        }

        @Override
        public void onCompleted(@NotNull Download download) {
            galleryAdapter.update(download);
        }

        @Override
        public void onError(@NotNull Download download) {
            galleryAdapter.update(download);
        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds) {
            galleryAdapter.update(download);
        }

        @Override
        public void onPaused(@NotNull Download download) {
            galleryAdapter.update(download);
        }

        @Override
        public void onResumed(@NotNull Download download) {
            galleryAdapter.update(download);
        }

        @Override
        public void onCancelled(@NotNull Download download) {
            galleryAdapter.update(download);
        }

        @Override
        public void onRemoved(@NotNull Download download) {
            galleryAdapter.update(download);
        }

        @Override
        public void onDeleted(@NotNull Download download) {
            galleryAdapter.update(download);
        }
    };

    //    Code to help out upload service
    private final UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {

        // Status codes these callbacks send to the adapter and the database: 0 while sending, 1 on
        // success, and 2 on cancel, on error or when the file is over the size limit. The receiver
        // is registered with filter in onUploadResume and unregistered in onPause.
        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {
            super.onCancelled(context, uploadInfo);
            galleryAdapter.updateUpload(uploadInfo, 2);
            // The row keeps status 2, so fillUploadItems shows it again as pending; it drops only
            // rows with status 1.
            updateStatusToDatabase(uploadInfo.getUploadId(), 2);
        }

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            galleryAdapter.updateUpload(uploadInfo, 1);
            // The row gets status 1 and the sent file's path, kept in the order directory under the
            // upload id, so a reopened gallery shows the upload as done.
            mDBMediaAction.updatePathUploadMedia(new File(destinationPathName, uploadInfo.getUploadId()).getAbsolutePath(),
                    Long.parseLong(getOrderID()), uploadInfo.getUploadId(), false, 1, null);
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            galleryAdapter.updateUpload(uploadInfo, 2);
            updateStatusToDatabase(uploadInfo.getUploadId(), 2);
        }

        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {
            super.onProgress(context, uploadInfo);
            // Progress updates only the adapter. The database keeps the 0 that was written when
            // the upload started.
            galleryAdapter.updateUpload(uploadInfo, 0);
        }

        @Override
        public void onPathAndSizeUpdate(Context context, UploadInfo uploadInfo, String filePath, boolean sizeWithinLimit) {
            // A non-null path replaces the one the adapter and the row hold for this upload; the row
            // also gets 2 when the file is over the size limit.
            if (filePath != null) {
                galleryAdapter
                        .updateUploadFilePath(uploadInfo, filePath);
                mDBMediaAction.updatePathUploadMedia(filePath, Long.parseLong(getOrderID()), uploadInfo.getUploadId(),
                        sizeWithinLimit, 2, null);
            }
            if (!sizeWithinLimit) {
                galleryAdapter.updateUpload(uploadInfo, 2);
                Toast.makeText(getContext(), "File size too large", Toast.LENGTH_LONG).show();
            }
        }

    };
    /**
     * Database helper built in init around the app's media DAO. Every row this screen reads or
     * writes goes through it, keyed by the numeric order id and the tag.
     */
    private DBMediaAction mDBMediaAction;
    /**
     * Upload rows queued for deletion: rows whose file is gone, rows already uploaded, duplicates,
     * and items the user deletes. Insertion order is kept. removeUploadEntry deletes them all and
     * clears the set only after at least one row was deleted.
     */
    private LinkedHashSet<UploadMediaEntity> removeUploadItemList = new LinkedHashSet<>();
    /**
     * Built in init from the menu type in the gallery arguments; the toolbar's menu click opens
     * its menu.
     */
    private GenericGalleryManager mGenericGalleryManager;
    /**
     * Gets the upload service's status action in onCreateView, and the receiver is registered
     * against it.
     */
    private IntentFilter filter = new IntentFilter();

    public GalleryFragment() {
    }

    /**
     * The new fragment's arguments hold only the tag and the order id, so none of the
     * instant-upload or already-added flags are set.
     */
    public static GalleryFragment newInstance(MediaTag mediaTag,
                                              String orderId) {
        GalleryFragment fragment = new GalleryFragment();

        Bundle args = new Bundle();
        addArguments(mediaTag, orderId, args);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Writes the tag and order id into the caller's bundle and uses that bundle as the arguments.
     * Extra keys such as REQUEST_INSTANT_UPLOAD, RESPONSE_NO_OF_UPLOADS and RESPONSE_ALREADY_ADDED
     * therefore travel with it. The caller's bundle is modified in place.
     */
    public static GalleryFragment newInstance(MediaTag mediaTag,
                                              String orderId, Bundle extraBundle) {
        GalleryFragment fragment = new GalleryFragment();
        addArguments(mediaTag, orderId, extraBundle);
        fragment.setArguments(extraBundle);
        return fragment;
    }

    private static void addArguments(MediaTag mediaTag, String orderId, Bundle extraBundle) {
        extraBundle.putParcelable(MEDIA_TAG, mediaTag);
        extraBundle.putString(ORDER_ID, orderId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs from onCreate, which follows onAttach, so mParentActivity is already set for the Fetch
     * lookup at the end. The order id must be present and numeric. A missing id throws here, and
     * the id is later parsed with Long.parseLong and Integer.valueOf.
     */
    private void init() {
        if (getArguments() != null) {
            mediaTag = getArguments().getParcelable(MEDIA_TAG);
            mOrderId = getArguments().getString(ORDER_ID);

            // Per-tag gallery settings supply cancellability and menu type; each falls back to its
            // default when the bundle lacks the key.
            Bundle bundle = GalleryArgumentsUtil.getGalleryArguments(mediaTag.getTag(), getContext());
            if (mOrderId == null) {
                throw new RuntimeException("No order_id in intent");
            }
            mediaUploadCancellable = bundle.getBoolean(GalleryArgumentsUtil.CONTROL_UPLOAD_CANCELLABLE, true);
            mGenericGalleryManager = new GenericGalleryManager(this,
                    bundle.getInt(GalleryArgumentsUtil.MENU_TYPE, GalleryArgumentsUtil.MENU_ALL), mOrderId, mediaTag);
        }
        setHasOptionsMenu(true);
        // Same path that makeExternalOrderMediaDir and getOrderMediaDirectory build. All three
        // must stay in step, because deleteUploadItem compares a file's parent folder against this
        // one.
        this.destinationPathName = Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.fendezo_folder_name_external_dir) + File.separator + mOrderId;
        // mkdirs creates any missing parent folders. When the folder already exists it returns
        // false without throwing.
        makeExternalOrderMediaDir(mOrderId);
        mDBMediaAction = new DBMediaAction(AppController.getMediaDao());
        setSupervisorCredentials();
        // The Fetch instance belongs to the application, so downloads outlive this fragment. This
        // screen tells its downloads apart by group id, which is the order id.
        fetch = ((AppController) mParentActivity.getApplication()).getFetch();
    }

    /**
     * Reads the stored login JSON, where "no" is the default the lookup returns when nothing is
     * stored. Gson maps the JSON onto LoginResponse. Its supervisor part supplies the token and
     * phone number sent with each request.
     */
    private void setSupervisorCredentials() {
        String loginDetails = AppController.sharedPreferences
                .getString("LoginResponse", "no");
        if (!loginDetails.equalsIgnoreCase("no")) {
            LoginResponse loginResponse = new Gson().fromJson(loginDetails, LoginResponse.class);
            supervisorResponse = loginResponse.getSupervisor();
        }
    }

    private void makeExternalOrderMediaDir(String orderId) {
        File externalFendezoOrderMediaDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.fendezo_folder_name_external_dir) + File.separator + orderId);
        externalFendezoOrderMediaDir.mkdirs();
    }

    private String getOrderID() {
        return mOrderId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and view lookup must come before the permission check. When both permissions
        // are already granted, setView runs at once and uses the toolbar, the refresh layout and
        // the grid.
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        this.initView(view);
        requestPermissions(REQUEST_CAMERA_WRITE);
        // registerReceiver in onUploadResume listens for this action.
        filter.addAction("com.fendezo.supervisorapp.uploadservice.broadcast.status");
        this.defaultVideoThumbnail = getResources().getDrawable(R.drawable.bg_gallery_video_default);
        this.defaultImageThumbnail = getResources().getDrawable(R.drawable.bg_gallery_image_default);
        return view;
    }

    private void initView(View v) {
        mToolbar = v.findViewById(R.id.toolbar);
        errorView = v.findViewById(R.id.frame_layout_no_data);
        mSwipeRefreshLayout = v.findViewById(R.id.swiperefresh);
        galleryLayout = v.findViewById(R.id.gallery_layout);
        recyclerView = v.findViewById(R.id.gallery_recycler_view);
    }

    /**
     * Overloads the framework's requestPermissions(String[], int). If camera and storage-write are
     * both granted, the grid is built immediately. Otherwise the system dialog appears and setView
     * waits for onRequestPermissionsResult.
     */
    private void requestPermissions(int unique_code) {
        if (ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setView();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    unique_code);
        }
    }

    protected File getOrderDir() {
        return new File(destinationPathName);
    }

    /**
     * After the first inflation the menu size is non-zero, so the menu and its listener are added
     * once even if setView runs again. Every menu item opens the gallery manager's menu, but only
     * the upload item reports the click as handled.
     */
    private void initToolbar() {
        mToolbar.setTitle(mediaTag.getName());
        mToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.onBackPressed();
            }
        });
        if (mToolbar.getMenu().size() == 0) {
            mToolbar.inflateMenu(R.menu.menu_gallery);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    mGenericGalleryManager.openMenu();
                    //noinspection SimplifiableIfStatement
                    return id == R.id.upload;
                }
            });
        }
    }

    /**
     * Both casts are checked on attach, so a wrong host fails immediately instead of at first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mParentActivity = (AppCompatActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must extend AppCompatActivity");
        }

        if (context instanceof MediaEventListener) {
            mMediaEventListener = (MediaEventListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must extend MediaEventListener");
        }
    }

    /**
     * Clearing these references lets late callbacks see the detach. galleryAddVid, galleryAddPic,
     * both thumbnail lookups, updateGallery and the thumbnail thread all check mParentActivity
     * first.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.mParentActivity = null;
        this.mMediaEventListener = null;
    }

    /**
     * Inserts a MediaStore row for the video's absolute path, so the system gallery lists it and
     * getBitmapThumbnailFromVideoFile can later find its id. Returns the new row's URI, or null
     * when detached or when the insert throws.
     */
    private Uri galleryAddVid(File video) {
        try {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE, "video");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
            if (mParentActivity != null) {
                return mParentActivity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Image counterpart of galleryAddVid; the inserted row's URI is discarded.
     */
    private void galleryAddPic(File photo) {
        try {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "image");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Video.Media.DATA, photo.getAbsolutePath());
            if (mParentActivity != null) {
                mParentActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the MediaStore id whose DATA equals this exact path and asks for a MINI_KIND
     * thumbnail. Returns null when detached or when no row matches, for example a file never
     * inserted by galleryAddVid. The cursor is closed on both paths. getBitmapThumnailFromFile
     * calls this on a worker thread.
     */
    private Bitmap getBitmapThumbnailFromVideoFile(String filePath) {
        if (mParentActivity != null) {
            Cursor ca = mParentActivity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
            if (ca != null && ca.moveToFirst()) {
                int id = ca.getInt(ca.getColumnIndex(MediaStore.Video.Media._ID));
                ca.close();
                return MediaStore.Video.Thumbnails
                        .getThumbnail(mParentActivity.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            }
            if (ca != null)
                ca.close();
        }
        return null;
    }

    /**
     * Same lookup as the video version, run against the images table.
     */
    protected Bitmap getBitmapThumnailFromImageFile(String filePath) {
        if (mParentActivity != null) {
            Cursor ca = mParentActivity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
            if (ca != null && ca.moveToFirst()) {
                int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
                ca.close();
                return MediaStore.Images.Thumbnails
                        .getThumbnail(mParentActivity.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            if (ca != null)
                ca.close();
        }
        return null;
    }

    /**
     * Builds the same folder as destinationPathName, using getOrderID.
     */
    protected File getOrderMediaDirectory() {
        File extFendezoOrderMediaDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.fendezo_folder_name_external_dir) + File.separator + getOrderID());
        return extFendezoOrderMediaDir;
    }

    protected void updateGallery(File file) {
        if (mParentActivity != null) {
            Uri contentUri = null;
            if (file != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(mParentActivity, "com.fendezo.supervisorapp", file);
                } else {
                    contentUri = Uri.fromFile(file);
                }
            }
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            mParentActivity.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Runs once permissions are granted and creates the adapter that the resume hooks wait for. It
     * then loads cached rows for this order and tag. The chain continues with cached media into
     * the grid, then the server refresh, and then fillMediaList loads the upload rows.
     */
    private void setView() {
        initToolbar();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_2,
                R.color.refresh_color_scheme_3, R.color.fendezo_blue, R.color.fendezo_dark_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMediaAttachments();
            }
        });

        mainViewList = new ArrayList<>();
        mainViewList.add(recyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        galleryAdapter = new GalleryAdapter(this, getContext(), mediaUploadCancellable);
        recyclerView.setAdapter(galleryAdapter);

//        Read Media from database
        mDBMediaAction.getMedia(Long.parseLong(getOrderID()), mediaTag.getTag(), new DBMediaAction.OnMediaDataFetchedListener() {
            @Override
            public void onMediaDataFetched(List<MediaEntity> mediaList) {
                fillMediaList(mediaList);
                updateMediaDataFromServer();
                // Becomes the baseline that updateView compares the server's next list against.
                mMediaEntities = mediaList;
            }
        });

        // Shown when the caller put the already-added flag in the arguments.
        if (getArguments() != null && getArguments().getBoolean(RESPONSE_ALREADY_ADDED, false)) {
            Toast.makeText(getContext(), "Item already added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the refresh spinner first; every branch of refreshMediaAttachments turns it off again.
     */
    private void updateMediaDataFromServer() {
        mSwipeRefreshLayout.setRefreshing(true);
        refreshMediaAttachments();
    }

    /**
     * Calls the order's attachments endpoint with the stored token and phone number. A non-null
     * tag appends a tags query; for example, tag x gives ?tags=[x]. A 200 with a body goes to
     * reflectToDBAndMemory, and other codes show the parsed API error. With no connection or no
     * login, an error shows and nothing is sent.
     */
    private void refreshMediaAttachments() {
        ErrorUtils errorUtils = getErrorUtils();
        if (AppController.isConnected(mParentActivity)) {
            if (supervisorResponse != null) {

                String url = "https://api.supervisor-service.example/orders/" + getOrderID() + "/get_file_attachment_urls";
                if (mediaTag.getTag() != null) {
                    url += "?tags=[" + mediaTag.getTag() + "]";
                }
                Call<MediaAttachmentsModel> mediaAttachmentsModelCall =
                        ApiClient.getLoginClient().getMediaAttachments(supervisorResponse.getAuthenticationToken(),
                                supervisorResponse.getPhoneNumber(), url);
                mediaAttachmentsModelCall.enqueue(new Callback<MediaAttachmentsModel>() {
                    @Override
                    public void onResponse(Call<MediaAttachmentsModel> call, Response<MediaAttachmentsModel> response) {
                        if (response.code() == 200) {
                            MediaAttachmentsModel mediaAttachmentsModel = response.body();
                            if (mediaAttachmentsModel != null) {
                                reflectToDBAndMemory(mediaAttachmentsModel);
                            }
                        } else {
                            APIError error = APIErrorUtils.parseError(response);
                            errorUtils.showCustomError(error.getError());
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<MediaAttachmentsModel> call, Throwable t) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                errorUtils.showGeneralError();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            errorUtils.showInternetError();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hands the server's attachments to the database helper, which replies with the resulting rows
     * for this order and tag. New rows reach the grid through updateView. The list then replaces
     * the baseline, so the next refresh adds only what appears after it.
     */
    private void reflectToDBAndMemory(MediaAttachmentsModel mediaAttachmentsModel) {
        mDBMediaAction.updateMedia(Long.parseLong(getOrderID()), mediaAttachmentsModel.fileAttachments,
                mediaTag.getTag(), new DBMediaAction.OnMediaDataFetchedListener() {
                    @Override
                    public void onMediaDataFetched(List<MediaEntity> mediaList) {
                        updateView(mediaList, mMediaEntities);
                        mMediaEntities = mediaList;
                    }
                });
    }

    /**
     * Adds only the entries of the new list that the old list does not contain, judged by
     * MediaEntity.equals. Entries that disappear from the server stay in the grid. Any exception,
     * including one from a null baseline, ends the loop and is only printed.
     */
    private void updateView(List<MediaEntity> newMediaEntities, List<MediaEntity> existingMediaEntities) {
        try {
            for (MediaEntity mediaEntity : newMediaEntities) {
                if (!existingMediaEntities.contains(mediaEntity)) {
                    addNewDownloadView(mediaEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a media key to a file under the app's external folder. Canonical paths resolve "..",
     * links and repeated separators, so a key like "../x.jpg" that lands outside the base returns
     * null. An IOException also returns null. The trailing separator on basePath stops a sibling
     * folder whose name merely starts with the base name from passing. Callers skip entries that
     * map to null.
     */
    private File getLocalMediaFile(String mediaKey) {
        File baseDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.fendezo_folder_name_external_dir));
        File file = new File(baseDir.getPath() + File.separator + mediaKey);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Adds one server entry that is new since the last refresh. If the local file is missing, the
     * entry becomes a downloadable item carrying its URL; if the file exists, it is added as local
     * media. The grid scrolls to the returned position when it is non-negative.
     */
    private void addNewDownloadView(MediaEntity mediaEntity) {
        try {
            File localFile = getLocalMediaFile(mediaEntity.mediaKey);
            if (localFile == null)
                return;
            // Size text with two decimals. For example, 1500 KB gives 1500/1024 = 1.4648…; times
            // 100 rounds to 146, so the text is "1.46 MB". A null size keeps "NA".
            String fileSizeInMB = "NA";
            if (mediaEntity.fileSizeInKB != null
                    && !mediaEntity.fileSizeInKB.equals("null")) {
                double sizeInMB = mediaEntity.fileSizeInKB.doubleValue() / 1024d;
                fileSizeInMB = (Math.round(sizeInMB * 100) / 100.0) + " MB";
            }
            // A null description, or the literal text "null", becomes empty so the adapter never
            // shows that word.
            if (mediaEntity.description == null || mediaEntity.description.equals("null"))
                mediaEntity.description = "";
            int position = -1;
            if (!localFile.exists()) {
                try {
                    position = galleryAdapter.addMedia(new Media(mediaEntity.description, null, fileSizeInMB,
                            mParentActivity, mediaEntity.url, localFile.getAbsolutePath(), true, mediaEntity.fileType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (localFile.exists()) {
                try {
                    position = galleryAdapter.addLocalMedia(new Media(mediaEntity.description, null, getContext(),
                            mediaEntity.fileType, localFile.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (position >= 0)
                recyclerView.smoothScrollToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads upload rows for this order and tag and adds them to the grid. It then runs
     * onUploadResume, which syncs statuses from the database and registers the upload receiver.
     */
    private void getAndFillUploadItems(boolean uploadInstant, int itemsToUpload) {
        mDBMediaAction.getUploads(Long.parseLong(getOrderID()), mediaTag.getTag(),
                new DBMediaAction.OnUploadDataFetchedListener() {
                    @Override
                    public void onUploadDataFetched(List<UploadMediaEntity> uploadEntities) {
                        fillUploadItems(uploadEntities, uploadInstant, itemsToUpload);
                        onUploadResume();
                    }
                });
    }

    /**
     * Adds each upload whose file still exists and whose status is not 1, and queues every other
     * row for deletion. In instant mode with a positive count, only the last count rows go in as
     * instant. For example, 5 rows with count 2 give remaining values of 5, 4, 3, 2, 1, so rows 4
     * and 5 qualify. In instant mode with count 0, every row goes in as instant.
     */
    private void fillUploadItems(List<UploadMediaEntity> uploads, boolean instantUpload,
                                 int noOfItemsForInstantUpload) {
        int position = -1;
        int uploadNumber = 1;
        for (UploadMediaEntity upload : uploads) {
            File uploadFile = new File(upload.filePath);
            Media media;
            if (uploadFile.exists() && upload.status != 1) {
                media = new Media(upload.name, upload.tag, upload.size + " MB",
                        upload.fileSizeKB, mParentActivity, upload.filePath,
                        false, upload.fileType, upload.status);
                if (instantUpload && noOfItemsForInstantUpload > 0
                        && (uploads.size() - uploadNumber + 1) <= noOfItemsForInstantUpload) {
                    position = galleryAdapter.addUploadMedia(media, instantUpload);
                    // The adapter reports a duplicate with FILE_ALREADY_ADDED. The duplicate row
                    // is then queued for deletion and a snackbar tells the user.
                    if (position == GalleryAdapter.FILE_ALREADY_ADDED) {
                        showSnackBarFileAlreadyAdded();
                        addRemoveUploadEntry(upload);
                    }
                } else if (instantUpload && noOfItemsForInstantUpload > 0) {
                    int recevied = galleryAdapter.addUploadMedia(media, false);
                    if (recevied == GalleryAdapter.FILE_ALREADY_ADDED) {
                        showSnackBarFileAlreadyAdded();
                        addRemoveUploadEntry(upload);
                    }
                } else {
                    int recevied = galleryAdapter.addUploadMedia(media, instantUpload);
                    if (instantUpload) {
                        position = recevied;
                    }
                    if (recevied == GalleryAdapter.FILE_ALREADY_ADDED) {
                        showSnackBarFileAlreadyAdded();
                        addRemoveUploadEntry(upload);
                    }
                }
            } else {
                addRemoveUploadEntry(upload);
            }
            // uploadNumber counts every row, including skipped ones, so the remaining-count test
            // measures position in the full list.
            uploadNumber++;
        }
        if (position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    private void showSnackBarFileAlreadyAdded() {
        Snackbar.make(galleryLayout, "Item already added", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds a Media for each stored upload row and lets the adapter refresh its matching item,
     * so statuses saved in the database show in the grid.
     */
    private void updateUploadItems() {
        mDBMediaAction.getUploads(Long.parseLong(getOrderID()), mediaTag.getTag(),
                new DBMediaAction.OnResumeUploadDataFetchedListener() {
                    @Override
                    public void onUploadDataFetched(List<UploadMediaEntity> uploads) {
                        for (UploadMediaEntity upload : uploads) {
                            Media media = new Media(upload.name, upload.tag, upload.size + " MB",
                                    upload.fileSizeKB, mParentActivity, upload.filePath,
                                    false, upload.fileType, upload.status);
                            galleryAdapter.updateUploadMedia(media);
                        }
                    }
                });
    }

    private void addRemoveUploadEntry(UploadMediaEntity upload) {
        removeUploadItemList.add(upload);
    }

    /**
     * Shows cached rows. Each entry with a usable path starts an asynchronous Fetch lookup of the
     * order's download group and is matched to a download by file name. Entries with no usable
     * path are skipped but still counted. Uploads load once, from the entry at the last index, or
     * immediately when the list is empty.
     */
    @SuppressWarnings("unchecked")
    private void fillMediaList(final List<MediaEntity> mediaList) {
        int entryIndex = 0;
        try {
            for (int i = 0; i < mediaList.size(); i++) {
                final MediaEntity mediaEntity = mediaList.get(i);
                final File localFile = getLocalMediaFile(mediaEntity.mediaKey);
                if (localFile == null) {
                    // A skipped entry at the last index has no Fetch callback, so it loads the
                    // uploads itself.
                    if (entryIndex == mediaList.size() - 1)
                        callForUploads();
                    entryIndex++;
                    continue;
                }
                String fileSizeInMB = "NA";
                // Unlike addNewDownloadView, a zero size also shows "NA" here. For example, 2048
                // KB gives "2.0 MB".
                if (mediaEntity.fileSizeInKB != null
                        && mediaEntity.fileSizeInKB.longValue() != 0L) {
                    double sizeInMB = mediaEntity.fileSizeInKB.doubleValue() / 1024d;
                    fileSizeInMB = (Math.round(sizeInMB * 100) / 100.0) + " MB";
                }
                if (mediaEntity.description == null || mediaEntity.description.equals("null"))
                    mediaEntity.description = "";
                // Copies for the anonymous callback, which needs effectively final values.
                final int finalEntryIndex = entryIndex;
                final String finalFileSizeInMB = fileSizeInMB;
                fetch.getDownloadsInGroup(Integer.valueOf(getOrderID()),
                        new Func<List<? extends Download>>() {
                            @Override
                            public void call(@NotNull List<? extends Download> downloads) {
                                boolean inList = false;
                                for (Download download : downloads) {
                                    if (localFile.getName().equals(new File(download.getFile()).getName())) {
                                        try {

                                            // The download finished but its file is gone. The
                                            // stale Fetch record is deleted, and the entry is
                                            // shown as downloadable again from its URL.
                                            if (!localFile.exists() &&
                                                    download.getStatus() == Status.COMPLETED) {
                                                fetch.delete(download.getId());
                                                galleryAdapter.addMedia(new Media(mediaEntity.description, null, finalFileSizeInMB,
                                                        mParentActivity, mediaEntity.url, localFile.getAbsolutePath(), true, mediaEntity.fileType));
                                            } else {
                                                // Otherwise the item is tied to its live Download,
                                                // so later fetchListener updates reach it.
                                                Media downloadMedia = new Media(mediaEntity.description, null,
                                                        mParentActivity, mediaEntity.fileType);
                                                downloadMedia.setDownload(download);
                                                downloadMedia.setDownloadID(download.getId());
                                                downloadMedia.setFilePath(localFile.getAbsolutePath());
                                                //Adds the completed download to the system gallery
                                                if (download.getStatus() == Status.COMPLETED) {
                                                    if (downloadMedia.getFileType() == Media.MEDIA_VIDEO) {
                                                        galleryAddVid(localFile);
                                                    } else {
                                                        galleryAddPic(localFile);
                                                    }
                                                }
                                                galleryAdapter.addDownloadMedia(downloadMedia);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        inList = true;
                                    }
                                }
                                // No download exists for this file, so the item is chosen as in
                                // addNewDownloadView: downloadable when the file is missing, local
                                // when it exists.
                                if (!inList) {
                                    if (!localFile.exists()) {
                                        try {
                                            galleryAdapter.addMedia(new Media(mediaEntity.description, null, finalFileSizeInMB,
                                                    mParentActivity, mediaEntity.url, localFile.getAbsolutePath(), true, mediaEntity.fileType));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (localFile.exists()) {
                                        try {
                                            galleryAdapter.addLocalMedia(new Media(mediaEntity.description, null, mParentActivity,
                                                    mediaEntity.fileType, localFile.getAbsolutePath()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Uploads are loaded once, from the callback of the entry at the
                                // last index. finalEntryIndex also counts entries skipped for
                                // having no valid path. Callbacks for earlier entries may still be
                                // pending when this runs.
                                if (finalEntryIndex == mediaList.size() - 1) // This means all the data has been loaded from dataservice to the adpater
                                {
                                    callForUploads();
                                }

                            }
                        });
                entryIndex++;
            }
            // An empty list starts no callbacks, so the uploads load here.
            if (mediaList.size() == 0) // This is to fill upload items at start
                callForUploads();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the instant-upload flag and count from the arguments. Without arguments, no uploads
     * are loaded.
     */
    private void callForUploads() {
        if (getArguments() != null) {
            getAndFillUploadItems(getArguments().getBoolean(REQUEST_INSTANT_UPLOAD, false),
                    getArguments().getInt(RESPONSE_NO_OF_UPLOADS, 0));
        }
    }

    /**
     * The request asks for camera and storage-write in that order, matching indices 0 and 1. On a
     * grant it builds the grid and runs the resume hooks that onResume skipped while the adapter
     * was null. On a denial it shows a toast and leaves the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CAMERA_WRITE) {
                setView();
                onFetchResume();
                onUploadResume();
            }
        } else {
            Toast.makeText(mParentActivity, "You need enable the permission for External Storage Write and Camera", Toast.LENGTH_LONG).show();
            mParentActivity.onBackPressed();
        }
    }

    /**
     * First pushes the current state of every download in the order's group to the adapter, then
     * listens for later changes. It does nothing until setView has created the adapter.
     */
    private void onFetchResume() {
        if (galleryAdapter != null) {
            fetch.getDownloadsInGroup(Integer.valueOf(getOrderID()), new Func<List<? extends Download>>() {
                @Override
                public void call(@NotNull List<? extends Download> downloads) {
                    for (Download download : downloads) {
                        galleryAdapter.update(download);
                    }
                }
            });
            fetch.addListener(fetchListener);
        }
    }

    /**
     * Both hooks do nothing until permissions are granted and setView has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        onFetchResume();
        onUploadResume();
    }

    /**
     * Pulls upload statuses from the database before it starts listening for upload broadcasts.
     */
    private void onUploadResume() {
        if (galleryAdapter != null) {
            updateUploadItems();
            mParentActivity.registerReceiver(uploadServiceBroadcastReceiver, filter);
        }
    }

    /**
     * Undoes the resume hooks under the same adapter check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (galleryAdapter != null) {
            mParentActivity.unregisterReceiver(uploadServiceBroadcastReceiver);
            fetch.removeListener(fetchListener);
        }
    }

    /**
     * Forwards the request to Fetch; the result comes back through fetchListener.
     */
    @Override
    public void onCancelDownload(int downloadId) {
        fetch.cancel(downloadId);
    }

    @Override
    public void onRetryDownload(int downloadId) {
        fetch.retry(downloadId);
    }

    @Override
    public void onRemoveDownload(int downloadId) {
    }

    /**
     * Queues a Fetch download from the item's URL to its local path, grouped under the order id so
     * onFetchResume and fillMediaList can find it. Once it is queued, the Download is attached to
     * the media and the adapter item at newPosition is refreshed. A null path, or a null or empty
     * URL, only shows a snackbar.
     */
    @Override
    public void onDownload(final int newPosition, final Media media) {
        if (media.getDownloadURL() != null && media.getFilePath() != null
                && !media.getDownloadURL().equals("")) {
            Request request = new Request(media.getDownloadURL(), media.getFilePath());
            request.setGroupId(Integer.parseInt(getOrderID()));
            fetch.enqueue(request, new Func<Download>() {
                @Override
                public void call(Download result) {
                    media.setDownload(result);
                    media.setDownloadID(result.getId());
                    galleryAdapter.updateDownloadMedia(newPosition, media);
                }
            }, new Func<com.tonyodev.fetch2.Error>() {
                @Override
                public void call(com.tonyodev.fetch2.Error result) {
                }
            });
        } else {
            Snackbar.make(galleryLayout, "File not found", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The file is registered with MediaStore first, because the thumbnail lookup that follows
     * finds files there by path.
     */
    @Override
    public void onComplete(int newPosition, Media media) {
        if (media.getFileType() == Media.MEDIA_VIDEO)
            galleryAddVid(new File(media.getDownload().getFile()));
        else
            galleryAddPic(new File(media.getDownload().getFile()));
        getBitmapThumnailFromFile(media.getDownload().getFile(), media.getFileType(), newPosition);
    }

    /**
     * Looks up a thumbnail for a newly added upload by its local path.
     */
    @Override
    public void onUploadItemAdded(int newPosition, Media media) {
        getBitmapThumnailFromFile(media.getFilePath(), media.getFileType(), newPosition);
    }

    /**
     * An upload needs a presigned URL first; startUpload runs from that response.
     */
    @Override
    public void onUpload(int newPosition, Media media) {
        getPreSignedURL(newPosition, media);
    }

    /**
     * An id the upload service is running is stopped there, and its onCancelled broadcast updates
     * the adapter and the database. An id with no running task is cancelled in the adapter and
     * stored as status 2 directly.
     */
    @Override
    public void onCancelUpload(String uploadId) {
        if (UploadService.getTaskList().contains(uploadId)) {
            UploadService.stopUpload(uploadId);
        } else {
            galleryAdapter.cancelUpload(uploadId);
            updateStatusToDatabase(uploadId, 2);
        }
    }

    @Override
    public void onLocalItemAdded(int newPosition, Media media) {
        getBitmapThumnailFromFile(media.getFilePath(), media.getFileType(), newPosition);
    }

    /**
     * The default drawables are loaded once in onCreateView and shared by all items.
     */
    @Override
    public Drawable onDefaultThumbnailRequest(int fileType) {
        return fileType == Media.MEDIA_VIDEO ? defaultVideoThumbnail : defaultImageThumbnail;
    }

    @Override
    public void onMediaComplete(int newPosition, Media media) {
        getBitmapThumnailFromFile(media.getFilePath(), media.getFileType(), newPosition);
    }

    /**
     * A long press on any item offers deletion.
     */
    @Override
    public void onLongItemClick(final int adapterPosition, final Media media) {
        deleteUploadItem(adapterPosition, media);
    }

    /**
     * Asks for confirmation. On yes, the item leaves the grid. Its file is deleted only when it
     * sits directly in the order folder, so files elsewhere on the device are kept, and a media
     * scan follows. A matching upload row is then built and deleted at once through
     * removeUploadEntry.
     */
    private void deleteUploadItem(final int adapterPosition, final Media media) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        galleryAdapter.removeItem(adapterPosition);
                        if (new File(media.getFilePath()).getParent().equals(getOrderDir().getAbsolutePath())) {
                            File file = new File(media.getFilePath());
                            file.delete();
                            updateGallery(file);
                        }
                        UploadMediaEntity deleteItem =
                                new UploadMediaEntity(media.getUploadID(), media.getDescription(),
                                        mediaTag.getTag(), media.getFilePath(), media.getFileType(),
                                        (float) media.getFileSizeInKB(), media.getUploadStatus(),
                                        Long.parseLong(getOrderID()));
                        addRemoveUploadEntry(deleteItem);
                        removeUploadEntry();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(
                mParentActivity);
        builder.setTitle("Delete Upload Media");
        builder.setMessage("Are you sure! you want to delete this Item?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * filePath receives the presigned URL from getPreSignedURL and is the request's target; the
     * local file comes from media. The upload id is the last segment of the key; for example,
     * /a/b/c.jpg gives c.jpg. It is saved with status 0 before sending, so the receiver's
     * callbacks match the row by that id. Any failure while building or starting the request
     * stores -1 in both the adapter and the database.
     */
    private void startUpload(int newPosition, Media media, String filePath, String key) {
        String uploadId = new File(key).getName();
        updateKeyToAdapterAndDatabase(media, uploadId, newPosition);
        try {
            // Whole kilobytes by integer division; for example, 1,572,864 bytes gives 1536. This
            // value picks the compression branch below.
            int fileSizeInKB = (int) (new File(media.getFilePath()).length() / 1024l);
            // Uses PUT with the item's MIME type as Content-Type and keeps the local file after
            // success. The order id, description, tag, destination folder and file type are passed
            // to the upload service with the request.
            BinaryUploadRequest uploadRequest = new BinaryUploadRequest(mParentActivity,
                    uploadId, filePath)
                    .setMethod("PUT")
                    .setNotificationConfig(getNotificationConfig(uploadId, "Uploading " + media.getDescription()
                            + (media.getFileType() == Media.MEDIA_IMAGE ? " Image" : " Video")))
                    .setFileToUpload(media.getFilePath())
                    .addHeader("Content-Type", media.getMimeType())
                    .setAutoDeleteFilesAfterSuccessfulUpload(false)
                    .setMaxRetries(MediaConstants.MEDIA_UPLOAD_MAX_RETRIES)
                    .setOrderId(getOrderID())
                    .setDescriptionForUploadStatus(media.getDescription())
                    .setTags(mediaTag.getTag())
                    .setDestFilePath(destinationPathName)
                    .setFileType(media.getFileType());
            // Images above 1 MB and videos above 20 MB get compressed before upload
            if (media.getFileType() == Media.MEDIA_IMAGE
                    && fileSizeInKB > MediaConstants.MEDIA_IMAGE_MAX_SIZE_WITHOUT_COMPRESSION_KB) {
                // Large images are scaled to fit within 1280 by 1280 at the configured quality and
                // size cap.
                uploadRequest = uploadRequest.doCompression(true)
                        .setImageParametersForCompression(1280, 1280,
                                MediaConstants.MEDIA_IMAGE_COMPRESSED_QUALITY_PERCENT,
                                MediaConstants.MEDIA_IMAGE_MAX_UPLOAD_SIZE_KB);
            } else if (media.getFileType() == Media.MEDIA_VIDEO
                    && fileSizeInKB > MediaConstants.MEDIA_VIDEO_MAX_UPLOAD_SIZE_KB) {
                uploadRequest = uploadRequest.doCompression(true)
                        .setVideoParametersForCompression(MediaConstants.MEDIA_VIDEO_COMPRESSED_WIDTH,
                                MediaConstants.MEDIA_VIDEO_COMPRESSED_HEIGHT,
                                MediaConstants.MEDIA_VIDEO_COMPRESSED_BITRATE_BYTE,
                                MediaConstants.MEDIA_VIDEO_MAX_UPLOAD_SIZE_KB);
            }
            uploadRequest.startUpload();
        } catch (MalformedURLException exc) {
            exc.printStackTrace();
            updateStatusToDatabase(media.getUploadID(), -1);
            galleryAdapter.setUploadStatus(media, -1, newPosition);
        } catch (Exception ex) {
            updateStatusToDatabase(media.getUploadID(), -1);
            galleryAdapter.setUploadStatus(media, -1, newPosition);
            ex.printStackTrace();
        }
    }

    /**
     * Status 0 goes to the adapter and the database together, so a reopened gallery also shows the
     * upload as started. The database call gets the id, the local path and the order.
     */
    private void updateKeyToAdapterAndDatabase(Media media, String uploadId, int newPosition) {
//Change the status to upload started and store the key
        media.setUploadID(uploadId);
        galleryAdapter.setUploadStatus(media, 0, newPosition);
        mDBMediaAction.updateNameStatusUploadMedia(uploadId, 0, media.getFilePath(),
                Long.parseLong(getOrderID()));
    }

    /**
     * Rows are matched by order and upload id. This screen writes the codes -1, 0, 1 and 2.
     */
    private void updateStatusToDatabase(String uploadId, int status) {
        //Store the given upload status
        mDBMediaAction.updateStatusUploadMedia(Long.parseLong(getOrderID()), uploadId, status, null);
    }

    /**
     * Asks the server for a presigned upload target named with the item's file-type string, tagged
     * with this screen's tag or null when there is none. On a 200 with a body, the URL is rebuilt
     * as scheme, "://", host, path, "?", query, and the path also serves as the key. The upload
     * then starts and fireEvent runs. Other codes, failures, a missing login or no connection show
     * errors.
     */
    private void getPreSignedURL(final int newPosition, final Media media) {
        //Post to api and get the presigned url
        ErrorUtils errorUtils = getErrorUtilsWithSnackbar();
        if (AppController.isConnected(mParentActivity)) {
            if (supervisorResponse != null) {
                ArrayList<String> tags = new ArrayList<>();
                tags.add(mediaTag.getTag());
                final PresignedRequestModel requestModel =
                        new PresignedRequestModel("fendezo_order_media."
                                + media.getFileTypeString(), "supervisor", media.getFileTypeString(),
                                mediaTag.getTag() == null ? null : tags);
                String url = "https://api.supervisor-service.example/orders/" + getOrderID() + "/get_presigned_url_post";
                Call<PreSignedModel> preSignedModelCall = ApiClient.getLoginClient().getPresignedURL(
                        "application/json",
                        supervisorResponse.getAuthenticationToken(),
                        supervisorResponse.getPhoneNumber(),
                        url, requestModel);
                preSignedModelCall.enqueue(new Callback<PreSignedModel>() {
                    @Override
                    public void onResponse(Call<PreSignedModel> call, Response<PreSignedModel> response) {
                        if (response.code() == 200) {
                            PreSignedModel preSignedModel = response.body();
                            if (preSignedModel != null) {
                                String url = preSignedModel.preSignedModelObject.scheme
                                        + "://" + preSignedModel.preSignedModelObject.host
                                        + preSignedModel.preSignedModelObject.path
                                        + "?" + preSignedModel.preSignedModelObject.query;
                                String key = preSignedModel.preSignedModelObject.path;
                                startUpload(newPosition, media, url, key);
                                fireEvent();
                            }
                        } else {
                            APIError error = APIErrorUtils.parseError(response);
                            errorUtils.showCustomError(error.getError());
                        }
                    }

                    @Override
                    public void onFailure(Call<PreSignedModel> call, Throwable t) {
                        errorUtils.showGeneralError();
                    }
                });
            } else {
                errorUtils.showGeneralError();
            }
        } else {
            errorUtils.showInternetError();
        }
    }

    /**
     * Reports an upload to the host only when the tag equals the resource entry name of
     * R.string.TEAM_PHOTO. That is the resource's identifier, not its text. Other tags report
     * nothing.
     */
    private void fireEvent() {
        if (mMediaEventListener != null) {
            if (mediaTag.getTag() != null) {
                if (mediaTag.getTag().equals(getResources().getResourceEntryName(R.string.TEAM_PHOTO)))
                    mMediaEventListener.onEventMediaUpload(getString(R.string.event_team_photo), Long.parseLong(mOrderId));
            }
        }
    }

    /**
     * The MediaStore queries run on a new thread, and the result is posted to the UI thread for
     * the adapter. mParentActivity is read once into a local, so a detach after the check cannot
     * null it before use. A null thumbnail is still passed on. When the fragment is detached, the
     * result is dropped.
     */
    private void getBitmapThumnailFromFile(final String imageFilePath, final int fileType, final int newPosition) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumbnail;
                if (fileType == Media.MEDIA_IMAGE)
                    thumbnail = getBitmapThumnailFromImageFile(imageFilePath);
                else
                    thumbnail = getBitmapThumbnailFromVideoFile(imageFilePath);
                final Activity parentActivity = mParentActivity;
                if (parentActivity != null) {
                    parentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            galleryAdapter.updateThumbnail(newPosition, thumbnail);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * For request code 434 with RESULT_OK, stored uploads load in instant mode with a count of 0.
     * fillUploadItems treats that as instant for every row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 434 && resultCode == Activity.RESULT_OK) {
            getAndFillUploadItems(true, 0);
            if (data.getBooleanExtra(RESPONSE_ALREADY_ADDED, false)) {
                Toast.makeText(mParentActivity, "Item already added", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queued deletions of upload rows run on a worker thread, so the database work stays off the
     * main thread during teardown.
     */
    @Override
    public void onDestroy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeUploadEntry();
            }
        }).start();
        super.onDestroy();
    }

    /**
     * Deletes every queued row in one call. The set is cleared only when the call reports deleted
     * rows, so when none are deleted the entries stay queued for the next call.
     */
    private void removeUploadEntry() {
        mDBMediaAction.deleteUploadMedia(removeUploadItemList,
                new DBMediaAction.OnDataUpdatedListener() {
                    @Override
                    public void onDataUpdated(int rowsDeleted) {
                        if (rowsDeleted > 0)
                            removeUploadItemList.clear();
                    }
                });
    }

    /**
     * Sets a message, icon and colour for each status and clears the notification when any of its
     * actions is tapped. The progress state gets a cancel action, built from the upload id, only
     * when uploads are cancellable.
     */
    protected UploadNotificationConfig getNotificationConfig(final String uploadId, String title) {
        UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
        notificationConfig.setTitleForAllStatuses(title)
                .setRingToneEnabled(false)
                .setClearOnActionForAllStatuses(true);

        notificationConfig.getProgress().message = getString(R.string.uploading);
        notificationConfig.getProgress().iconResourceID = R.drawable.ic_upload;
        notificationConfig.getProgress().iconColorResourceID = Color.BLUE;

        if (mediaUploadCancellable)
            notificationConfig.getProgress().actions.add(new UploadNotificationAction(
                    R.drawable.ic_cancelled,
                    getString(R.string.cancel_upload),
                    NotificationActions.getCancelUploadAction(
                            mParentActivity,
                            1,
                            uploadId
                    )
            ));

        notificationConfig.getCompleted().message = getString(R.string.upload_success);
        notificationConfig.getCompleted().iconResourceID = R.drawable.ic_upload_success;
        notificationConfig.getCompleted().iconColorResourceID = Color.GREEN;

        notificationConfig.getError().message = getString(R.string.upload_error);
        notificationConfig.getError().iconResourceID = R.drawable.ic_upload_error;
        notificationConfig.getError().iconColorResourceID = Color.RED;

        notificationConfig.getCancelled().message = getString(R.string.upload_cancelled);
        notificationConfig.getCancelled().iconResourceID = R.drawable.ic_cancelled;
        notificationConfig.getCancelled().iconColorResourceID = Color.YELLOW;

        return notificationConfig;
    }

    /**
     * Snackbars are skipped unless the fragment is at least RESUMED, so calls that arrive after a
     * pause don't touch a hidden layout.
     */
    @Override
    public void showSnackBar(final String message, final int duration) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Snackbar.make(galleryLayout, message, duration).show();
        }
    }

    @Override
    public void showSnackBar(final int resourceId, final int duration) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Snackbar.make(galleryLayout, getString(resourceId), duration).show();
        }
    }

    /**
     * Used for upload errors, which keep the helper's default snackbar duration.
     */
    private ErrorUtils getErrorUtilsWithSnackbar() {
        return getErrorUtils(true);
    }

    /**
     * When the grid is empty, the error snackbar lasts LENGTH_LONG. This needs the adapter to
     * exist.
     */
    private ErrorUtils getErrorUtils() {
        int count = galleryAdapter.getItemCount();
        ErrorUtils errorUtils = getErrorUtils(true);
        if (count < 1)
            errorUtils.setSnackBarDuration(Snackbar.LENGTH_LONG);
        return errorUtils;
    }

    /**
     * The helper receives the error view, the views it toggles, and this fragment as the
     * ErrorListener for snackbars.
     */
    private ErrorUtils getErrorUtils(boolean manageError) {
        return AppController.getErrorUtils(manageError, errorView, mainViewList, this);
    }

    /**
     * The host activity implements this. onAttach enforces it, and fireEvent is its only caller
     * here.
     */
    public interface MediaEventListener {
        void onEventMediaUpload(String event_name, long orderId);
    }
}
