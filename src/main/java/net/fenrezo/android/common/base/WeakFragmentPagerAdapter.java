package net.fenrezo.android.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Implementation of {@link android.support.v4.app.FragmentPagerAdapter}
 * that uses a {@link WeakReference} to cache the {@link android.support.v4.app.Fragment} instantiated.
 * <p>
 * <p>Subclasses only need to implement {@link #createFragment(int)}
 * and compute the requested Fragment for the provided position.</p>
 */
@Deprecated
public abstract class WeakFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    /**
     * Created on first lookup, sized to getCount(), or 6 when the count is zero or less.
     */
    private SparseArray<WeakReference<T>> fragmentCache;

    /**
     * @param fm The FragmentManager the fragments will be added to.
     * @see android.support.v4.app.FragmentPagerAdapter
     */
    public WeakFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Final so every request goes through the cache. Subclasses implement createFragment instead.
     */
    @Override
    public final T getItem(int position) {
        return getOrCreateFragment(position);
    }

    /**
     * Return the fragment if it is cached, otherwise will return {@code null}.
     *
     */
    public T getCachedFragment(int position) {
        // Null before the first lookup, or once the fragment has been garbage collected.
        return fragmentCache != null && fragmentCache.get(position) != null ? fragmentCache.get(position).get() : null;
    }

    private T getOrCreateFragment(int position) {
        if (fragmentCache == null) {
            int size = getCount();
            fragmentCache = new SparseArray<>(size > 0 ? size : 6);
        }
        Fragment fragment;

        // A cleared reference counts as missing, and a new fragment replaces it.
        if (fragmentCache.get(position) != null && fragmentCache.get(position).get() != null) {
            fragment = fragmentCache.get(position).get();
        } else {
            fragment = createFragment(position);
            fragmentCache.put(position, new WeakReference<>((T) fragment));
        }
        return (T) fragment;
    }

    protected abstract T createFragment(int position);

    public SparseArray<WeakReference<T>> getFragmentCache() {
        // Null until the first lookup.
        return fragmentCache;
    }
}
