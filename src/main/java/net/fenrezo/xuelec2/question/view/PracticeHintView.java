/*
 * Panel that swaps between two inflated containers: one shows a teacher note and a hint title, the
 * other holds a list of rows built for the note and the hints. setHints fills both containers.
 * toggle fades between them with a transition, while an ObjectAnimator drives this view's height
 * through an AnimUtil wrapper. The height runs from the current measured height to the measured
 * height of the container being shown. The expanded flag flips as soon as the animation starts,
 * and the toggle listener is called when the animation ends.
 */
package net.fenrezo.xuelec2.question.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.component.OnActionListener;
import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.xuelec2.R;

public class PracticeHintView extends RelativeLayout {

    private TextView teacherNoteView;
    private TextView hintTitleView;
    private ViewGroup expandedContainer;
    private ViewGroup collapsedContainer;

    /**
     * Starts false, so the first toggle shows collapsedContainer.
     */
    private boolean expanded;
    /**
     * Target of the height animation, which ObjectAnimator updates through its "height" property
     * on each frame.
     */
    private AnimUtil.ViewWrapper viewWrapper;

    private TransitionSet collapseTransition;
    private Transition expandTransition;
    private OnActionListener toggleListener;


    public PracticeHintView(Context context) {
        this(context, null);
    }

    public PracticeHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PracticeHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.f8, this, true);

        expandedContainer = (ViewGroup) findViewById(R.id.yq);
        collapsedContainer = (ViewGroup) findViewById(R.id.yv);
        teacherNoteView = (TextView) findViewById(R.id.ys);
        hintTitleView = (TextView) findViewById(R.id.yu);

        initTransitions();
    }

    private void initTransitions() {
        viewWrapper = new AnimUtil.ViewWrapper(this);
        expandTransition = new Fade().setDuration(300);

        collapseTransition = new TransitionSet();
        // Both fades sit in one set, so the short fade-out and the longer fade-in apply to the
        // same delayed transition.
        collapseTransition.addTransition(new Fade(Fade.OUT).setDuration(100));
        collapseTransition.addTransition(new Fade(Fade.IN).setDuration(300));
    }

    public void setHints(String teacherNote, @NonNull List<String> hints, String title) {
        // Empty or null texts show a fixed placeholder in these summary views, while the row built
        // below receives the raw teacherNote.
        teacherNoteView.setText(TextUtils.isEmpty(teacherNote) ? "无" : teacherNote);
        hintTitleView.setText(TextUtils.isEmpty(title) ? "无" : title);

        // Clearing first makes repeated calls replace the rows instead of appending to them.
        collapsedContainer.removeAllViews();

        //添加老师的话
        collapsedContainer.addView(createItemView("老师的话：", teacherNote));

        //添加所有提示
        int firstIndex = -1;
        // The first pass finds the first and last non-empty hints so the second pass can style
        // them. For ["", "A", "", "B"], firstIndex is 1 and lastIndex is 3, so A keeps its title
        // and divider while B loses its divider and its title is hidden. With no non-empty hints
        // both stay -1, and only the teacher row is added.
        int lastIndex = -1;
        for (int j = 0; j < hints.size(); j++) {
            if (!TextUtils.isEmpty(hints.get(j))) {
                if (firstIndex < 0) {
                    firstIndex = j;
                }
                lastIndex = j;
            }
        }
        for (int i = 0; i < hints.size(); i++) {
            String hint = hints.get(i);

            if (TextUtils.isEmpty(hint)) {
                continue;
            }

            View item = createItemView("涉及课程：", hint);
            collapsedContainer.addView(item);

            //最后一条,隐藏底部视图
            if (i == lastIndex) {
                View dottedLineView = item.findViewById(R.id.y8);
                dottedLineView.setVisibility(GONE);
            }

            //非第一条,标题隐藏但保留占位
            if (i != firstIndex) {
                TextView courseTitleView = (TextView) item.findViewById(R.id.y6);
                // INVISIBLE rather than GONE keeps the title's space, so later hint texts line up
                // under the first one.
                courseTitleView.setVisibility(INVISIBLE);
            }
        }
    }

    private View createItemView(String title, String content) {
        // Passing this as parent with attachToRoot false gives the row layout params without
        // attaching it here; setHints adds it to collapsedContainer.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.f4, this, false);
        TextView titleView = (TextView) item.findViewById(R.id.y6);
        TextView contentView = (TextView) item.findViewById(R.id.y7);

        titleView.setText(title);
        contentView.setText(content);

        return item;
    }


    public void toggle() {
        final int expandedHeight;
        // The animation starts from this view's last measured height.
        int originHeight = getMeasuredHeight();

        ObjectAnimator animator;
        if (expanded) {
            //收起
            TransitionManager.beginDelayedTransition(this, expandTransition);

            expandedContainer.setVisibility(VISIBLE);
            collapsedContainer.setVisibility(GONE);

            // Measuring at exact screen width with an unspecified height makes the container
            // report its full content height, which becomes the animation's end value.
            int width = MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.UNSPECIFIED;
            expandedContainer.measure(width, height);
            expandedHeight = expandedContainer.getMeasuredHeight();

            animator = ObjectAnimator.ofInt(viewWrapper, "height", originHeight, expandedHeight);
        } else {
            //展开
            TransitionManager.beginDelayedTransition(this, collapseTransition);

            expandedContainer.setVisibility(GONE);
            collapsedContainer.setVisibility(VISIBLE);

            //弹出高度 展开高度
            int width = MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.UNSPECIFIED;
            collapsedContainer.measure(width, height);
            expandedHeight = collapsedContainer.getMeasuredHeight();

            animator = ObjectAnimator.ofInt(viewWrapper, "height", originHeight, expandedHeight);
        }

        animator.setDuration(300);
        // The listener runs once per toggle, after the height animation ends, with an empty action
        // string and null data.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (toggleListener != null) {
                    toggleListener.onAction("", null);
                }
            }
        });

        animator.start();

        // The flag is flipped right after start, before the animation finishes, so isExpanded
        // already reports the new state.
        expanded = !expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }


    public void setToggleListener(OnActionListener toggleListener) {
        this.toggleListener = toggleListener;
    }
}
