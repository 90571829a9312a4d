/*
 * A lazily created singleton that owns one MediaPlayerWrapper and forwards calls to it. Methods
 * that load a source or set a callback create the wrapper on first use. start, stop and pause do
 * nothing until a wrapper exists.
 */
package net.fenrezo.android.common.audio;

import android.media.MediaPlayer;

public class PlayerManager {

    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a partly built
     * instance.
     */
    private volatile static PlayerManager instance;

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }

        return instance;

    }

    protected MediaPlayerWrapper wrapper = null;

    /**
     * The wrapper builds a Handler on the creating thread, so a first call here must come from a
     * thread that has a Looper.
     */
    public void playUrl(String fullUrl) {
        if (wrapper == null) {
            wrapper = new MediaPlayerWrapper();
        }
        wrapper.prepareUrlAsync(fullUrl);
    }

    /**
     * The progress listener is attached only when this call creates the wrapper; an existing
     * wrapper keeps whatever listener it already had.
     */
    public void prepareWithProgress(String fullFilePath, MediaPlayerWrapper.ProgressListener progressListener) {
        if (wrapper == null) {
            wrapper = new MediaPlayerWrapper();
            wrapper.setProgressListener(progressListener);
        }
        wrapper.prepare(fullFilePath);
    }


    /**
     * A different callback that is being replaced receives onPreparing first; setting the same
     * callback again sends nothing.
     */
    public void setListener(MediaPlayerWrapper.PlayerCallback listener) {
        if (wrapper == null) {
            wrapper = new MediaPlayerWrapper();
        }
        MediaPlayerWrapper.PlayerCallback managerTemp = wrapper.getManager();
        if (null != managerTemp && managerTemp != listener) {
            managerTemp.onPreparing();
        }
        wrapper.setManager(listener);
    }

    public MediaPlayerWrapper getWrapper() {
        return wrapper;
    }

    public void prepare(String fullFilePath) {
        if (wrapper == null) {
            wrapper = new MediaPlayerWrapper();
        }
        wrapper.prepare(fullFilePath);
    }

    public MediaPlayer getMediaPlayer() {
        return getWrapper() == null ? null : getWrapper().getPlayer();
    }

    public void start() {
        if (wrapper != null) {
            wrapper.start();
        }
    }

    public void stop() {
        if (wrapper != null) {
            wrapper.stop();
        }
    }

    public void pause() {
        if (wrapper != null) {
            wrapper.pause();
        }
    }


    /**
     * Drops the singleton without stopping or releasing its wrapper. The next getInstance builds a
     * new manager with no wrapper.
     */
    public void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
