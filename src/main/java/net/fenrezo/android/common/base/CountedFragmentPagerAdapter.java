/*
 * Pager adapter whose page data is just the page indices 0 to count-1, stored as the adapter's
 * items, so subclasses only map a position to a fragment. The parent's createFragment(pos, tag) is
 * routed to the simpler abstract createFragment(pos), and the tag is ignored.
 */
package net.fenrezo.android.common.base;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public abstract class CountedFragmentPagerAdapter<T extends Fragment> extends BaseFragmentPagerAdapter<Object, T> {
    public CountedFragmentPagerAdapter(FragmentManager fm, @IntRange(from = 1) int count) {
        // A negative count makes the ArrayList constructor throw before the guard below is
        // reached; a count of 0 leaves the adapter empty.
        super(fm, new ArrayList<Object>(count));
        if (count > 0) {
            setNotifyOnChange(false);
            // 以下标作为每页的数据
            for (int index = 0; index < count; index++) {
                addItem(index);
            }
            setNotifyOnChange(true);
        }
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @NonNull
    @Override
    public final T createFragment(int pos, Object tag) {
        // The cast is unchecked, so subclasses must return an instance of T.
        return (T) createFragment(pos);
    }

    @NonNull
    protected abstract Fragment createFragment(int pos);


}
