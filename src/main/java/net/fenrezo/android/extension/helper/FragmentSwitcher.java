/*
 * Shows one fragment at a time in a container, creating fragments lazily through the abstract
 * create(index) and caching them weakly by index. switchTo gets the target, attaches it if an
 * earlier switch detached it or adds it otherwise, and detaches the current fragment in the same
 * transaction. It then records the new index and fragment. Switching to the fragment already shown
 * does nothing.
 */
package net.fenrezo.android.extension.helper;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.tools.CollectionUtils2;

public abstract class FragmentSwitcher<T extends Fragment> {

    private int currentIndex;
    private T current;
    /**
     * Weak references let unused fragments be collected; getOrCreate then builds a fresh one for
     * that index.
     */
    private SparseArray<WeakReference<T>> cache;

    private FragmentManager manager;
    private int containerId;

    public FragmentSwitcher(FragmentManager manager, @IdRes int containerId, int size) {
        this.manager = manager;
        this.containerId = containerId;
        // size is only the initial capacity; indexes beyond it still work.
        this.cache = new SparseArray<>(size);
    }

    public T getOrCreate(int index) {
        T fragment;
        // Covers both a missing entry and one whose fragment has been collected.
        if (CollectionUtils2.isRefAvailable(cache.get(index))) {
            fragment = (cache.get(index))
                    .get();
        } else {
            fragment = create(index);
            cache.put(index, new WeakReference<>(fragment));
        }

        return fragment;
    }

    protected abstract T create(int index);

    public void switchTo(int index) {
        T target = getOrCreate(index);
        // Identity comparison; a recreated fragment for the same index counts as a different
        // target.
        if (target == current) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment detached by an earlier switch is re-attached; any other target is added to
        // containerId.
        if (target.isDetached()) {
            transaction = transaction.attach(target);
        } else {
            transaction = transaction.add(containerId, target);
        }

        // On the first switch there is nothing to detach, so the add or attach commits alone.
        if (current == null) {
            transaction.commit();
        } else {
            transaction.detach(current)
                    .commit();
        }

        // 更新状态
        currentIndex = index;
        // State changes only after the commit call; the early return above leaves currentIndex
        // untouched.
        current = target;
    }

    public T getCurrent() {
        return current;
    }

    public String getCurrentName() {
        // Returns the fragment's class name, or "UNKNOW" before the first switch.
        return current == null ? "UNKNOW" : current.getClass()
                .getName();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


}
