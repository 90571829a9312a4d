/*
 * Caches video durations in ms by URL and delivers each one to a callback tied to a view. A cache
 * hit answers at once. A miss reads the duration metadata with MediaMetadataRetriever in an
 * XLTask, stores the result, and calls back only if the view's tag still equals that URL.
 */
package net.fenrezo.android.media.cache;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.media.R;

public class VideoDurationCache {

    private static VideoDurationCache INSTANCE = new VideoDurationCache();

    private HashMap<String, Long> durationCache = new HashMap<>();

    public static VideoDurationCache getInstance() {
        return INSTANCE;
    }

    public void loadDuration(final String url, final View view, final DurationCallback callback) {
        // A hit also rewrites the view's tag, so a pending load for an earlier URL on this view
        // will not call back.
        if (durationCache.containsKey(url)) {
            view.setTag(R.id.xl_video_duration_tag, url);
            callback.onDurationLoaded(durationCache.get(url));
            return;
        }
        new XLTask<Long>() {
            @Override
            protected Long doInBackground() throws Throwable {
                return extractDuration();
            }

            @Override
            protected void onPostExecute(Long aLong) {
                onDurationResult(aLong);
            }

            @Override
            protected void onPreExecute() {
                view.setTag(R.id.xl_video_duration_tag, url);
                super.onPreExecute();
            }

            protected Long extractDuration() throws Throwable {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(url);
                    return NumberUtils.parseLongSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    // The retriever is released even when setDataSource throws.
                    retriever.release();
                }
            }

            protected void onDurationResult(Long duration) {
                // The value is stored before the tag check, so it is cached even when no callback
                // is made. Two misses for one URL each run an extraction, and the later result
                // overwrites the earlier one.
                durationCache.put(url, duration);
                Object tagObj = view.getTag(R.id.xl_video_duration_tag);
                if (tagObj != null) {
                    String tag = (String) tagObj;
                    //检查是否需要回调，防止view被回收导致的错位
                    if (TextUtils.equals(tag, url)) {
                        callback.onDurationLoaded(duration);
                    }
                }
            }
        }.execute();
    }


    public interface DurationCallback {
        void onDurationLoaded(long duration);
    }
}
