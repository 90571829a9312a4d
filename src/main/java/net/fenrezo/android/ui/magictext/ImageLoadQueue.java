/*
 * Extends LoadQueue to load images through ImageLoader, using each listener as the task payload,
 * and merges repeat requests. A type 1 request for a URL whose task is still waiting parks its
 * listener in pendingCallbacks instead of replacing the queued one. deliver must be called once
 * per started load: it frees the slot through onFinished, which may start further tasks, then
 * notifies the parked listeners.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;

public class ImageLoadQueue extends LoadQueue<ImageLoadListener> {

    private Context context;

    //图片映射，key是原url，value是ImageLoadListener列表
    //作用是url对同一图片，其对应加载任务不能同时执行，加到Callbacks中
    private HashMap<String, List<ImageLoadListener>> pendingCallbacks;

    public ImageLoadQueue(Context context, int capacity) {
        super(capacity);
        this.context = context;
    }

    /**
     * Creates the map lazily; listeners for one URL accumulate in call order.
     */
    void addCallback(String url, ImageLoadListener callback) {
        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<String, List<ImageLoadListener>>(2);
        }
        List<ImageLoadListener> callbacks;
        if (!pendingCallbacks.containsKey(url)) {
            callbacks = new ArrayList<>(2);
            pendingCallbacks.put(url, callbacks);
        }
        pendingCallbacks.get(url).add(callback);
    }

    /**
     * Removing the key first moves a repeated key to its new place instead of listing it twice;
     * position 0 makes it next in line.
     */
    void enqueueKey(int position, String key) {
        pendingKeys.remove(key);
        if (position == 0) {
            pendingKeys.addFirst(key);
        } else {
            pendingKeys.addLast(key);
        }
    }

    public synchronized void addTask(String url, int type, int position, ImageLoadListener callback) {
        final String key = buildKey(type, url);
        if (type == 1) {
            final String measureTaskKey = buildKey(0, url);
            if (pendingKeys.remove(measureTaskKey)) {
                //框加载执行其他加载时去除之前的框task，只要加载图片
                cache.remove(measureTaskKey);
            }
            // cache holds only tasks not yet polled, so merging happens only while an equal task
            // is still waiting; once that task has started, the new request is queued again.
            if (cache.containsKey(key)) {
                addCallback(url, callback);
            } else {
                enqueueKey(position, key);
                cache.put(key, callback);
            }
        } else {
            // A type 0 request yields to a waiting type 1 request for the same URL; otherwise its
            // listener replaces any waiting type 0 listener for that URL.
            String otherType = buildKey(1, url);
            //如果存在对应的加载task，则只做加载
            if (pendingKeys.contains(otherType)) {
                return;
            }
            enqueueKey(position,key);
            cache.put(key, callback);
        }
    }

    @Override
    public void loadItem(String url, ImageLoadListener callback) {
        loadImage(url, callback);
    }

    @Override
    public void addToQueue(String url, int type, int position, ImageLoadListener callInfo) {
        addTask(url, type, position, callInfo);
    }

    public void loadImage(String url, ImageLoadListener callback) {
        ImageLoader.load(context, url, callback);
    }

    //完成任务之后处理同一url的其他等待callback
    public void deliver(String url, Drawable drawable, Bitmap bitmap) {
        super.onFinished(url);
        if (pendingCallbacks != null && pendingCallbacks.containsKey(url)) {
            //获取所有绑定了url为key的等待callback
            List<ImageLoadListener> callbacks = pendingCallbacks.get(url);
            //清除等待url的callback
            pendingCallbacks.remove(url);
            for (int i = 0; i < callbacks.size(); i++) {
                // A null drawable with a null bitmap is reported through onLoadStart, the path the
                // listeners use to show failure; each listener is then also passed to loadImage.
                if (drawable == null && bitmap == null) {
                    callbacks.get(i).onLoadStart();
                } else {
                    callbacks.get(i).onLoadComplete(drawable, bitmap);
                }
                loadImage(url, callbacks.get(i));
            }
        }

    }

    @Override
    public void release() {
        super.release();
        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
            pendingCallbacks = null;
        }
    }

}
