package net.fenrezo.android.media.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.FileUris;
import net.fenrezo.android.core.file.StorageLocation;

import java.io.File;

/**
 * Records one video with the system camera into a cache file and returns its path as
 * ARG_VIDEO_PATH.
 */
public class XLVideoRecordEnterActivity extends Activity {

    public static final String ARG_VIDEO_PATH = "ARG_VIDEO_PATH";
    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_VIDEO_PATH = "STATE_VIDEO_PATH";
    private File videoFile;

    public static void launchForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), XLVideoRecordEnterActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_VIDEO_PATH) != null) {
            videoFile = new File(savedInstanceState.getString(STATE_VIDEO_PATH));
            return;
        }
        videoFile = new File(FileHelper.getStoragePath(StorageLocation.Cache, "videos", System.currentTimeMillis() + ".mp4"));
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri uri = FileUris.toUri(videoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO_PATH, videoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && videoFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(ARG_VIDEO_PATH, videoFile.getAbsolutePath()));
        }
        finish();
    }
}
