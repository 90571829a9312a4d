/*
 * Fragment that only shows a fixed placeholder layout, with no views, data loading or event
 * handling of its own.
 */
package net.fenrezo.android.common.component;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseFragment;

/**
 * 占位用Fragment
 */

public class PlaceholderFragment extends XLBaseFragment {

    public static PlaceholderFragment newInstance() {
        PlaceholderFragment fragment = new PlaceholderFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_place_holder;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initData() {

    }

    /**
     * Returns false for every event, so no event is marked as handled here.
     */
    @Override
    public boolean onEvent(String eventKey, Object bizData) {
        return false;
    }
}
