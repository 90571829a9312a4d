/*
 * An image view that shows an icon chosen by a numeric level, drawn from one of two icon sets.
 * Construction reads the level and a style flag from XML attributes and sets the first icon. The
 * flag is kept, so later setLevel calls use the same set. The two static lookups give their own
 * icons to levels 6 to 10, and the first set also to level 0. They can be called without an
 * instance.
 */
package net.fenrezo.xuelec2.question.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.xuelec2.R;

public class HexagonLevelView extends AppCompatImageView {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScoreLevel {
    }

    /**
     * This is the index of the level attribute in the styleable array; the style flag is read from
     * index 1.
     */
    private static final int LEVEL_INDEX = 0;

    private boolean alternateStyle;

    public HexagonLevelView(Context context) {
        this(context, null);
    }

    public HexagonLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HexagonLevelView);
        @ScoreLevel
        int level = a.getInt(LEVEL_INDEX, 5);
        alternateStyle = a.getBoolean(1, false);
        setImageResource(alternateStyle ? getAltLevelIcon(level) : getLevelIcon(level));
        // Recycling happens only after both reads, because the TypedArray must not be used once it
        // is recycled.
        a.recycle();
    }

    public void setLevel(@ScoreLevel int level) {
        setImageResource(alternateStyle ? getAltLevelIcon(level) : getLevelIcon(level));
    }

    @DrawableRes
    @SuppressLint("SwitchIntDef")
    public static int getLevelIcon(int level) {
        switch (level) {
            case 10:
                return R.drawable.cq;
            case 9:
                return R.drawable.cr;
            case 8:
                return R.drawable.cn;
            case 7:
                return R.drawable.co;
            case 6:
                return R.drawable.cp;
            case 0:
                return R.mipmap.cn;
            default:
                return R.mipmap.c9;
        }
    }

    /**
     * Unlike getLevelIcon, this has no case for level 0, so 0 shares the default with every level
     * outside 6 to 10.
     */
    public static int getAltLevelIcon(@ScoreLevel int level) {
        switch (level) {
            case 10:
                return R.mipmap.c5;
            case 9:
                return R.mipmap.c8;
            case 8:
                return R.mipmap.bw;
            case 7:
                return R.mipmap.bz;
            case 6:
                return R.mipmap.c2;
            default:
                return R.mipmap.c_;
        }
    }

}
