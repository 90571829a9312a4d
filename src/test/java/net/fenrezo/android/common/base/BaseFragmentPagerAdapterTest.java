/*
 * Exercises BaseFragmentPagerAdapter inside a Robolectric FragmentActivity. Pages are built by
 * createFragment once per item and titled by getItemTitle. Paging away and back must return the
 * same fragment instance. The created list records every createFragment call, so its contents show
 * which pages were built and when.
 */
package net.fenrezo.android.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentPagerAdapterTest {

    /**
     * Public and static with a no-argument constructor, as the fragment manager needs to recreate
     * it. It shows its "title" argument in a TextView the test reads back.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getArguments().getString("title"));
            return view;
        }
    }

    @Test
    public void createsPagesFromItemsAndKeepsThemWhenPaging() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The generated id gives the fragment manager a container to add the page fragments to.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        final List<String> created = new ArrayList<>();
        // The item list is wrapped in a new ArrayList, since the Arrays.asList view does not allow
        // adding items.
        BaseFragmentPagerAdapter<String, PageFragment> adapter = new BaseFragmentPagerAdapter<String, PageFragment>(
                activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList("单词", "句子"))) {
            @NonNull
            @Override
            public PageFragment createFragment(int position, String item) {
                created.add(item);
                PageFragment fragment = new PageFragment();
                Bundle args = new Bundle();
                args.putString("title", item);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public CharSequence getItemTitle(int position, String item) {
                return item;
            }
        };
        // Added before setAdapter, so the adapter reports three pages.
        adapter.addItem("字母");
        pager.setAdapter(adapter);
        // Runs the pending fragment transactions so the first pages exist before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getCount());
        assertEquals("字母", adapter.getPageTitle(2));
        // Only pages 0 and 1 are built because ViewPager keeps one page on each side of the
        // current one by default.
        assertEquals("[单词, 句子]", created.toString());
        PageFragment first = adapter.getFragment(0);
        assertSame(first, adapter.getCurrentFragment());

        // Jumping to page 2 builds it and takes page 0 out of the kept range; jumping back brings
        // page 0 back.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 was detached, not removed, so it comes back as the same fragment.
        assertEquals("[单词, 句子, 字母]", created.toString());
        assertSame(first, adapter.getCurrentFragment());
        // The reattached fragment has a view again, rebuilt by onCreateView from its saved
        // argument.
        assertNotNull(first.getView());
        assertEquals("单词", ((TextView) first.getView()).getText().toString());
    }
}
