/*
 * Robolectric test of AnswerCardView. Four grid models, each with a different OptionState, are
 * passed to showCards. The test checks that the grid has one CircleTextView per model, labelled in
 * order and coloured by state. It also checks that a click reports the circle's position, and that
 * hideCards ends with the view gone once the looper clock has moved on.
 */
package net.fenrezo.android.ui.question.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.answercard.CircleNumberGridLayout;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;
import net.fenrezo.android.ui.question.AnswerStates.OptionState;
import net.fenrezo.android.ui.widget.custom.CircleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswerCardViewTest {

    @Test
    public void showsAnsweredCorrectAndWrongCardsAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        ScreenUtils.adaptToWidth(activity);
        AnswerCardView cardView = new AnswerCardView(activity);
        activity.setContentView(cardView);
        final List<Integer> clicked = new ArrayList<>();
        cardView.setNumberSelectListener(new CircleNumberGridLayout.OnCircleClickListener() {
            @Override
            public void onCircleClick(int position) {
                clicked.add(position);
            }
        });

        // One model per state, so each state-to-colour mapping is checked exactly once.
        OptionState[] states = {OptionState.Selected, OptionState.Correct, OptionState.Wrong, OptionState.Empty};
        List<M_CircleNumberGrid> grids = new ArrayList<>();
        for (int i = 0; i < states.length; i++) {
            M_CircleNumberGrid grid = new M_CircleNumberGrid();
            // Labels run from 1, while the click listener reports positions from 0.
            grid.setText(String.valueOf(i + 1));
            grid.setOptionStateEnum(states[i]);
            grids.add(grid);
        }
        cardView.showCards(grids);

        assertEquals(View.VISIBLE, cardView.getVisibility());
        CircleNumberGridLayout grid = (CircleNumberGridLayout) cardView.findViewById(R.id.circle_number_answer_card);
        assertEquals(4, grid.getChildCount());
        // Expected colours in order: Selected is blue, Correct is green_23c865, Wrong is
        // red_f03c3c, and Empty is transparent.
        int[] colors = {activity.getResources().getColor(R.color.blue),
                activity.getResources().getColor(R.color.green_23c865),
                activity.getResources().getColor(R.color.red_f03c3c), Color.TRANSPARENT};
        for (int i = 0; i < colors.length; i++) {
            CircleTextView circle = (CircleTextView) grid.getChildAt(i);
            assertEquals(String.valueOf(i + 1), circle.getText().toString());
            assertEquals(colors[i], circle.getCircleColor());
        }
        grid.getChildAt(2).performClick();
        // Clicking child 2, labelled "3", reports 2, so the listener gets the zero-based index,
        // not the label.
        assertEquals(2, (int) clicked.get(0));

        cardView.hideCards();
        // Visibility is read only after the main looper's clock has advanced one second, which
        // allows for a hide that completes on a delay or an animation.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, cardView.getVisibility());
    }
}
