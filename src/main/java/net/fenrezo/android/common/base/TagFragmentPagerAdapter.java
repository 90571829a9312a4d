/*
 * Drives a ViewPager whose pages are fragments kept in the FragmentManager under tags built from
 * the container id and a per-adapter item id. The pager calls startUpdate, then instantiateItem,
 * destroyItem and setPrimaryItem, then finishUpdate. The middle calls queue attach, add, detach or
 * remove on one shared transaction, which finishUpdate commits. fragmentTags maps positions to
 * tags, detachedTags holds the tags of detached fragments, and pendingRemoveTags holds tags marked
 * for real removal. A marked fragment is removed at once if it is already detached; otherwise it
 * is removed when the pager destroys it after getItemPosition reports POSITION_NONE.
 */
package net.fenrezo.android.common.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenrezo.android.common.tools.CollectionUtils2;

/**
 * A {@link android.support.v4.view.PagerAdapter} that
 * represents each page as a {@link android.support.v4.app.Fragment} that is
 * kept in the fragment manager under a tag while the page is detached.
 * <p/>
 * <p>When using this adapter the host ViewPager must have a
 * valid ID set.</p>
 * <p/>
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.
 * <p/>
 * 记录每个位置的Fragment的Tag,对于需要移除的Fragment,在其被detach之后从FragmentManager中真正移除
 */
public abstract class TagFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {
    private static final String LOG_TAG = "xlb-fragpager-adapter";
    private static final boolean DEBUG = false;
    /**
     * Starts at a random value from 1 to 1000, so the first adapter gets an id from 2 to 1001.
     * Each new adapter takes the next value, which lands in the high 32 bits of its item ids.
     */
    private static final AtomicInteger sIdGenerator = new AtomicInteger((int) (Math.random() * 1000) + 1);

    private final FragmentManager fragmentManager;
    /**
     * Maps each position to the tag of the fragment this adapter added there and has not yet
     * removed; saveState saves these tags.
     */
    private final SparseArray<String> fragmentTags;
    /**
     * Tags of fragments detached by destroyItem and not attached again; only these can be removed
     * immediately by removeDetachedFragments.
     */
    private final Set<String> detachedTags;
    private final Set<String> pendingRemoveTags; // 等待移除的Fragment的Tag

    private boolean notifyOnChange = true;
    /**
     * Shared by instantiateItem, destroyItem and removeDetachedFragments, and kept open across
     * calls until finishUpdate or removeDetachedFragments commits it and resets it to null.
     */
    private FragmentTransaction curTransaction = null;

    private T primaryItem = null;
    private int adapterId;


    public TagFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
        fragmentTags = new SparseArray<>();
        detachedTags = new HashSet<>();
        pendingRemoveTags = new HashSet<>();
        adapterId = sIdGenerator.incrementAndGet();
    }

    /**
     * Return a unique tag name for the item with the given view id and item id.
     * <p>
     * "android:switcher:" + viewId + ":" + id
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Nullable
    public T getPrimaryItem() {
        return primaryItem;
    }

    //根据位置获取fragment
    @Nullable
    public T getFragment(int position) {
        // Returns null when no tag was recorded for the position or the manager no longer holds
        // that fragment.
        Fragment fragment = null;
        // 仅在存在Tag记录的情况下向FragmentManager查找
        if (fragmentTags.size() > 0) {
            String tag = fragmentTags.get(position);
            if (!TextUtils.isEmpty(tag)) {
                fragment = fragmentManager.findFragmentByTag(tag);
            }
        }
        //noinspection unchecked
        return (T) fragment;
    }

    @NonNull
    public SparseArray<T> getAllFragments() {
        // Positions whose tag resolves to no fragment are left out, so the result can have fewer
        // entries than fragmentTags.
        SparseArray<T> fragments = new SparseArray<T>(fragmentTags.size());
        for (int i = 0, n = fragmentTags.size(); i < n; i++) {
            String tag = fragmentTags.valueAt(i);
            if (!TextUtils.isEmpty(tag)) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    //noinspection unchecked
                    fragments.put(fragmentTags.keyAt(i), (T) fragment);
                }
            }
        }
        return fragments;
    }

    /**
     * 移除所有的fragment
     */
    @UiThread
    public void removeAllFragments() {
        // Every recorded tag is marked. Fragments that are already detached are removed now; the
        // rest are removed by destroyItem once notifyDataSetChanged makes getItemPosition return
        // POSITION_NONE for them.
        for (int i = 0, n = fragmentTags.size(); i < n; i++) {
            pendingRemoveTags.add(fragmentTags.valueAt(i));
        }

        //尝试立刻移除
        removeDetachedFragments();

        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * 移除指定位置的Fragment
     *
     * @param position
     */
    @Deprecated
    @UiThread
    private void removeFragmentAt(int position) {
        String tag = fragmentTags.get(position);
        if (tag != null) {
            pendingRemoveTags.add(tag);
        }

        //尝试立刻移除
        removeDetachedFragments();

        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is part of every tag, so without one fragments could not be found again
        // by tag.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        long itemId = getItemId(position);
        String tag = makeFragmentTag(container.getId(), itemId);
        // The fragment is about to be attached or added, so it no longer counts as detached and
        // cannot be picked by removeDetachedFragments.
        detachedTags.remove(tag);

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Reuses a fragment the manager still holds under this tag, such as one detached
            // earlier by destroyItem.
            curTransaction.attach(fragment);
        } else {
            fragment = createFragment(position);
            curTransaction.add(container.getId(), fragment,
                    tag);
            fragmentTags.put(position, tag);
            // 如果在添加的时候fragment还在removeTag集合里了,那么需要取消掉,不然就直接又移除了
            pendingRemoveTags.remove(tag);
        }
        // Pages other than the current primary start hidden from the options menu and not
        // user-visible; setPrimaryItem turns these on when the page becomes current.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        boolean isRemoving = false;
        String tag = fragmentTags.get(position);
        // The recorded tag can differ from the fragment's own tag when the position now maps to
        // another fragment; in that case the fragment's own tag decides whether it was marked for
        // removal.
        if (!CollectionUtils2.isEqual(tag, ((Fragment) object).getTag())) {
            Log.e(LOG_TAG, "destroyItem cannt find tag in mFragmentTags #"
                    + getItemId(position)
                    + ": f=" + object + " v=" + ((Fragment) object).getView());
            isRemoving = pendingRemoveTags.remove(((Fragment) object).getTag());
        } else {
            isRemoving = pendingRemoveTags.remove(tag);
        }

        if (isRemoving) {
            // 如果在移除集合,那么就用remove真正移除
            curTransaction.remove((Fragment) object);
            fragmentTags.remove(position);
        } else {
            // 不在移除集合,只做detach
            curTransaction.detach((Fragment) object);

            // 记录被detach的fragment的Tag,在finishUpdate时候检查加以移除
            detachedTags.add(((Fragment) object).getTag());
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes, hiding the previous page's menu and visibility
        // hint before showing the new one's; a null object just clears the old primary.
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            //noinspection unchecked
            primaryItem = (T) fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Marked fragments that were detached during this update are queued on the same
        // transaction first, and if any are found the transaction is committed there; the commit
        // below then handles whatever is still open.
        removeDetachedFragments();
        if (curTransaction != null) {
            // commitNow runs the queued operations synchronously, so later findFragmentByTag calls
            // see the result; the AllowingStateLoss variant lets it run even after the host's
            // state was saved.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @UiThread
    private void removeDetachedFragments() {
        // Only tags that are both marked and currently detached are removed here; a marked
        // fragment that is still attached waits for destroyItem.
        if (!pendingRemoveTags.isEmpty() && !detachedTags.isEmpty()) {
            Set<String> removeTags = new HashSet<String>(pendingRemoveTags);
            removeTags.retainAll(detachedTags);
            if (!removeTags.isEmpty()) {
                boolean hasRemoved = false;
                for (String tag : removeTags) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    if (fragment != null) {
                        if (curTransaction == null) {
                            curTransaction = fragmentManager.beginTransaction();
                        }
                        curTransaction.remove(fragment);
                        hasRemoved = true;
                    }
                }
                // Commits at once, which also commits any adds or detaches already queued on the
                // shared transaction.
                if (hasRemoved && curTransaction != null) {
                    curTransaction.commitNowAllowingStateLoss();
                    curTransaction = null;
                }

                pendingRemoveTags.removeAll(removeTags);
                detachedTags.removeAll(removeTags);

                // Keys are collected first and deleted in a second loop, so removals do not
                // disturb the index walk over fragmentTags.
                SparseIntArray position = new SparseIntArray(removeTags.size());
                for (int i = 0, n = fragmentTags.size(); i < n; i++) {
                    if (removeTags.contains(fragmentTags.valueAt(i))) {
                        int key = fragmentTags.keyAt(i);
                        position.put(key, i);
                    }
                }

                for (int i = 0, n = position.size(); i < n; i++) {
                    int key = position.keyAt(i);
                    fragmentTags.remove(key);
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        // The key aid holds the adapter id, ftk followed by a position holds that position's tag,
        // and dfts holds the detached tags.
        state.putInt("aid", adapterId);
        if (fragmentTags.size() > 0) {
            for (int i = 0, n = fragmentTags.size(); i < n; i++) {
                String tag = fragmentTags.valueAt(i);
                if (!TextUtils.isEmpty(tag)) {
                    state.putString("ftk" + fragmentTags.keyAt(i), tag);
                }
            }
        }
        if (!detachedTags.isEmpty()) {
            state.putStringArray("dfts", detachedTags.toArray(new String[detachedTags.size()]));
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Restoring the saved id keeps new item ids, and therefore new tags, matching the tags
            // of fragments the manager restored.
            adapterId = bundle.getInt("aid", adapterId);
            fragmentTags.clear();
            detachedTags.clear();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("ftk")) {
                    // Strips the three-character ftk prefix, so the key ftk2 restores the tag for
                    // position 2.
                    int k = Integer.parseInt(key.substring(3));
                    String value = bundle.getString(key, "");
                    fragmentTags.put(k, value);
                }
            }
            String[] dfts = bundle.getStringArray("dfts");
            if (!CollectionUtils2.isEmpty(dfts)) {
                Collections.addAll(detachedTags, dfts);
            }
        }
    }

    /**
     * Return a unique identifier for the item at the given position.
     * <p>
     * <p>The identifier combines the adapter id (high 32 bits) with the position.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // adapterId 5 and position 2 give (5 << 32) + 2 = 21474836482, so adapters with different
        // ids produce different tags for the same position in one container.
        return ((long) adapterId << 32) + position;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position
     */
    @NonNull
    protected abstract T getItem(int position);

    private T createFragment(int position) {
        return getItem(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marked fragments report POSITION_NONE so the pager destroys them on the next
        // notifyDataSetChanged; other fragments keep the PagerAdapter default, which treats their
        // position as unchanged.
        return pendingRemoveTags.contains(((Fragment) object).getTag()) ? POSITION_NONE : super.getItemPosition(object);
    }

}
