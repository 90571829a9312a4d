/*
 * Pull-to-refresh header that scales drags by adjustRate and grows its own height by the pull. It
 * slides and shapes a Material spinner inside its container as the pull grows. A private state
 * machine moves from NONE through PREPARE and PREPARE_COMPLETE to REFRESHING, then to DONE, and
 * back to NONE when the offset returns to 0. Because it is floating, the controller keeps it open
 * after a release past the trigger until finishRefresh. Its header and tip heights are read lazily
 * in canPull, which the controller calls when binding.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.widget.MaterialProgressDrawable;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.stickylayout.StickyDefaults;

public class TranslationRefreshHeader extends FrameLayout implements RefreshHeader {

    private static final int REFRESH_HEIGHT_DP = 40;
    // 动画经过这个比例就不再增加了
    private static final float MAX_PROGRESS_RATIO = 0.8f;

    /**
     * 40 dp in pixels, e.g. 120 at density 3; used only to limit how far the spinner slides.
     */
    private float refreshDistance;
    /**
     * Fraction of each drag delta that reaches the header; the adjustRate XML attribute can
     * override it.
     */
    private float adjustRate = 0.7f;

    /**
     * Both stay 0 until canPull runs after layout; a zero value is read again on each later
     * canPull.
     */
    private int headerHeight;
    private int tipHeight;

    private TranslationRefreshImageView headerImage;
    private LinearLayout container;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private static final int ROTATE_DURATION = 180;

    private RefreshState state = RefreshState.NONE;

    private MaterialProgressDrawable progressDrawable;
    private ImageView progressView;

    public void setImageResource(int id) {
        headerImage.setImageResource(id);
    }

    public void setImageBitmap(Bitmap bitmap) {
        headerImage.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        headerImage.setImageDrawable(drawable);
    }

    public TranslationRefreshHeader(@NonNull Context context) {
        super(context);
        initViews(null);
    }

    public TranslationRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public TranslationRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        inflate(getContext(), R.layout.sticky_normal_refresh_header, this);
        headerImage = (TranslationRefreshImageView) findViewById(R.id.iv_sticky_refresh_head_image);
        container = (LinearLayout) findViewById(R.id.ll_sticky_refresh_header_container);
        refreshDistance = ScreenUtils.getDensity() * REFRESH_HEIGHT_DP;

        // Without attributes the image, its max height and the container margin keep their layout
        // values, and adjustRate stays 0.7.
        if (attrs != null) {
            // 以下属性为了脱离项目可以独立使用此控件，某些Header有需求时，在xml里定义即可。
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TranslationRefreshHeader);
            Drawable drawable = typedArray.getDrawable(R.styleable.TranslationRefreshHeader_src);
            int imageMaxHeight = typedArray.getDimensionPixelSize(R.styleable.TranslationRefreshHeader_imageMaxHeight, -1);
            int progressMarginTop = typedArray.getDimensionPixelSize(R.styleable.TranslationRefreshHeader_progressMarginTop, 0);
            adjustRate = typedArray.getFloat(R.styleable.TranslationRefreshHeader_adjustRate, 0.7f);
            typedArray.recycle();
            headerImage.setImageDrawable(drawable);
            headerImage.setMaxHeight(imageMaxHeight);
            MarginLayoutParams layoutParams = (MarginLayoutParams) container.getLayoutParams();
            // Adds to the margin already set in the layout instead of replacing it.
            layoutParams.topMargin += progressMarginTop;
            container.setLayoutParams(layoutParams);
        }

        rotateUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(ROTATE_DURATION);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(ROTATE_DURATION);
        rotateDownAnimation.setFillAfter(true);

        progressDrawable = new MaterialProgressDrawable(getContext(), this);
        progressDrawable.updateSizes(0);
        progressDrawable.setAlpha(255);
        progressDrawable.setColorSchemeColors(new int[]{Color.WHITE});
        progressView = new ImageView(getContext());
        progressView.setImageDrawable(progressDrawable);

        // The spinner sits inside the container, so the container's translation in updateProgress
        // also moves it.
        container.addView(progressView);
    }

    @Override
    public void onRefreshComplete() {
        if (state != RefreshState.REFRESHING) {
            return;
        }
        setState(RefreshState.DONE);
    }

    @Override
    public boolean canPull() {
        // Pulling is refused from the start of a refresh until the offset returns to 0 and the
        // state goes back to NONE.
        boolean canPull = state != RefreshState.REFRESHING && state != RefreshState.DONE;
        if (headerHeight == 0) {
            headerHeight = getMeasuredHeight();
        }
        if (tipHeight == 0) {
            tipHeight = container.getMeasuredHeight();
        }
        return canPull;
    }

    @Override
    public void onRefreshStart() {
        if (state != RefreshState.PREPARE_COMPLETE) {
            return;
        }
        setState(RefreshState.REFRESHING);
    }

    @Override
    public int consumeScroll(int delta) {
        // The cast truncates toward zero: -15 becomes -10 (-10.5), and a delta of -1 becomes 0, so
        // very small steps are dropped.
        return (int) (delta * adjustRate);
    }

    @Override
    public int getMaxScrollHeight() {
        // The larger of the tip height and the image's extra height, e.g. image 600, header 400,
        // tip 80 gives 200. It is never negative, so the controller always uses it as the cap.
        return Math.max(tipHeight, headerImage.getMaxImageHeight() - headerHeight);
    }

    @Override
    public int getRefreshHeight() {
        return StickyDefaults.DEFAULT_STICKY_HEIGHT;
    }

    @Override
    public int getRefreshTipHeight() {
        return tipHeight;
    }

    @Override
    public boolean isFloating() {
        return true;
    }

    @Override
    public void setOffset(int offsetY) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = headerHeight + offsetY;
        setLayoutParams(params);
        updateStateByOffset(offsetY);
    }

    @Override
    public boolean isPreparing() {
        return state == RefreshState.PREPARE || state == RefreshState.PREPARE_COMPLETE;
    }

    private void updateStateByOffset(int offset) {
        // Offset 0 always returns to NONE, even from REFRESHING or DONE; this ends DONE when the
        // controller's bounce-back reaches the rest offset.
        if (offset == 0) {
            setState(RefreshState.NONE);
        } else if (state != RefreshState.REFRESHING && state != RefreshState.DONE) {
            // PREPARE below getRefreshHeight and PREPARE_COMPLETE at or above it; only
            // PREPARE_COMPLETE lets onRefreshStart move to REFRESHING.
            if (-getRefreshHeight() + offset < 0) {
                setState(RefreshState.PREPARE);
            } else {
                setState(RefreshState.PREPARE_COMPLETE);
            }
            updateProgress(offset);
        }
    }

    /**
     * 更新progressView位置
     */
    private void updateProgress(int offset) {
        // Example with tipHeight 100 and offset 70: step 0.7, stepDa 0.3, stepDv 0.5, so the trim
        // end is 0.4 and the arrow scale 0.5. The tension term is 0, the rotation (-0.25+0.2)*0.5
        // = -0.025 and the alpha 1. The spinner starts to draw only past 40% of tipHeight.
        float step = (offset * 1.0f) / tipHeight;
        float absStep = Math.abs(step);

        float stepDa = (float) Math.max(Math.min(1, absStep) - 0.4, 0);
        float stepDv = stepDa * 5f / 3f;

        // Non-zero only past tipHeight, and capped at three times tipHeight. For offset 200 and
        // tip 100 it gives tension 1, tip 0.25 and tipM 0.375, so the rotation is
        // (-0.25+0.4+0.75)*0.5 = 0.45.
        float tensionSlingshotPercent = Math.max(0, Math.min(Math.abs(offset) - tipHeight, tipHeight * 2) / (float) tipHeight);
        float tipSlingshotPercent = tensionSlingshotPercent / 4;
        float tipMSlingshotPercent = (float) (tipSlingshotPercent - Math.pow(tipSlingshotPercent, 2)) * 2;

        progressDrawable.showArrow(true);
        progressDrawable.setStartEndTrim(0f, Math.min(MAX_PROGRESS_RATIO, stepDv * MAX_PROGRESS_RATIO));
        progressDrawable.setArrowScale(Math.min(1f, stepDv));
        progressDrawable.setProgressRotation((-0.25f + stepDv * 0.4f + tipMSlingshotPercent * 2f) * 0.5f);
        progressView.setAlpha(Math.min(1f, step * 2));
        // offset/2 is integer division. With offset 70 and refreshDistance 120 the candidates are
        // 70 and 95, and the result is then capped at the spinner's own height.
        float progressOffsetY = Math.min(Math.min(offset, offset / 2 + refreshDistance / 2), progressView.getHeight());
        container.setTranslationY(progressOffsetY);
    }

    public void setState(RefreshState state) {
        // Repeated states are ignored, so the spinner is not started, stopped or reset on every
        // frame of a drag.
        if (state == this.state) {
            return;
        }
        switch (state) {
            case NONE: {
                progressDrawable.stop();
                container.setVisibility(GONE);
                progressDrawable.showArrow(true);
                // 重置样式
                progressDrawable.setStartEndTrim(0f, MAX_PROGRESS_RATIO);
                progressDrawable.setArrowScale(1f);
                break;
            }
            case PREPARE: {
                container.setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                break;
            }
            case PREPARE_COMPLETE: {
                container.setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                break;
            }
            case REFRESHING: {
                progressDrawable.start();
                container.setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                break;
            }
            case DONE: {
                // DONE keeps the container visible but hides the spinner until the offset returns
                // to 0.
                progressDrawable.stop();
                container.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                break;
            }
            default:
        }
        this.state = state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static enum RefreshState {
        // 恢复状态
        NONE,
        // 准备状态，未达到目标高度
        PREPARE,
        // 准备完成，已达到目标高度
        PREPARE_COMPLETE,
        // 正在刷新
        REFRESHING,
        // 刷新完成，等待动画回弹到正确高度
        DONE
    }
}
