/*
 * Runs keyed tasks with at most capacity of them in flight. addToQueue orders keys in pendingKeys
 * and stores payloads in cache; drain polls keys from the front while slots remain and hands each
 * URL and payload to loadItem. Subclasses must call onFinished once per started task, because that
 * frees the slot and drains again. Each key combines a type with the URL, and a type 1 task
 * supersedes a waiting type 0 task for the same URL.
 */
package net.fenrezo.android.ui.magictext;

import android.util.Pair;

import java.util.LinkedList;

public abstract class LoadQueue<T> {
    //队列中出列且没完成的task数
    private int activeCount = 0;
    private boolean running;
    private int capacity;                                                                       //可同时进行的task数
    protected LinkedList<String> pendingKeys;                                                   //队列关键字顺序
    protected android.support.v4.util.ArrayMap<String, T> cache = new android.support.v4.util.ArrayMap<>();

    public LoadQueue(int capacity) {
        this.pendingKeys = new LinkedList<>();
        this.capacity = capacity;
        this.running = false;
    }

    public void start() {
        running = true;
        drain();
    }

    public void stop() {
        running = false;
    }

    public void release() {
        stop();
        pendingKeys.clear();
        cache.clear();
        pendingKeys = null;
        cache = null;
    }

    //回收一个执行任务
    public void onFinished(String url) {
        activeCount--;
        if (running) {
            drain();
        }
    }

    //队列由url和type共同合成
    public String buildKey(int type, String url) {
        // For example, type 1 and "a.png" give "1_a.png".
        return String.format("%d_%s", type, url);
    }

    public String stripKeyPrefix(String key) {
        // Drops the two-character prefix, turning "1_a.png" back into "a.png"; this relies on
        // single-digit types.
        return key.substring(2);
    }

    //队列入口
    public void enqueue(String url, int type, int position, T payload) {
        running = true;
        addToQueue(url, type, position, payload);
        drain();
    }

    public synchronized void addToQueue(String url, int type, int position, T payload) {
        String key = buildKey(type, url);
        // Removing any earlier copy moves a repeat request to its new position.
        pendingKeys.remove(key);

        //正常加载
        if (type == 1) {
            String otherType = buildKey(0, url);
            if (pendingKeys.remove(otherType)) {
                //框加载执行其他加载时去除之前的框task，只要加载图片
                cache.remove(otherType);
            }
            cache.put(key, payload);
        } else {//框加载
            String otherType = buildKey(1, url);
            //如果存在对应的加载task，则只做加载
            if (pendingKeys.contains(otherType)) {
                return;
            }
            cache.put(key, payload);
        }

        //位置，0表示下个立即加载，其他表示加到尾部
        if (position == 0) {
            pendingKeys.addFirst(key);
        } else {
            pendingKeys.addLast(key);
        }
    }

    //获取下个task对象
    private synchronized Pair<String, T> pollNext() {
        if (cache.size() == 0) {
            return null;
        }
        //从队列中获取下个task的key
        String key = pendingKeys.removeFirst();
        //获取task对象
        T payload = cache.remove(key);
        if (payload != null) {
            //计数
            activeCount++;
            // Only tasks that still have a payload take a slot; a key whose payload is gone is
            // discarded.
            return Pair.create(stripKeyPrefix(key), payload);
        }
        return null;
    }

    //进入队列，执行task
    private void drain() {
        if (!running) {
            return;
        }

        // With capacity 3 and one active task, this pass polls at most two keys.
        int avaliableCount = capacity - activeCount;
        if (avaliableCount > 0) {
            Pair<String, T> next;
            for (int i = 0; i < avaliableCount; i++) {
                // 还在队列中的时候，被清空了
                if (!running)
                    return;

                next = pollNext();
                if (next != null) {
                    //执行的url
                    loadItem(next.first, next.second);
                }
            }
        }
    }

    public abstract void loadItem(String url, T callInfo);
}
