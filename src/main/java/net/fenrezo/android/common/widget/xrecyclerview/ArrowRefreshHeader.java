/*
 * Pull-to-refresh header for a list: the inflated header starts collapsed at height 0, and onMove
 * grows it by each drag delta, flipping between state 0 and 1 by whether the visible height has
 * passed headerHeight. onRelease moves to state 2 when released past that height, then animates
 * the header to rest at headerHeight while refreshing, or back to 0 otherwise. reset animates it
 * to 0 and then returns to state 0. setState keeps the arrow, progress bar and tip text in step
 * with the state, and setVisiableHeight resizes the header and its arrow container together.
 */
package net.fenrezo.android.common.widget.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import net.fenrezo.android.common.R;


public class ArrowRefreshHeader extends LinearLayout implements RefreshHeader {



    /**
     * Inflated content; its layout height is the visible height that drags and animations change.
     */
    protected FrameLayout headerView;
    protected LinearLayout arrowContainer;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView tipsText;


    private Context context;

    /**
     * Turn the arrow between 0 and -180 degrees around its centre; fillAfter keeps it at the end
     * angle once the animation stops.
     */
    private Animation rotateUp;
    private Animation rotateDown;

    private String pullLabel;
    private String releaseLabel;
    private String refreshingLabel;
    private String doneLabel;
    private final int rotateDuration = 180;

    // 0 下拉, 1 释放刷新, 2 刷新中, 3 完成
    private int state = 0;

    /**
     * Drag threshold: a visible height above it means a release refreshes, and while refreshing
     * the header rests at this height.
     */
    public int headerHeight;


    public ArrowRefreshHeader(Context context) {
        super(context);
        init(context);
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {

        this.context = context;

        // 初始情况，设置下拉刷新view高度为0
        headerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_recycle_pulllist_header,
                                                                        null);
        arrowContainer = (LinearLayout) headerView.findViewById(R.id.ll_arrow_container);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        // Bottom gravity keeps the content pinned to the lower edge as the visible height changes.
        this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        addHeaderView();

        // These lookups go through this layout, so they only find the views after addHeaderView
        // has attached headerView.
        arrowImage = (ImageView) findViewById(R.id.head_arrowImageView);
        tipsText = (TextView) findViewById(R.id.head_tipsTextView);

        progressBar = (ProgressBar) findViewById(R.id.head_progressBar);

        rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                       0.5f);
        rotateUp.setDuration(rotateDuration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                         0.5f);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Taken once during construction; CoverArrowRefreshHeader overwrites it when built from
        // XML.
        headerHeight = this.getMeasuredHeight();

        pullLabel = getResources().getString(R.string.pull_to_refresh_pull_label);
        releaseLabel = getResources().getString(R.string.pull_to_refresh_release_label);
        refreshingLabel = getResources().getString(R.string.pull_to_refresh_refreshing_label);
        doneLabel = getResources().getString(R.string.pull_to_refresh_done_label);
    }

    void addHeaderView() {
        // Added at height 0, so nothing shows until onMove or setVisiableHeight enlarges it.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setProgressStyle(int style) {
    }

    public void setArrowImageView(int resid) {
        arrowImage.setImageResource(resid);
    }

    public void setTextColor(int color){
        if(tipsText!=null) {
            tipsText.setTextColor(color);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Repeating the current state is a no-op, so animations are not restarted on every move
        // event.
        if (state == this.state) {
            return;
        }

        // 显示箭头图片或进度条
        if (state == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // The block above sets arrow and progress visibility; this switch then adjusts the tip
        // text, and for state 0 hides the arrow again, so a header below the threshold shows
        // nothing.
        switch (state) {
            case 0:
                // Going back from 1 rotates the arrow down again, and leaving 2 drops any leftover
                // animation, before everything is hidden.
                if (this.state == 1) {
                    arrowImage.startAnimation(rotateDown);
                }
                if (this.state == 2) {
                    arrowImage.clearAnimation();
                }
                arrowImage.setVisibility(View.GONE);  // 隐藏箭头图片
                progressBar.setVisibility(View.GONE);  // 隐藏进度条
                tipsText.setVisibility(View.GONE);
                tipsText.setText(pullLabel);
                break;
            case 1:
                if (this.state != 1) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUp);
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setText(releaseLabel);
                }
                break;
            case 2:
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(refreshingLabel);
                break;
            case 3:
                tipsText.setVisibility(View.GONE);
                tipsText.setText(doneLabel);
                break;
            default:
        }

        // Stored last, because the cases above compare against the previous state in this.state.
        this.state = state;
    }


    public void setHeaderText(String pullLabel, String releaseLabel, String refreshingLabel, String doneLabel) {
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        this.refreshingLabel = refreshingLabel;
        this.doneLabel = doneLabel;
    }

    @Override
    public void reset() {
        resetHeight();
    }

    public int getVisiableHeight() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.height;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, and headerView and arrowContainer both get the same height.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) arrowContainer.getLayoutParams();
        lp2.height = height;
        arrowContainer.setLayoutParams(lp2);

    }

    public boolean isOnTop(RecyclerView rv) {
        return true;
    }

    @Override
    public void onMove(float delta) {
        // An upward drag with the header already collapsed is ignored. For example, with
        // headerHeight 100, a height of 80 plus delta 30 gives 110 and switches to state 1, while
        // 80 minus 30 gives 50 and state 0.
        if (getVisiableHeight() > 0 || delta > 0) {
            setVisiableHeight((int) delta + getVisiableHeight());

            if (state <= 1) { // 未处于刷新状态，更新箭头
                if (getVisiableHeight() > headerHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    @Override
    public boolean onRelease() {
        int height = getVisiableHeight();
        boolean isOnRefresh = false;
        // Only a release past headerHeight while not yet refreshing starts a refresh, which is the
        // only case that returns true.
        if (getVisiableHeight() > headerHeight && state < 2) {
            setState(2);
            isOnRefresh = true;
        }
        if (state == 2 && height <= headerHeight) {

        }
        // 处于刷新状态，将下拉头保留在原位置
        animateHeight(state == 2 ? headerHeight : 0, false);
        return isOnRefresh;
    }


    public void resetHeight() {
        animateHeight(0, true);
    }


    /**
     * Animates over 200 ms from the current visible height; with resetAfter, the state drops to 0
     * on the frame that reaches the target, just before that height is applied.
     */
    void animateHeight(final int targetHeight, final boolean resetAfter) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisiableHeight(), targetHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((int) animation.getAnimatedValue() == targetHeight && resetAfter) {
                    ArrowRefreshHeader.this.setState(0);
                }
                setVisiableHeight((int) animation.getAnimatedValue());
            }
        });

        animator.start();
    }

    /**
     * Buckets the gap between now and date into whole units, taking a month as 30 days and a year
     * as 360. For example, 7200 seconds gives 2 with the hour suffix, and 90 seconds gives 1 with
     * the minute suffix.
     */
    public static String formatTimeAgo(Date date) {
        long now = System.currentTimeMillis();
        int seconds = (int) ((now - date.getTime()) / 1000);
        if (seconds == 0) {
            return "刚刚";
        } else if (seconds > 0 && seconds < 60) {
            return seconds + "秒前";
        } else if (seconds >= 60 && seconds < 60 * 60) {
            return Math.max(seconds / 60, 1) + "分钟前";
        } else if (seconds >= 60 * 60 && seconds < 60 * 60 * 24) {
            return (seconds / 3600) + "小时前";
        } else if (seconds >= 60 * 60 * 24 && seconds < 60 * 60 * 24 * 30) {
            return (seconds / (3600 * 24)) + "天前";
        } else if (seconds >= 60 * 60 * 24 * 30 && seconds < 60 * 60 * 24 * 30 * 12) {
            return (seconds / (3600 * 24 * 30)) + "月前";
        } else {
            return (seconds / (3600 * 24 * 30 * 12)) + "年前";
        }
    }
}
