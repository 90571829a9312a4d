/*
 * Like button made of an icon and a count text. A click, once setListener has run, flips the liked
 * state, swaps the icon, bounces the view, changes the count and records the new state in a
 * history list with capacity HISTORY_SIZE. The listener is notified once and then stays silent
 * until reset() is called. reset() drops the first history entry and reports the next one if any,
 * so a click made while the owner is still handling an earlier change is reported after it. The
 * count text can take its own click listener, and a touch delegate widens its hit area.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.component.SynchronizedBoundedList;
import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.ExpandedTouchDelegate;

public class LikeTextView extends LinearLayout {
    /**
     * Capacity of likeHistory.
     */
    private static final int HISTORY_SIZE = 2;
    private Drawable likedDrawable;
    private Drawable unlikedDrawable;

    private ImageView likeImage;
    private TextView likeText;

    /**
     * Cap on the displayed count and on increments, set by setMax.
     */
    private int maxCount = Integer.MAX_VALUE;

    private boolean liked;
    private int likeCount;

    /**
     * True once the listener has been notified. Further clicks toggle and record without notifying
     * until reset() clears it.
     */
    private boolean notified;
    /**
     * Color of the count text when it has its own click listener.
     */
    private int clickColor;

    private LikeListener listener;

    /**
     * When false, clicks on the view are ignored; setCanClick also sets it.
     */
    public boolean canClick = true;

    private ExpandedTouchDelegate touchDelegate;
    /**
     * Extra touch area on each side of the count text's hit rect.
     */
    private final int touchPadding = ScreenUtils.dpToPx(8);
    private SynchronizedBoundedList<Boolean> likeHistory = new SynchronizedBoundedList<>(HISTORY_SIZE);
    private AnimatorSet animator;

    public LikeTextView(Context context) {
        this(context, null);
    }

    public LikeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Text size 0 keeps the layout's own size, and the margin applies only when positive.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.like_text_view, this, true);

        likeImage = (ImageView) view.findViewById(R.id.like_imageView);
        likeText = (TextView) view.findViewById(R.id.like_textView);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LikeTextView);
            likedDrawable = a.getDrawable(R.styleable.LikeTextView_likedImage);
            unlikedDrawable = a.getDrawable(R.styleable.LikeTextView_unLikedImage);
            int imagePadding = a.getDimensionPixelSize(R.styleable.LikeTextView_likeImagePadding, 0);
            int textLeftMargin = a.getDimensionPixelSize(R.styleable.LikeTextView_likeTextMarginLeft, 0);
            int textSize = a.getDimensionPixelSize(R.styleable.LikeTextView_likeTextSize, 0);
            clickColor = a.getColor(R.styleable.LikeTextView_clickColor, getResources().getColor(R.color.color1567f0));
            a.recycle();
            likeImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
            if (textLeftMargin > 0) {
                LayoutParams lp = (LayoutParams) likeText.getLayoutParams();
                lp.leftMargin = textLeftMargin;
                likeText.setLayoutParams(lp);
            }
            if (textSize != 0) {
                likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    public void initLike(LikeListener listener, boolean isLiked, int likeCount) {
        // Negative counts start as 0. A null listener leaves any earlier click handler in place.
        setLikedCount(isLiked, likeCount <= 0 ? 0 : likeCount);
        if (listener != null) {
            setListener(listener);
        }
    }

    public void initLikeWithClick(LikeListener listener, boolean isLiked, int likeCount, OnClickListener clickListener) {
        initLike(listener, isLiked, likeCount);
        // The count text is clickable only when the count is positive and a listener is given;
        // otherwise it becomes plain grey and not clickable.
        if (likeCount > 0 && clickListener != null) {
            likeText.setOnClickListener(clickListener);
            likeText.setTextColor(clickColor);
            likeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_gray_selector));
        } else {
            likeText.setOnClickListener(null);
            likeText.setClickable(false);
            likeText.setBackgroundDrawable(null);
            likeText.setTextColor(getResources().getColor(R.color.color757575));
        }
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        likeText.setPadding(left, top, right, bottom);
    }

    public void setLikedCount(boolean isLiked, int likeCount) {
        this.likeCount = likeCount;

        setLiked(isLiked);
        updateCount(likeCount);
    }

    void updateCount(final int likeCount) {
        // With a max of 999 and a count of 1500, "999" is shown; any value below 1 shows "0".
        int c = likeCount >= maxCount ? maxCount : likeCount;

        likeText.setText(c > 0 ? String.valueOf(c) : "0");

        updateTouchArea();
    }

    private void updateTouchArea() {
        // Posted so that the hit rect is read after the text has been laid out at its new width.
        likeText.post(new Runnable() {
            @Override
            public void run() {
                if (touchDelegate == null) {
                    // Created once and reused; later updates change its bounds rect in place.
                    touchDelegate = new ExpandedTouchDelegate(new Rect(), likeText);
                    setTouchDelegate(touchDelegate);
                }
                likeText.getHitRect(touchDelegate.getBounds());

                // A negative inset grows the rect; with touchPadding at 24px, a 60x40 rect becomes
                // 108x88.
                touchDelegate.getBounds().inset(-touchPadding, -touchPadding);
                touchDelegate.updateSlopBounds();
            }
        });
    }

    public void toggle() {
        // The state is flipped before it is recorded, so the history holds the state after the
        // click.
        setLiked(!liked);

        likeHistory.add(liked);

        // The bounce animator is created once and reused; it is cancelled first so that quick
        // clicks restart it from the beginning.
        if (animator == null) {
            animator = AnimUtil.bounce(this);
        } else {
            animator.cancel();
        }

        animator.start();

        // Liking increments only below maxCount. Unliking decrements.
        if (liked) {
            if (likeCount < maxCount) {
                likeCount++;
            }
        } else {
            // No lower bound is applied here, and updateCount shows "0" for any value below 1.
            likeCount--;
        }
        updateCount(likeCount);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * Each call installs a new click handler on this view.
     */
    public void setListener(LikeListener listener) {
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //翻转按钮状态
                if (canClick) {
                    toggle();

                    // Only the first click since the last reset notifies; later clicks just toggle
                    // and record.
                    if (!notified) {
                        notifyListener();
                    }
                }
            }
        });
    }

    /**
     * Example: a like and then an unlike before reset gives the history [true, false]. The first
     * click reports true, and reset drops it and reports false, which sets notified again.
     */
    public void reset() {
        notified = false;
        likeHistory.removeFirst();
        if (likeHistory.size() > 0) {
            notifyListener();
        }
    }

    private void notifyListener() {
        notified = true;
        if (listener != null) {
            // Reports the first history state together with the current count, not the count at
            // the time of that click.
            Boolean head = likeHistory.peekFirst();
            if (head != null) {
                listener.onLikeChanged(head, likeCount);
            }
        }
    }

    /**
     * The new icons appear only on the next setLiked call.
     */
    public void setLikeIcon(int likeIcon, int unlikeIcon) {
        likedDrawable = getResources().getDrawable(likeIcon);
        unlikedDrawable = getResources().getDrawable(unlikeIcon);
    }

    public void setLiked(boolean isLiked) {
        this.liked = isLiked;
        likeImage.setImageDrawable(isLiked ? likedDrawable : unlikedDrawable);
    }

    /**
     * The displayed text changes only on the next updateCount.
     */
    public void setMax(int maxLiked) {
        this.maxCount = maxLiked;
    }

    public interface LikeListener {
        void onLikeChanged(boolean isLike, int likedCount);
    }
}
