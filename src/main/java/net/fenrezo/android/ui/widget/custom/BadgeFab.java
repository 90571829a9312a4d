package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;

public class BadgeFab extends CustomVisibilityFab {

    private static final int TEXT_SIZE_DP = 11;
    private static final int PADDING_DP = 2;
    private static final int BADGE_OFFSET_DP = 5;

    private static final String MAX_BADGE_TEXT = "99+";
    private static final int MAX_BADGE_COUNT = 99;
    private static final int BADGE_COLOR = Color.parseColor("#fc6c26");

    private String badgeText;
    private int badgeCount;
    private boolean showBadge;

    private int badgeOffset;
    private final float textSize;
    private final Paint textPaint;
    private final Paint badgePaint;
    private float textHeight;
    private final Rect badgeBounds;
    private final Rect anchorBounds;

    public BadgeFab(Context context) {
        this(context, null, 0);
    }

    public BadgeFab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setUseCompatPadding(true);

        final float density = getResources().getDisplayMetrics().density;

        badgeOffset = (int) (BADGE_OFFSET_DP * density);
        textSize = TEXT_SIZE_DP * density;
        final float padding = PADDING_DP * density;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(BADGE_COLOR);

        // The circle is sized once from "99+", the widest text shown, so every count gets the same
        // circle and textHeight gives one shared baseline offset.
        final Rect textBounds = new Rect();
        textPaint.getTextBounds(
                MAX_BADGE_TEXT, 0, MAX_BADGE_TEXT.length(), textBounds);
        textHeight = textBounds.height();
        final float maxSize = Math.max(
                textPaint.measureText(MAX_BADGE_TEXT), textHeight);

        // Example: at density 2 the padding is 4 px; if "99+" measures 30 px wide, halfSide is 4 +
        // 15 = 19 and the circle is 38 px across.
        final float halfSide = padding + maxSize / 2;
        badgeBounds = new Rect(0, 0, (int) (halfSide * 2), (int) (halfSide * 2));
        anchorBounds = new Rect();

        updateBadgeText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn for a count of 0 or while showBadge is false, so the text "0" is never
        // seen.
        if (badgeCount > 0 && showBadge) {
            // When the check on anchorBounds passes, the circle's right edge goes badgeOffset
            // beyond the anchor's right edge and its top badgeOffset above the anchor's top;
            // otherwise it keeps its last position, at first (0, 0).
            if (getContentRect(anchorBounds)) {
                badgeBounds.offsetTo(
                        anchorBounds.left + anchorBounds.width() - badgeBounds.width() + badgeOffset,
                        anchorBounds.top - badgeOffset
                );
            }
            final float cX = badgeBounds.centerX();
            final float cY = badgeBounds.centerY();
            canvas.drawCircle(cX, cY, badgeBounds.width() / 2f, badgePaint);
            textPaint.setTextSize(textSize);
            // drawText takes a baseline, so adding half the text height lowers the text to sit
            // roughly centred on cY.
            canvas.drawText(badgeText, cX, cY + (textHeight / 2f), textPaint);
        }
    }

    /**
     * 设置未读消息数. {@code <=0} 不会显示, 从1到99会显示出数字, 大于99会显示99+
     *
     * @param count : 未读提醒数值
     */
    public void setBadgeCount(@IntRange(from = 0L) int count) {
        // Negative counts are stored as 0. The check compares the raw argument, so setting the
        // same count again skips the redraw.
        if (count != badgeCount) {
            badgeCount = count <= 0 ? 0 : count;
            updateBadgeText();
            postInvalidate();
        }
    }

    /**
     * 显示角标时把角标位置（相对本 View）写入 out 并返回 true
     */
    public boolean getBadgeBounds(Rect out) {
        if (badgeCount > 0 && showBadge) {
            out.set(badgeBounds);
            return true;
        }
        return false;
    }

    /**
     * 返回当前未读数
     */
    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Counts above 99 show "99+", everything else its plain digits.
     */
    private void updateBadgeText() {
        if (badgeCount > MAX_BADGE_COUNT) {
            badgeText = String.valueOf(MAX_BADGE_TEXT);
        } else {
            badgeText = String.valueOf(badgeCount);
        }
    }

    public void setBadgeColor(@ColorInt int color) {
        badgePaint.setColor(color);
        postInvalidate();
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    /**
     * 设置是否显示红点提示
     */
    public void setShowBadge(boolean isShow) {
        this.showBadge = isShow;
        postInvalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only badgeCount is saved; showBadge and the badge colour are not.
        final Parcelable parcelable = super.onSaveInstanceState();
        final SavedState state = new SavedState(parcelable);
        state.badgeCount = badgeCount;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes state came from onSaveInstanceState above; any other Parcelable throws
        // ClassCastException.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setBadgeCount(savedState.badgeCount);
        requestLayout();
    }

    private static class SavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        private int badgeCount;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: super's fields first, then the count.
         */
        private SavedState(Parcel source) {
            super(source);
            badgeCount = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(badgeCount);
        }

        @Override
        public String toString() {
            return BadgeFab.class.getSimpleName()
                    + "." + SavedState.class.getSimpleName()
                    + "{" + Integer.toHexString(System.identityHashCode(this))
                    + " count=" + badgeCount
                    + "}";
        }
    }
}
