/*
 * Bottom overlay that lists questions as numbered circles over a dimming mask, with close and
 * submit buttons. showCards or showCardsWithSpan fills the grid, by available width or by a column
 * count, then reveals it: the view becomes visible, the list slides in and the mask animator
 * starts. hideCards slides the list out and reverses the mask, and the view turns GONE when the
 * slide-out ends. The shown flag stops repeated shows from refilling the grid and makes repeated
 * hides do nothing.
 */
package net.fenrezo.android.ui.question.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.NavigationUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.answercard.CircleNumberGridLayout;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;

public class AnswerCardView extends FrameLayout {

    private TextView titleView;
    private TextView secondTitleView;
    private View titleContainer;
    private ImageButton closeButton;
    private CircleNumberGridLayout numberGrid;
    private LinearLayout answerList;
    private Animation showAnimation, hideAnimation;
    /**
     * True from reveal until hideCards; both show methods and hideCards check it.
     */
    private boolean shown;
    private ObjectAnimator maskAnimator;
    private Button submitButton;

    private View topContainer;

    public AnswerCardView(Context context) {
        this(context, null, 0);
    }

    public AnswerCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_answer_card, this, true);
        titleContainer = contentView.findViewById(R.id.ll_answerCard_titleContainer);
        titleView = (TextView) contentView.findViewById(R.id.tv_answerCard_Title);
        secondTitleView = (TextView) contentView.findViewById(R.id.tv_answerCard_secondTitle);
        answerList = (LinearLayout) contentView.findViewById(R.id.ll_answer_card);
        numberGrid = (CircleNumberGridLayout) contentView.findViewById(R.id.circle_number_answer_card);
        closeButton = (ImageButton) contentView.findViewById(R.id.btn_close_answer_card);
        submitButton = (Button) contentView.findViewById(R.id.btn_submit_answer_card);

        topContainer = contentView.findViewById(R.id.fl_top_answer_card);
        // Stays hidden until setTitleMode(true).
        topContainer.setVisibility(GONE);

        // The animator is given this view and is started on reveal and reversed on hide, so both
        // directions share one instance.
        maskAnimator =
                AnimUtil.loadAnimator(getContext(),
                        R.animator.transparent_halfblack_200, this);

        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_in);
        // Fill-after keeps the list at each animation's end position instead of snapping back.
        showAnimation.setFillAfter(true);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out);
        hideAnimation.setFillAfter(true);
        // Turning the view GONE only after the slide-out ends lets the list and mask finish
        // animating; without it the overlay would stay on screen and keep catching taps.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // A tap on the overlay outside the views that handle their own clicks closes the card.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCards();
            }
        });
    }

    public void setOptionRoundRect(boolean optionRoundRect) {
        numberGrid.setOptionRoundRect(optionRoundRect);
    }

    public void setNumberSelectListener(CircleNumberGridLayout.OnCircleClickListener listener) {
        numberGrid.setOnCircleClickListener(listener);
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Replaces any listeners set earlier through setNumberSelectListener or setCloseClickListener.
     */
    public void setListeners(CircleNumberGridLayout.OnCircleClickListener numbListener, OnClickListener closeListener, OnClickListener submitListener) {
        numberGrid.setOnCircleClickListener(numbListener);
        closeButton.setOnClickListener(closeListener);
        submitButton.setOnClickListener(submitListener);
    }

    public void showCards(List<M_CircleNumberGrid> questionList) {
        if (!shown) {
            // Width is the screen width less 32 dp; on a 1080 px screen where 32 dp is 96 px, the
            // grid gets 984 px.
            numberGrid.setItemsWithWidth(questionList, ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(32f));
            revealCard();
        }
    }

    private void revealCard() {
        // The cast requires the view to have been created with an Activity context; any other
        // context throws ClassCastException.
        NavigationUtils.recordNavigationBarBackground(((Activity) getContext()));

        setVisibility(VISIBLE);
        answerList.startAnimation(showAnimation);
        maskAnimator.start();
        shown = true;
    }

    /**
     * The lower bound of 4 is only a lint annotation and is not checked at run time.
     */
    public void showCardsWithSpan(List<M_CircleNumberGrid> questionList, @IntRange(from = 4) int spanCount) {
        if (!shown) {
            numberGrid.setItemsWithColumns(questionList, spanCount);
            revealCard();
        }
    }

    public void hideCards() {
        if (shown) {
            answerList.startAnimation(hideAnimation);
            maskAnimator.reverse();
            shown = false;
        }
    }

    public void setTitleMode(boolean titleMode) {
        // Title mode swaps the two header areas: true shows the top container and hides the title
        // container.
        titleContainer.setVisibility(titleMode ? GONE : VISIBLE);
        topContainer.setVisibility(titleMode ? VISIBLE : GONE);
    }

    public void setSubmitBtnVisible(boolean visible) {
        submitButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubmitBtnEnable(boolean enable) {
        submitButton.setEnabled(enable);
    }


    /**
     * Returns the internal views so callers can set the title texts directly.
     */
    public TextView getTvTitle() {
        return titleView;
    }

    public TextView getTvSecondTitle() {
        return secondTitleView;
    }
}
