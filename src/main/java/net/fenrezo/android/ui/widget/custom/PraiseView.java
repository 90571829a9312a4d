/*
 * A like button made of an icon and an animated counter in a horizontal row. A click flips the
 * liked state, bounces the icon, moves the count by one within 0 and the maximum, and reports the
 * change to a LikeListener. Reports go out one at a time: each new state joins a history of up to
 * two entries, only the head is sent, and the caller must call flushPending after handling a
 * report so that the next one, if any, is sent. setLikeState and setLikeAndCount set the state
 * without animation, and each count update widens the counter's touch area by the padding.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.fenrezo.android.common.component.SynchronizedBoundedList;
import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.ExpandedTouchDelegate;

public class PraiseView extends LinearLayout implements View.OnClickListener {

    /**
     * Capacity of the pending state history.
     */
    private static final int HISTORY_SIZE = 2;

    private VerticalAnimateTextView countText;
    private ImageView icon;

    private Drawable praiseDrawable;
    private Drawable unPraiseDrawable;

    private int textSize;
    private int clickColor;
    private int textColor;
    private AnimatorSet animatorSet;

    private int count;
    private boolean liked;
    private LikeTextView.LikeListener listener;


    private static final int PADDING_DP = ScreenUtils.dpToPx(8);
    private static final int padding = PADDING_DP;

    private int maxCount = Integer.MAX_VALUE;
    /**
     * True while a report is out and not yet flushed; clicks during that time only queue their
     * state.
     */
    private boolean notifying;
    private SynchronizedBoundedList<Boolean> pendingHistory = new SynchronizedBoundedList<>(HISTORY_SIZE);
    private ExpandedTouchDelegate touchDelegate;

    /**
     * When false, clicks are ignored entirely.
     */
    public boolean clickable = true;

    public PraiseView(Context context) {
        this(context, null);
    }

    public PraiseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.layout_praise_view, this);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(this);

        icon = (ImageView) findViewById(R.id.iv_praise);
        countText = (VerticalAnimateTextView) findViewById(R.id.scroll_text_praise);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PraiseView);
        textSize = ta.getDimensionPixelSize(R.styleable.PraiseView_pv_textSize, ScreenUtils.spToPx(12));
        textColor = ta.getColor(R.styleable.PraiseView_pv_textColor, getResources().getColor(R.color.color757575));
        praiseDrawable = ta.getDrawable(R.styleable.PraiseView_pv_praise_imageSrc);
        unPraiseDrawable = ta.getDrawable(R.styleable.PraiseView_pv_unPraise_imageSrc);
        clickColor = ta.getColor(R.styleable.PraiseView_pv_clickColor,getResources().getColor(R.color.color1567f0));
        ta.recycle();

        refreshDrawables();
    }

    /**
     * Falls back to the built-in orange and grey icons when the XML attributes give none.
     */
    private void refreshDrawables() {
        if (praiseDrawable == null) {
            praiseDrawable = getResources().getDrawable(R.mipmap.icon_praise_orange);
        }
        if (unPraiseDrawable == null) {
            unPraiseDrawable = getResources().getDrawable(R.mipmap.icon_un_praise_gray);
        }
        icon.setImageDrawable(liked ? praiseDrawable : unPraiseDrawable);
        countText.setTextColorAndSize(textColor, textSize);
    }

    private void updateTouchArea() {
        // Posted so that countText has its laid-out hit rect; that rect, grown by 8 dp on each
        // side, becomes the delegate's bounds, so taps near the number reach it.
        countText.post(new Runnable() {
            @Override
            public void run() {
                if (touchDelegate == null) {
                    touchDelegate = new ExpandedTouchDelegate(new Rect(), countText);
                    setTouchDelegate(touchDelegate);
                }
                countText.getHitRect(touchDelegate.getBounds());
                touchDelegate.getBounds().inset(-PADDING_DP, -PADDING_DP);
                touchDelegate.updateSlopBounds();
            }
        });

    }

    public void setLikeState(LikeTextView.LikeListener likeListener, boolean liked, int count) {
        // Negative counts become 0; a null listener keeps the current one.
        count = (count <= 0) ? 0 : count;
        setLikeAndCount(liked, count);
        if (likeListener != null) {
            setListener(likeListener);
        }
    }

    /**
     * 数字部分可单独点击
     */
    public void setLikeStateWithClick(LikeTextView.LikeListener likeListener, boolean liked, final int count, OnClickListener listener) {
        countText.setClickTextColor(clickColor);
        setLikeState(likeListener, liked, count);
        countText.setOnClickListener(listener);
    }

    public void setLikeAndCount(boolean liked, int count) {
        this.count = count;
        setLiked(liked);
        updateCount(count);
    }

    /**
     * Affects the display only: the shown amount is clamped to 0..maxCount, while the stored count
     * keeps the value it was given.
     */
    void updateCount(int count) {
        if (count >= maxCount) {
            count = maxCount;
        }
        countText.setAmount((count <= 0 ? 0 : count));
        updateTouchArea();
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        icon.setImageDrawable(liked ? praiseDrawable : unPraiseDrawable);
    }


    public void setMax(int number) {
        this.maxCount = number;
    }

    public void setListener(LikeTextView.LikeListener listener) {
        this.listener = listener;
        setOnClickListener(this);
    }

    public void toggleLike() {
        setLiked(!liked);

        // Records the new state, not the old one.
        pendingHistory.add(liked);

        if (animatorSet == null) {
            animatorSet = AnimUtil.bounce(icon);
        } else {
            // Cancelling and restarting lets rapid taps restart the bounce.
            animatorSet.cancel();
        }
        animatorSet.start();

        // The count stays within 0..maxCount; a like at count 5 with maxCount 5 leaves it at 5.
        if (liked) {
            if (count < maxCount) {
                count = count + 1;
            }
        } else {
            if (count > 0) {
                count = count - 1;
            }
        }

        countText.animateTo(count);
    }


    /**
     * Drops the report just handled and sends the next queued state, if any.
     */
    public void flushPending() {
        notifying = false;
        pendingHistory.removeFirst();
        if (pendingHistory.size() > 0) {
            notifyListener();
        }
    }

    private void notifyListener() {
        notifying = true;
        if (listener != null) {
            // Sends the oldest queued state with the count as it is now, which may already include
            // later taps.
            Boolean hisItem = pendingHistory.peekFirst();
            if (hisItem != null) {
                listener.onLikeChanged(hisItem, count);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!clickable) {
            return;
        }

        toggleLike();
        // Sends at once only when no earlier report is still waiting for flushPending.
        if (!notifying) {
            notifyListener();
        }
    }
}
