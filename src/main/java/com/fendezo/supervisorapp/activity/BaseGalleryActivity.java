package com.fendezo.supervisorapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.utils.MediaConstants;

import java.io.File;

/**
 * Base of the screens that bring photos and videos into an order's gallery. It keeps them in the
 * order's media directory that GalleryFragment reads, and answers with the keys GalleryFragment
 * reads.
 */
public abstract class BaseGalleryActivity extends AppCompatActivity {
    //Number of uploads to be added to the gallery
    public static final String RESPONSE_NO_OF_UPLOADS = "number_of_uploads";
    //Response if the upload just requested is already a part of the gallery
    public static final String RESPONSE_ALREADY_ADDED = "already_added";
    /**
     * Longest side, in pixels, of an image thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 1024;

    /**
     * External storage, the app folder, then the order id, as in GalleryFragment. The directory is
     * made if missing.
     */
    protected File getOrderMediaDirectory(String orderId) {
        File extFendezoOrderMediaDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.fendezo_folder_name_external_dir) + File.separator + orderId);
        extFendezoOrderMediaDir.mkdirs();
        return extFendezoOrderMediaDir;
    }

    /**
     * fileType 0 is an image, decoded at a power-of-two scale, and 1 a video, whose frame thumbnail
     * is made. Null when the file cannot be decoded.
     */
    protected Bitmap getBitmapThumbnail(String filePath, int fileType) {
        if (fileType == MediaConstants.MEDIA_VIDEO) {
            return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Adds a new file to the media store. GalleryFragment finds thumbnails there by file path.
     */
    protected void updateGallery(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
    }
}
