/*
 * Shows one fragment at a time in a container view, chosen by key. getOrCreate finds or builds the
 * fragment for a key through the subclass's createFragment and caches it. switchTo attaches or
 * adds that fragment and detaches the current one in a single transaction, so detached fragments
 * keep their state in the FragmentManager.
 */
package net.fenrezo.android.ui.tools;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.WeakHashMap;

public abstract class FragmentSwitcher<K, T extends Fragment> {

    public static final String TAG_CURRENT_KEY = "tag_curkey";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final WeakHashMap<K, T> fragmentCache;

    private K currentKey;
    private T currentFragment;

    public FragmentSwitcher(FragmentManager fragmentManager, @IdRes int containerId, int maxCount) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        // maxCount is only the map's initial capacity with load factor 1.0; it does not limit how
        // many fragments are cached, and an entry drops once its key is no longer strongly
        // reachable.
        this.fragmentCache = new WeakHashMap<>(maxCount, 1.0f);
    }

    private String buildTag(K key) {
        // containerId 7 and key "home" give "android:fmswitcher:7:home", so one manager can serve
        // several containers without tag clashes.
        return ("android:fmswitcher:" + this.containerId + ":" + key);
    }

    public T getOrCreate(K key) {
        T fragment = fragmentCache.get(key);
        if (fragment == null) {
            fragment = (T) fragmentManager.findFragmentByTag(buildTag(key));
            if (fragment != null) {
                // 曾经被add过,但是activity因内存不足被杀
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            fragment = createFragment(key);
            fragmentCache.put(key, fragment);
        }
        return fragment;
    }

    public void switchTo(K key) {
        T fragment = getOrCreate(key);
        if (fragment == currentFragment) {
            return;
        }
        // Runs queued transactions first, including the remove above, so isDetached and the add
        // see the current state.
        fragmentManager.executePendingTransactions();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(containerId, fragment, buildTag(key));
        }
        if (currentFragment != null) {
            transaction.detach(currentFragment);
        }
        transaction.commit();
        // Updated right after commit, although the commit itself is applied asynchronously.
        currentKey = key;
        currentFragment = fragment;
    }

    protected abstract T createFragment(K key);

    public T getCurrentFragment() {
        return currentFragment;
    }

    public String getCurrentClassName() {
        return (currentFragment == null ? "UNKNOW" : currentFragment.getClass()
                .getName());
    }

    public K getCurrentKey() {
        return currentKey;
    }
}
