/*
 * Holds shared constants: an error code, a request code and two string keys, one for a video path.
 */
package net.fenrezo.android.media;

public class MediaConstants {
    public final static int ERROR_CODE = -3301;

    public final static String VIDEO_PATH_ARG = "ARG_VIDEO_PATH";

    public static final int REQUEST_CODE = 39000;
    public static final String USE_SYSTEM_RECORD_KEY = "KEY_USE_SYSTEM_VIDEO_RECORD";

}
