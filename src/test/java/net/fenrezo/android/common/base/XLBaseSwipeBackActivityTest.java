/*
 * Checks that XLBaseSwipeBackActivity puts a SwipeBackLayout directly under the decor view around
 * the content frame, and that back is taken over by the layout rather than finishing at once. The
 * activity only supplies a text view as its content.
 */
package net.fenrezo.android.common.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.xuele.ui.swipeback.SwipeBackLayout;

import net.fenrezo.android.core.ui.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XLBaseSwipeBackActivityTest {

    public static class SwipeActivity extends XLBaseSwipeBackActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("单词本");
            setContentView(text);
        }
    }

    @Test
    public void backSlidesTheScreenOutAndClosesIt() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
        SwipeBackLayout layout = activity.getSwipeBackLayout();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The layout wraps the window's content.
        assertTrue(layout.getParent() == decor);
        assertTrue(layout.findViewById(android.R.id.content) != null);

        activity.onBackPressed();
        // The layout handles back, so the activity is not finishing straight after the press.
        assertTrue(layout.isBackHandled());
        assertFalse(activity.isFinishing());
        // Advancing the main looper one second lets the slide-out run to its end, after which the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
