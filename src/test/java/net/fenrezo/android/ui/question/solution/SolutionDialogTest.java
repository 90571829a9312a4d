/*
 * Robolectric test that builds SolutionDialog twice on one activity with a single shared listener.
 * The first dialog gets a null video URL and HTML text; the second gets a video URL and null text.
 * Each setup controls which container is visible. Clicking the video container starts an activity
 * carrying the URL under XLVideoActivity.EXTRA_URL. One button click per dialog leaves the
 * listener results in order false, then true.
 */
package net.fenrezo.android.ui.question.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.media.video.XLVideoActivity;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.magictext.MagicImageTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolutionDialogTest {

    @Test
    public void showsTheSolutionAndReportsEachButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        ScreenUtils.adaptToWidth(activity);
        final List<Boolean> results = new ArrayList<>();
        SolutionDialog.SolutionResultListener listener = new SolutionDialog.SolutionResultListener() {
            @Override
            public void onSolutionResult(boolean result) {
                results.add(result);
            }
        };

        // Constructor arguments are video URL, solution HTML and context. With a null URL, the
        // video container is gone.
        SolutionDialog dialog = new SolutionDialog(null, "解析：<b>3</b> 是质数", activity);
        dialog.setListener(listener);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.solution_videoContainer).getVisibility());
        assertTrue(((MagicImageTextView) dialog.findViewById(R.id.solution_content)).getCurrentText().contains("质数"));
        // The positive button closes the dialog and reports false.
        dialog.findViewById(R.id.questionSolution_positive).performClick();
        assertFalse(dialog.isShowing());

        // A new dialog is built rather than reusing the first one, which is already dismissed.
        dialog = new SolutionDialog("http://localhost/v.mp4", null, activity);
        dialog.setListener(listener);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.solution_videoContainer).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.solution_video_content_container).getVisibility());
        dialog.findViewById(R.id.solution_videoContainer).performClick();
        // The start is recorded on the host activity's shadow because the dialog was built on that
        // activity.
        assertEquals("http://localhost/v.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra(XLVideoActivity.EXTRA_URL));
        // The negative button reports true; whether it also dismisses the dialog is not checked.
        dialog.findViewById(R.id.questionSolution_negative).performClick();

        // Exactly two results: one per button click. Clicking the video container adds none.
        assertEquals(2, results.size());
        assertFalse(results.get(0));
        assertTrue(results.get(1));
    }
}
