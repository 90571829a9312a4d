/*
 * Finds, once per source path, the first video track and the first audio track of a media file
 * using MediaExtractor, and caches the answer in a TrackInfo that callers then read directly. The
 * video track's MediaFormat is kept with it.
 */
package net.fenrezo.android.common.compress.info;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * A video file to transcode: its video track (decoded) and its audio track (copied as is).
 */
public class VideoSourceInfo {
    private final String sourcePath;
    /**
     * Null until the first getTrackInfo call; after that it holds the cached result, even when
     * reading the file failed.
     */
    private TrackInfo trackInfo;

    public VideoSourceInfo(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Read from the file on first use; a track the file lacks (or an unreadable file) has index -1.
     */
    public TrackInfo getTrackInfo() {
        if (trackInfo == null) {
            TrackInfo info = new TrackInfo();
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(sourcePath);
                // Only the first track of each kind is taken: for tracks audio, video, audio the
                // result is inputTrack 1 and outputTrack 0.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime == null) {
                        continue;
                    }
                    if (mime.startsWith("video/") && info.inputTrack < 0) {
                        info.inputTrack = i;
                        info.format = format;
                    } else if (mime.startsWith("audio/") && info.outputTrack < 0) {
                        info.outputTrack = i;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs in every case, so the extractor's native resources do not outlive the scan.
                extractor.release();
            }
            trackInfo = info;
        }
        return trackInfo;
    }

    public static class TrackInfo {
        public MediaFormat format;
        public int inputTrack = -1;
        public int outputTrack = -1;
    }
}
