package net.fenrezo.android.common.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link TagFragmentPagerAdapter} over a list of data items, one page per item. Pages come from
 * {@link #createFragment(int, Object)} and their titles from {@link #getItemTitle(int, Object)}.
 * Changes to the list notify the pager unless {@link #setNotifyOnChange(boolean)} turned that off.
 */
public abstract class BaseFragmentPagerAdapter<D, T extends Fragment> extends TagFragmentPagerAdapter<T> {
    private final List<D> items;
    private boolean notifyOnChange = true;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        this(fm, null);
    }

    public BaseFragmentPagerAdapter(FragmentManager fm, List<D> items) {
        super(fm);
        this.items = items != null ? items : new ArrayList<D>();
    }

    @NonNull
    public abstract T createFragment(int position, D item);

    public CharSequence getItemTitle(int position, D item) {
        return null;
    }

    @NonNull
    @Override
    protected final T getItem(int position) {
        return createFragment(position, items.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItemTitle(position, items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
        this.notifyOnChange = notifyOnChange;
    }

    public void addItem(D item) {
        items.add(item);
        notifyIfNeeded();
    }

    public void addAll(List<D> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyIfNeeded();
    }

    /**
     * Drops the data and every page; the pager removes the attached pages on its next update.
     */
    public void clear() {
        items.clear();
        removeAllFragments();
    }

    /**
     * Drops the item at this position. The pages are made again, since each page's tag is bound to
     * its position.
     */
    public void removeItem(int position) {
        items.remove(position);
        removeAllFragments();
    }

    @Nullable
    public T getCurrentFragment() {
        return getPrimaryItem();
    }

    @NonNull
    public SparseArray<T> getFragments() {
        return getAllFragments();
    }

    private void notifyIfNeeded() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }
}
