/*
 * A pull-to-refresh header for the SmartRefresh layout that shows a Material progress circle, an
 * optional Bezier wave filled behind it, and a completion text with a ripple background. The
 * layout drives it through the RefreshHeader callbacks. onPulling and onReleasing move the circle,
 * wave and text with the drag offset and update the arrow. onStartAnimator starts the spinner and
 * centres the circle, onStateChanged switches visibility, and onFinish stops the spinner and
 * returns how long the layout should wait. Both children are laid out above the header's top edge
 * and come into view only through translationY.
 */
package net.fenrezo.android.extension.recycler.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.widget.CircleRippleDrawable;
import net.fenrezo.android.common.widget.MaterialProgressDrawable;
import net.fenrezo.android.extension.R;

public class MaterialHeader extends ViewGroup implements RefreshHeader {
    public static final int SIZE_LARGE = 0;
    public static final int SIZE_DEFAULT = 1;
    private static final int DEFAULT_BG_COLOR = 0xFFFAFAFA;//背景固定浅灰
    private static final float DEFAULT_DRAG_RATE = .8f;
    @VisibleForTesting
    private static final int SMALL_SIZE_DP = 40;
    @VisibleForTesting
    private static final int LARGE_SIZE_DP = 56;

    /**
     * Returned by onFinish as the wait before the layout closes, but only when the completion
     * animation is enabled.
     */
    private static final int COMPLETE_DELAY_MS = 700;

    //HeadView内嵌元素
    private ImageView circleView;
    private MaterialProgressDrawable progressDrawable;
    private TextView completeTextView;
    private Path wavePath;
    private Paint wavePaint;

    //状态记录
    private String completeText = "刷新完成";
    /**
     * Foreground and background colours given to the CircleRippleDrawable created in the
     * RefreshFinish state.
     */
    @ColorInt
    private int completeFgColor = 0xFFFFBB5E;//前景橙色
    @ColorInt
    private int completeBgColor = 0xFFFFFFFF;//背景白色
    private boolean refreshing = false;
    /**
     * Off by default and set through setIeNeedCompleteAnim. While it is false, RefreshFinish shows
     * nothing and onFinish returns 0.
     */
    private boolean needCompleteAnim = false;
    private boolean refreshFinished;
    //水波
    private boolean showBezierWave = false;
    /**
     * waveHeight is how far the wave's tip dips below waveBase, the y where the wave meets both
     * sides.
     */
    private int waveHeight;
    private int waveBase;
    //高度
    private int circleHeight;

    public MaterialHeader(Context context) {
        super(context);
        initView(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        // onMeasure always reports the suggested minimum height, so this value is the header's
        // height unless a background needs more.
        setMinimumHeight(DensityUtil.dp2px(100));
        progressDrawable = new MaterialProgressDrawable(getContext(), this);
        progressDrawable.setBackgroundColor(0);
        progressDrawable.setAlpha(0xFF);
        // The spinner cycles through these five colours until setPrimaryColors or
        // setProgressColors replaces them.
        progressDrawable.setColorSchemeColors(-0xff6634, -0xbbbc, -0x996700, -0x559934, -0x7800);
        circleView = new ImageView(getContext());
        circleView.setImageDrawable(progressDrawable);
        circleView.setVisibility(View.GONE);
        completeTextView = new TextView(getContext());
        completeTextView.setVisibility(View.GONE);
        completeTextView.setTextColor(0xFFFFFFFF);//文字固定白色
        completeTextView.setGravity(Gravity.CENTER);
        completeTextView.setText(completeText);
        // The text view is added first, so the circle draws above it.
        addView(completeTextView);
        addView(circleView);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels by density; for example, density 3 gives 120px.
        circleHeight = (int) (SMALL_SIZE_DP * metrics.density);

        //水波
        wavePath = new Path();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialHeader);
        showBezierWave = ta.getBoolean(R.styleable.MaterialHeader_mhShowBezierWave, showBezierWave);
        wavePaint.setColor(ta.getColor(R.styleable.MaterialHeader_mhPrimaryColor, 0xFF11BBFF));
        if (ta.hasValue(R.styleable.MaterialHeader_mhShadowRadius)) {
            final int shadowRadius = ta.getDimensionPixelOffset(R.styleable.MaterialHeader_mhShadowRadius, 0);
            final int shadowColor = ta.getColor(R.styleable.MaterialHeader_mhShadowColor, 0xff000000);
            wavePaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            // Paint shadow layers on shapes need software rendering, so the header switches to a
            // software layer only when a shadow radius is set.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // The TypedArray must be recycled after reading.
        ta.recycle();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The circle is forced to a circleHeight square, and the text gets the header's width spec
        // with an exact 40dp height.
        circleView.measure(MeasureSpec.makeMeasureSpec(circleHeight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleHeight, MeasureSpec.EXACTLY));
        completeTextView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPx(40), MeasureSpec.EXACTLY));
        // heightMeasureSpec is ignored; the height is always the suggested minimum.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getSuggestedMinimumHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        final int width = getMeasuredWidth();
        final int circleWidth = circleView.getMeasuredWidth();
        final int circleHeight = circleView.getMeasuredHeight();

        // In the layout editor, once onInitialized has set waveBase, the circle is shown fully
        // drawn and centred on the wave base.
        if (isInEditMode() && waveBase > 0) {
            final int top = waveBase - circleHeight / 2;
            circleView.layout((width / 2 - circleWidth / 2),
                    top,
                    (width / 2 + circleWidth / 2),
                    top + circleHeight);
            progressDrawable.showArrow(true);
            progressDrawable.setStartEndTrim(0, .8f);
            progressDrawable.setArrowScale(1f);
            circleView.setAlpha(1.0f);
            circleView.setVisibility(View.VISIBLE);
            completeTextView.setVisibility(View.GONE);
        } else {
            // At runtime the circle's top is at -circleHeight, so it stays hidden above the edge
            // until onPulling(...) translates it down.
            circleView.layout((width / 2 - circleWidth / 2), (-this.circleHeight),
                    (width / 2 + circleWidth / 2), (circleHeight - this.circleHeight));
        }
        // The text is centred horizontally with its bottom at y 0, so it stays hidden until
        // onPulling moves it down by the offset.
        completeTextView.layout(width / 2 - completeTextView.getMeasuredWidth() / 2,
                -completeTextView.getMeasuredHeight(),
                width / 2 + completeTextView.getMeasuredWidth() / 2, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path runs from the top-left corner down to waveBase, then along a quadratic curve to
        // the right edge, then up to the top-right corner. The curve's control point sits
        // 1.9×waveHeight below waveBase. For example, waveBase 100 and waveHeight 50 put the
        // control point at y 195 and the curve's lowest point at 147.5. The wave is painted before
        // the children, so the circle sits on top.
        if (showBezierWave) {
            wavePath.reset();
            wavePath.lineTo(0, waveBase);
            wavePath.quadTo(getMeasuredWidth() / 2, waveBase + waveHeight * 1.9f, getMeasuredWidth(), waveBase);
            wavePath.lineTo(getMeasuredWidth(), 0);
            canvas.drawPath(wavePath, wavePaint);
        }
        super.dispatchDraw(canvas);
    }

    public MaterialHeader setProgressStyle(int style) {
        // Other style values are ignored. The drawable is detached and reattached because
        // ImageView ignores setting the same drawable again, which lets the view pick up the size
        // change from updateSizes; the new circleHeight applies at the next measure pass.
        if (style == SIZE_LARGE || style == SIZE_DEFAULT) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (style == SIZE_LARGE) {
                circleHeight = (int) (metrics.density * LARGE_SIZE_DP);
            } else {
                circleHeight = (int) (metrics.density * SMALL_SIZE_DP);
            }
            circleView.setImageDrawable(null);
            progressDrawable.updateSizes(style);
            circleView.setImageDrawable(progressDrawable);
        }
        return this;
    }

    public MaterialHeader setShowBezierWave(boolean show) {
        showBezierWave = show;
        return this;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        // Wave size is set here only for the layout editor preview; at runtime the pull callbacks
        // set it.
        if (isInEditMode()) {
            waveBase = height / 2;
            waveHeight = waveBase;
        }
    }

    /**
     * Runs during the pull, and from onReleasing(...) while the spinner is not running. Example
     * with height 100 and offset 150: ratio 1.5, run 0.6, originRotation 1.0, diffTo180 0.5, curve 0.21875,
     * rotation 0.29375, targetRotation 0.8.
     */
    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        //更新贝塞尔水波
        if (showBezierWave) {
            waveBase = Math.min(offset, height);//达到最大高度后，开始变平
            waveHeight = Math.max(0, offset - height);//波尖的高度
            postInvalidate();
        }

        //更新箭头旋转
        final float ratio = 1f * offset / height; //刷新比例 >=1可用来区分是否进入刷新状态
        final double run = Math.min(1, Math.abs(ratio)) - .4;
        final float originRotation = (float) Math.max(run, 0) * 5 / 3;
        final float diffTo180 = Math.max(0, Math.min(Math.abs(offset) - height, 2f * height) / (float) height);
        final float curve = (float) (diffTo180 / 4 - Math.pow(diffTo180 / 4, 2)) * 2f;
        final float rotation = (-0.25f + .4f * originRotation + curve * 2f) * .5f;
        final float targetRotation = originRotation * .8f;

        // While refreshing, the running spinner owns the arrow, trim and rotation, so only alpha
        // and position are updated.
        if (!refreshing) {
            progressDrawable.showArrow(true);
            progressDrawable.setStartEndTrim(0, Math.min(0.8f, targetRotation));//设置圆点的起始和结束旋转角度
            progressDrawable.setArrowScale(Math.min(1f, originRotation));//设置箭头大小进度
            progressDrawable.setProgressRotation(rotation);
        }
        // Alpha reaches 1 at half the header height; for example, offset 30 with height 100 gives
        // 0.6.
        circleView.setAlpha(Math.min(1, ratio * 2));
        float fromTop = offset / 2 + circleHeight / 2;
        // The circle moves by the smaller of the offset and offset/2 + circleHeight/2. For
        // example, offset 150 with circleHeight 120 gives min(150, 135) = 135, while for small
        // offsets it follows the finger exactly.
        circleView.setTranslationY(Math.min(offset, fromTop));
        completeTextView.setTranslationY(offset);
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
        if (!progressDrawable.isRunning()) {//如果动画没有开始，拖动过程需要更新进度
            onPulling(percent, offset, height, maxDragHeight);
        } else if (showBezierWave) {
            waveBase = Math.min(offset, height);//达到最大高度后，开始变平
            waveHeight = Math.max(0, offset - height);//波尖的高度
            postInvalidate();
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        progressDrawable.start();
        // The circle is laid out with its top at -circleHeight, so this translation puts its
        // centre at height/2. For example, height 300 and circleHeight 120 give a translation of
        // 210, a top at 90 and a centre at 150. The animation is skipped when the circle is
        // already there.
        if ((int) circleView.getTranslationY() != (height / 2 + circleHeight / 2)) {
            circleView.animate().translationY(height / 2 + circleHeight / 2);
        }
        // The same centring is applied to the text using its own height, since it too is laid out
        // just above the top edge.
        completeTextView.animate().translationY(height / 2 + completeTextView.getHeight() / 2);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // refreshing is true only in the Refreshing state, so onPulling(...) resumes arrow updates
        // after any other state change.
        refreshing = false;
        switch (newState) {
            case None:
                circleView.setVisibility(View.GONE);
                completeTextView.setVisibility(View.GONE);
                break;
            case PullDownToRefresh:
                refreshFinished = false;
                circleView.setVisibility(View.VISIBLE);
                completeTextView.setVisibility(View.GONE);
                // Restores the scale that onFinish animates to 0, so each new pull starts with a
                // full-size circle.
                circleView.setScaleX(1);
                circleView.setScaleY(1);
                break;
            case Refreshing:
                refreshing = true;
                break;
            case RefreshFinish:
                if (!needCompleteAnim) {
                    break;
                }
                // The text replaces the circle and gets a new ripple background centred on its
                // current size, using the colours set at that moment.
                completeTextView.setVisibility(View.VISIBLE);
                circleView.setVisibility(View.GONE);
                ViewCompat.setBackground(completeTextView,
                        new CircleRippleDrawable(completeBgColor, completeFgColor,
                                completeTextView.getWidth() / 2, completeTextView.getHeight() / 2));
                break;
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        progressDrawable.stop();
        circleView.animate().scaleX(0).scaleY(0);
        circleView.setVisibility(View.GONE);
        refreshFinished = true;
        // The layout waits this many milliseconds before closing the header.
        return needCompleteAnim ? COMPLETE_DELAY_MS : 0;//完成刷新的动画时间
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            wavePaint.setColor(colors[0]);
        }
        progressDrawable.setColorSchemeColors(colors);
    }

    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // FixedFront keeps the header in place above the content, so the circle and text are moved
        // only by their own translations.
        return SpinnerStyle.FixedFront;
    }

    /**
     * 设置刷新进度圈的颜色
     */
    public MaterialHeader setProgressColors(@ColorInt int... colors) {
        progressDrawable.setColorSchemeColors(colors);
        return this;
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
        if (completeTextView != null) {
            completeTextView.setText(this.completeText);
        }
    }

    /**
     * Colour changes take effect at the next RefreshFinish state, when the ripple drawable is
     * created.
     */
    public void setCompleteFgColor(@ColorInt int completeFgColor) {
        this.completeFgColor = completeFgColor;
    }

    public void setCompleteBgColor(@ColorInt int completeBgColor) {
        this.completeBgColor = completeBgColor;
    }

    public void setCompleteColor(@ColorInt int completeBgColor, @ColorInt int completeFgColor) {
        this.completeFgColor = completeFgColor;
        this.completeBgColor = completeBgColor;
    }

    /**
     * Controls both the RefreshFinish text display and the delay onFinish returns.
     */
    public void setIeNeedCompleteAnim(boolean completeAnim) {
        this.needCompleteAnim = completeAnim;
    }
}
