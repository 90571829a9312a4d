/*
 * Decides when a sticky refresh is complete by asking StickyChecker objects whether they are done.
 * The checkers come from two lists: those registered explicitly, and those taken from the
 * ViewPager's fragment adapter according to the scope (every fragment, or only the primary one).
 * refresh rebuilds the pager list, calls check on every holder to set its finished flag, and then
 * runs the all-finished test. A checker that answered false reports later through
 * onHelperFinished. Once no holder in either list is pending, the listener's finishRefresh and the
 * callback fire.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.TagFragmentPagerAdapter;
import net.fenrezo.android.common.tools.CollectionUtils2;

public class ViewPagerStickyManager {

    public enum StickyScope {
        ALL, CURRENT, NONE
    }

    private StickyHeaderController listener;
    private ViewPager viewPager;
    /**
     * Under NONE, refresh collects nothing and the pager holders from the previous refresh stay in
     * use.
     */
    public StickyScope scope = StickyScope.CURRENT;

    /**
     * Holders added by registerHelper; they persist across refreshes.
     */
    private List<ChildHelperHolder> registeredHelpers = new ArrayList<>();

    /**
     * Holders built from the pager's fragments; the list is replaced on each refresh that finds
     * any and is otherwise left as it was.
     */
    private List<ChildHelperHolder> pagerHelpers = new ArrayList<>();

    public void setListener(StickyHeaderController listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


    /**
     * The lookup spans both lists but removal touches only the registered one, so a checker held
     * among the pager holders stays.
     */
    public void unregisterHelper(StickyChecker checker) {
        ChildHelperHolder holder = findHelper(checker);
        if (holder != null) {
            registeredHelpers.remove(holder);
        }
    }

    /**
     * An identity lookup across both lists prevents duplicates, including a checker already held
     * as a pager fragment.
     */
    public void registerHelper(StickyChecker checker) {
        ChildHelperHolder holder = findHelper(checker);
        if (holder == null) {
            registeredHelpers.add(new ChildHelperHolder(checker));
        }
    }

    public void setScope(StickyScope scope) {
        this.scope = scope;
    }

    public void refresh() {
        switch (scope) {
            case ALL:
                collectAdapterHelpers();
                break;
            case CURRENT:
                collectCurrentHelper();
                break;
        }
        dispatchFinished();
        onHelperFinished(null);
    }

    private void collectAdapterHelpers() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        SparseArray fragments = null;
        // Only these two adapter types are recognized; any other adapter leaves the pager list
        // unchanged.
        if (viewPager.getAdapter() instanceof TagFragmentPagerAdapter) {
            fragments = ((TagFragmentPagerAdapter) viewPager.getAdapter()).getAllFragments();
        }else if (viewPager.getAdapter() instanceof BaseFragmentPagerAdapter){
            fragments = ((BaseFragmentPagerAdapter) viewPager.getAdapter()).getFragments();
        }
        if (fragments != null) {
            pagerHelpers = new ArrayList<>();
            // Fetches entries by key for keys 0 through size()-1 and wraps those that implement
            // StickyChecker.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof StickyChecker) {
                    pagerHelpers.add(new ChildHelperHolder((StickyChecker) fragments.get(i)));
                }
            }
        }
    }

    private void dispatchFinished() {
        // Pager holders are checked before registered ones.
        if (!CollectionUtils2.isEmpty(pagerHelpers)) {
            for (ChildHelperHolder holder : pagerHelpers) {
                holder.updateFinished();
            }
        }
        for (ChildHelperHolder holder : registeredHelpers) {
            holder.updateFinished();
        }
    }

    private void collectCurrentHelper() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        StickyChecker checker = null;
        if (viewPager.getAdapter() instanceof TagFragmentPagerAdapter) {
            TagFragmentPagerAdapter adapter = (TagFragmentPagerAdapter) viewPager.getAdapter();
            if (adapter.getPrimaryItem() instanceof StickyChecker) {
                checker = (StickyChecker) adapter.getPrimaryItem();
            }
        }else if (viewPager.getAdapter() instanceof BaseFragmentPagerAdapter){
            BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) viewPager.getAdapter();
            if (adapter.getPrimaryItem() instanceof StickyChecker) {
                checker = (StickyChecker) adapter.getPrimaryItem();
            }
        }
        if (checker != null) {
            pagerHelpers = new ArrayList<>();
            pagerHelpers.add(new ChildHelperHolder(checker));
        }
    }

    private class ChildHelperHolder {
        StickyChecker helper;
        /**
         * Starts true, so a holder counts as finished until updateFinished assigns the checker's
         * answer.
         */
        boolean finished = true;

        ChildHelperHolder(StickyChecker helper) {
            this.helper = helper;
        }

        private void updateFinished() {
            if (helper != null) {
                // True marks the holder done at once, and false leaves it pending until
                // onHelperFinished is called with this checker. The result is assigned after check
                // returns, so it replaces any flag the checker set through onHelperFinished during
                // the call.
                finished = helper.check(ViewPagerStickyManager.this);
            }
        }

        public boolean matches(StickyChecker helper) {
            // Reference equality, not equals.
            return this.helper == helper;
        }

    }


    private OnAllFinishedListener callback;

    public void setCallback(OnAllFinishedListener callback) {
        this.callback = callback;
    }

    /**
     * refresh also calls this after checking, so listener and callback fire only from here. An unknown checker
     * still triggers the all-finished test, and each call that finds all finished fires them
     * again.
     */
    public void onHelperFinished(StickyChecker checker) {
        ChildHelperHolder childHelperHolder = findHelper(checker);
        if (childHelperHolder != null) {
            childHelperHolder.finished = true;
        }

        // Returns at the first pending holder, checking registered holders before pager ones, so
        // nothing fires while any holder waits.
        for (ChildHelperHolder registeredHelper : registeredHelpers) {
            if (!registeredHelper.finished) {
                return;
            }
        }
        if (!CollectionUtils2.isEmpty(pagerHelpers)) {
            for (ChildHelperHolder pagerHelper : pagerHelpers) {
                if (!pagerHelper.finished) {
                    return;
                }
            }
        }

        if (listener != null) {
            listener.finishRefresh();
        }

        if (callback != null) {
            callback.onFinished();
        }
    }


    /**
     * A registered holder wins when a checker appears in both lists; returns null when nothing
     * matches.
     */
    private ChildHelperHolder findHelper(StickyChecker checker) {
        for (ChildHelperHolder childHelperHolder : registeredHelpers) {
            if (childHelperHolder.matches(checker)) {
                return childHelperHolder;
            }
        }
        if (!CollectionUtils2.isEmpty(pagerHelpers)) {
            for (ChildHelperHolder childHelperHolder : pagerHelpers) {
                if (childHelperHolder.matches(checker)) {
                    return childHelperHolder;
                }
            }
        }
        return null;
    }

    public interface OnAllFinishedListener {
        void onFinished();
    }


    public interface StickyChecker {
        /**
         * The manager is passed in so that a checker answering false can later call
         * onHelperFinished with itself.
         */
        boolean check(ViewPagerStickyManager viewPager);
    }

}
