/*
 * Builds an XLRecyclerView with a BaseRecyclerAdapter inside a Robolectric activity. It checks
 * that items are shown, that a click reports its position, that clearing empties the list, and
 * that RecyclerLoader appends a next page after the first one. Each test creates its own activity
 * and initialises AppContext with that activity's application before any view is built. Rows use
 * the platform simple_list_item_1 layout, and convert fills its text1 view.
 */
package net.fenrezo.android.extension.recycler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Arrays;

import net.fenrezo.android.core.ui.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XLRecyclerViewTest {

    @Test
    public void showsItemsAndReportsAClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        XLRecyclerView list = new XLRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The anonymous subclass supplies convert, which binds each string item into its row's
        // text1 view.
        BaseRecyclerAdapter<String, RecyclerImageHolder> adapter =
                new BaseRecyclerAdapter<String, RecyclerImageHolder>(android.R.layout.simple_list_item_1) {
                    @Override
                    protected void convert(RecyclerImageHolder helper, String item) {
                        helper.setText(android.R.id.text1, item);
                    }
                };
        // Stays -1 unless the click listener runs, so the later assertion proves that a click
        // reached it.
        final int[] clicked = {-1};
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicked[0] = position;
            }
        });
        // The adapter is attached first, then the data is set, and only then does the list go on
        // screen.
        list.setAdapter(adapter);
        adapter.replaceItems(Arrays.asList("apple", "banana", "cherry"));
        // A fixed 480 by 800 size gives layout room to create a child view for each of the three
        // rows, and the child count check relies on that.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // Idling the main looper lets the pending layout pass run before any children are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = list.getRecyclerView();
        assertEquals(3, adapter.getDataSize());
        // getChildCount counts laid-out rows, not data items, so it equals 3 only because all rows
        // fit on screen.
        assertEquals(3, rv.getChildCount());
        TextView second = rv.getChildAt(1).findViewById(android.R.id.text1);
        assertEquals("banana", second.getText().toString());
        // Clicking the second row must report position 1, because positions count from zero.
        rv.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);

        // clearItems empties the list.
        adapter.clearItems();
        // The removal takes effect on the next looper pass, after which no rows remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getDataSize());
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void aNextPageIsAddedBelowTheItemsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        XLRecyclerView list = new XLRecyclerView(activity);
        BaseRecyclerAdapter<String, RecyclerImageHolder> adapter =
                new BaseRecyclerAdapter<String, RecyclerImageHolder>(android.R.layout.simple_list_item_1) {
                    @Override
                    protected void convert(RecyclerImageHolder helper, String item) {
                        helper.setText(android.R.id.text1, item);
                    }
                };
        list.setAdapter(adapter);
        // No layout manager, layout or looper pass is involved here, because only the adapter's
        // data is checked. The third argument is null, and the expected list shows the second page
        // appended after the first.
        RecyclerLoader loader = new RecyclerLoader(list, adapter, null);
        loader.showFirstPageData(Arrays.asList("apple", "banana"));
        loader.showMoreData(Arrays.asList("cherry"));
        assertEquals(Arrays.asList("apple", "banana", "cherry"), adapter.getData());
    }
}
