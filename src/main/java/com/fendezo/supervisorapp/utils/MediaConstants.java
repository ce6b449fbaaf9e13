/*
 * Fixed settings for the media system: the int code for each media type, image compression bounds
 * and quality, upload size caps in kilobytes, upload and download concurrency, the retry count,
 * cache expiry in days, and video encoding settings.
 */
package com.fendezo.supervisorapp.utils;

/**
 * This class defines all the constants that are required for the media system
 */
@SuppressWarnings({"CanBeFinal"})
public class MediaConstants {

    //-----------/
    // General /
    //---------/
    public static final int MEDIA_IMAGE = 0;
    // MEDIA_IMAGE and MEDIA_VIDEO are type codes and must stay distinct from each other.
    public static final int MEDIA_VIDEO = 1;

    //---------/
    // Images /
    //-------/
    //----------------/
    // Compression /
    //--------------/
    public static final int MEDIA_IMAGE_MAX_SIZE_WITHOUT_COMPRESSION_KB = 1024;
    public static final float MEDIA_IMAGE_COMPRESSED_WIDTH = 1280.0f;
    public static final float MEDIA_IMAGE_COMPRESSED_HEIGHT = 1280.0f;
    // This is a percentage, so valid values run from 0 to 100.
    public static final int MEDIA_IMAGE_COMPRESSED_QUALITY_PERCENT = 85;

    //-------------/
    // Constraints /
    //-----------/
    public static final int MEDIA_IMAGE_MAX_UPLOAD_SIZE_KB = 3072;


    //-----------------/
    // Configuration /
    //---------------/
    public static final int MEDIA_UPLOAD_CONCURRENT_LIMIT = 1;
    public static final int MEDIA_UPLOAD_MAX_RETRIES = 2;
    public static final int MEDIA_DOWNLOAD_CONCURRENT_LIMIT = 2;
    public static final int MEDIA_DB_EXPIRE_IN_DAYS = 15;

    //---------/
    // Videos /
    //-------/
    //------------------/
    // Configuration /
    //----------------/
    public static final int MEDIA_VIDEO_COMPRESSED_WIDTH = 0;
    public static final int MEDIA_VIDEO_COMPRESSED_HEIGHT = 0;
    // 1536 * 1024 evaluates to 1,572,864, which fits easily in an int.
    public static final int MEDIA_VIDEO_COMPRESSED_BITRATE_BYTE = 1536 * 1024;

    //----------/
    // Checks /
    //--------/
    public static final int MEDIA_VIDEO_MAX_UPLOAD_SIZE_KB = 20480;
}
