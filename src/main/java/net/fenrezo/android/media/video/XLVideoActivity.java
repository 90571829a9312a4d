package net.fenrezo.android.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video full screen. The player is a plain renderer: the platform VideoView with its
 * media controller.
 */
public class XLVideoActivity extends Activity {

    public static final String EXTRA_URL = "PARAM_VIDEO_URL";
    public static final String EXTRA_AUTO_PLAY = "PARAM_AUTO_PLAY";

    public static Starter with(Context context) {
        return new Starter(context);
    }

    public static Starter from(Context context) {
        return new Starter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            if (getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, true)) {
                videoView.start();
            }
        }
    }

    public static class Starter {
        private final Context context;
        private boolean autoPlay = true;

        Starter(Context context) {
            this.context = context;
        }

        public Starter setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public void play(String url) {
            Intent intent = new Intent(context, XLVideoActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
