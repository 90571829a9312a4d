/*
 * Wraps an ArrayList in Collections.synchronizedList and holds its lock across each check-and-act,
 * so a size test and the removal or read that follows cannot interleave with other threads. Items
 * are appended at the end and read or removed from the front.
 */
package net.fenrezo.android.common.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 线程安全的列表
 */

public class SynchronizedBoundedList<T> {

    private int capacity;
    private List<T> items;

    public SynchronizedBoundedList(int maxSize) {
        this.capacity = maxSize;
        items = Collections.synchronizedList(new ArrayList<T>(capacity));
    }

    public void add(T item) {
        synchronized (items) {
            if (items.size() >= capacity) {
                items.remove(capacity - 1);
            }
            items.add(item);
        }
    }

    public void removeFirst() {
        synchronized (items) {
            if (items.size() > 0) {
                items.remove(0);
            }
        }
    }

    /**
     * Returns null when the list is empty, so a stored null looks the same as no item.
     */
    public T peekFirst() {
        synchronized (items) {
            if (items.size() > 0) {
                return items.get(0);
            } else {
                return null;
            }
        }
    }

    public int size() {
        synchronized (items) {
            return items.size();
        }
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
    }
}
