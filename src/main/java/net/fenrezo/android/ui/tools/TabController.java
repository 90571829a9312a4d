/*
 * Connects an IconTextTableLayout to fragments shown in one container. Tabs and fragments come
 * from a TabProvider, reached through an internal delegate. Selecting a tab switches the container
 * to the fragment whose key is the tab id, then passes the event on to the provider. Fragments are
 * created on first use and reused through a FragmentSwitcher.
 */
package net.fenrezo.android.ui.tools;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.widget.custom.IconTextTableLayout;
import net.fenrezo.android.ui.widget.custom.IconTextTableLayout.TabCallback;
import net.fenrezo.android.ui.widget.custom.IconTextTableLayout.TabItem;

/**
 * Tab管理器
 */
public class TabController {
    /**
     * Tab必须实现的回调
     */
    public interface TabProvider extends TabCallback {

        List<TabItem> getTabs();

        @NonNull
        XLBaseFragment getFragment(String key);

    }

    private TabCallbackDelegate callbackDelegate;
    private IconTextTableLayout tabLayout;
    private TabFragmentSwitcher fragmentSwitcher;

    public TabController(@NonNull TabProvider provider, @NonNull IconTextTableLayout iconTextTableLayout,
                         @NonNull FragmentManager fragmentManager, @IdRes int containerResId) {
        // 4 becomes the initial capacity of the fragment cache.
        this(provider, iconTextTableLayout, fragmentManager, containerResId, 4);
    }

    public TabController(@NonNull TabProvider provider, @NonNull IconTextTableLayout iconTextTableLayout,
                         @NonNull FragmentManager fragmentManager, @IdRes int containerResId, int cacheNum) {
        callbackDelegate = new TabCallbackDelegate();
        callbackDelegate.provider = provider;
        fragmentSwitcher = new TabFragmentSwitcher(fragmentManager, containerResId, cacheNum);
        // The tab list is read only here; a provider set later does not change the tabs.
        iconTextTableLayout.setTabs(callbackDelegate.getTabs());
        iconTextTableLayout.setTabCallback(callbackDelegate);
        tabLayout = iconTextTableLayout;
    }

    public void setProvider(@NonNull TabProvider provider) {
        // Later fragment creation and tab callbacks go to this provider, because the layout's
        // callback is the delegate, not the provider itself.
        callbackDelegate.provider = provider;
    }

    public String getCurrentClassName() {
        return fragmentSwitcher.getCurrentClassName();
    }

    public XLBaseFragment getCurrentFragment() {
        return fragmentSwitcher.getCurrentFragment();
    }

    public XLBaseFragment getFragment(String key) {
        // Creates and caches the fragment without showing it.
        return fragmentSwitcher.getOrCreate(key);
    }

    public String getCurrentKey() {
        return fragmentSwitcher.getCurrentKey();
    }

    public TabItem getTabItem(String key) {
        return tabLayout.getTab(key);
    }

    public boolean selectTabAt(int position) {
        return tabLayout.selectChild(position);
    }

    public boolean selectTabByKey(String key) {
        return tabLayout.selectTab(key);
    }


    /**
     * Fragment切换管理
     */
    private class TabFragmentSwitcher extends FragmentSwitcher<String, XLBaseFragment> {

        public TabFragmentSwitcher(FragmentManager fragmentManager, @IdRes int containerId, int max) {
            super(fragmentManager, containerId, max);
        }

        @Override
        protected XLBaseFragment createFragment(String key) {
            // Fragments come from the provider's getFragment, which is declared @NonNull.
            return callbackDelegate.getFragment(key);
        }
    }

    /**
     * 实现TabCallback回调
     */
    private class TabCallbackDelegate implements TabProvider {

        /**
         * Kept in its own field so setProvider can replace it without registering the callback
         * again.
         */
        private TabProvider provider;

        @Override
        public List<TabItem> getTabs() {
            return provider.getTabs();
        }

        @Override
        public XLBaseFragment getFragment(String key) {
            return provider.getFragment(key);
        }

        @Override
        public void onTabSelected(View tabView, int position, TabItem tabItem) {
            // Switches only when the tab id differs from the current key; the provider is told
            // about the selection either way.
            if (!CollectionUtils2.isSame(fragmentSwitcher.getCurrentKey(), tabItem.getId())) {
                fragmentSwitcher.switchTo(tabItem.getId());
            }
            provider.onTabSelected(tabView, position, tabItem);
        }

        @Override
        public void onTabReselected(View tabView, int position, TabItem tabItem) {
            // Reselecting a tab leaves the fragments as they are and only informs the provider.
            provider.onTabReselected(tabView, position, tabItem);
        }
    }


}
