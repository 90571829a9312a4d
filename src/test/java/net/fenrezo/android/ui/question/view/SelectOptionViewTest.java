/*
 * Robolectric test of SelectOptionView with states computed by QuestionUtils.buildOptionStates.
 * Three answers, one marked correct, are bound to three views with letters A to C, their content,
 * and their initial state. The test then adds a pick to the picked list, rebuilds the states, and
 * applies them, first for the pick and then for the submitted result. Each step checks the view's
 * state and its circle colour.
 */
package net.fenrezo.android.ui.question.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.AnswerStates.OptionState;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.QuestionUtils;
import net.fenrezo.android.ui.widget.custom.CircleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectOptionViewTest {

    @Test
    public void showsOptionsThenThePickAndTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        ScreenUtils.adaptToWidth(activity);
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);

        // isCorrect is a string, and "1" marks a1 as the right answer.
        List<AnswersBean> answers = Arrays.asList(answer("a1", "北京", "1"), answer("a2", "上海", "0"), answer("a3", "广州", "0"));
        List<String> picked = new ArrayList<>();
        // The map is keyed by answer id. Before and after submitting, only the two middle boolean
        // flags differ: both false here, both true later.
        HashMap<String, OptionState> states = QuestionUtils.buildOptionStates(picked, answers, false, false, true);
        List<SelectOptionView> views = new ArrayList<>();
        // The char is incremented after each use, giving letters A, B, C in answer order.
        char letter = 'A';
        for (AnswersBean bean : answers) {
            SelectOptionView view = new SelectOptionView(activity);
            container.addView(view);
            view.bindOption(String.valueOf(letter++), bean.answerContent, states.get(bean.answerId));
            views.add(view);
        }
        assertEquals("B", circle(views.get(1)).getText().toString());
        assertTrue(((MagicImageTextView) views.get(1).findViewById(R.id.item_magicWork_text)).getCurrentText().contains("上海"));
        // With nothing picked, option B's circle is transparent.
        assertEquals(Color.TRANSPARENT, circle(views.get(1)).getCircleColor());

        // the pupil picks B: only B turns selected (blue)
        picked.add("a2");
        // States are rebuilt from the same picked list, now holding a2. setState updates the views
        // in place without rebinding them.
        apply(views, answers, QuestionUtils.buildOptionStates(picked, answers, false, false, true));
        assertEquals(OptionState.Selected, views.get(1).getCurrentState());
        assertEquals(OptionState.Empty, views.get(0).getCurrentState());
        assertEquals(activity.getResources().getColor(R.color.blue), circle(views.get(1)).getCircleColor());

        // after submitting: A is the right answer (green), the pick B is wrong (red), C is disabled
        apply(views, answers, QuestionUtils.buildOptionStates(picked, answers, true, true, true));
        assertEquals(activity.getResources().getColor(R.color.green_23c865), circle(views.get(0)).getCircleColor());
        assertEquals(activity.getResources().getColor(R.color.red_f03c3c), circle(views.get(1)).getCircleColor());
        // C was neither picked nor correct, and it becomes Disable once the result is shown.
        assertEquals(OptionState.Disable, views.get(2).getCurrentState());
    }

    /**
     * Assumes views and answers share the same order, because views are matched to answers by
     * index.
     */
    private static void apply(List<SelectOptionView> views, List<AnswersBean> answers, HashMap<String, OptionState> states) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setState(states.get(answers.get(i).answerId));
        }
    }

    private static CircleTextView circle(SelectOptionView view) {
        return (CircleTextView) view.findViewById(R.id.item_magicWork_icon_text);
    }

    private static AnswersBean answer(String id, String content, String correct) {
        AnswersBean bean = new AnswersBean();
        bean.answerId = id;
        bean.answerContent = content;
        bean.isCorrect = correct;
        return bean;
    }
}
