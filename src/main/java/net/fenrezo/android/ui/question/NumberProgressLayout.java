/*
 * A previous / page / next bar for paging through questions. Three TextViews inflated from a
 * layout pass their clicks to one ProgressListener, and the page view does so only while
 * pageClickable is set. setProgress and setCurrentPage refresh the "current/total" label, hide the
 * previous button on page 1, switch the next label to the completion text on the last page, and
 * redraw the page arrow. The image and direction setters only store values, which take effect at
 * the next setCurrentPage or setPageClickable call.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

public class NumberProgressLayout extends RelativeLayout {

    private TextView prevView, nextView, pageView;

    /**
     * Page numbers start at 1: isFirstPage compares with 1.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Replaced by the nextBtnCompleteText attribute or by setCompleteText, and shown only on the
     * last page.
     */
    private String completeText = "完成";
    private String nextText = "下一题";

    /**
     * Read on every page click as well as when the arrow is drawn.
     */
    private boolean pageClickable = true; // 页码位置是否可点击
    private int pageImageRes = R.mipmap.ic_arrow_top_black; // 页码上的箭头
    private Direction direction = Direction.TOP;

    public enum Direction {
        TOP, //上箭头
        BOTTOM,//下箭头
    }

    /**
     * When false, setCurrentPage, setPreEnable and setNextEnable leave the labels and colors
     * untouched.
     */
    private boolean showText = true;
    private ProgressListener progressListener = null;

    public interface ProgressListener {
        void onPrevClick();

        void onNextClick();

        void onPageClick();
    }

    public NumberProgressLayout(Context context) {
        this(context, null);
    }

    public NumberProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run first, because the attributes are written straight into the inflated
     * TextViews. The next label is also stored, so later page changes can restore it after the
     * completion text.
     */
    public NumberProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressLayout, 0, 0);
        String prevBtnText = typedArray.getString(R.styleable.NumberProgressLayout_prevBtnText);
        String nextBtnText = typedArray.getString(R.styleable.NumberProgressLayout_nextBtnText);
        String completeText = typedArray.getString(R.styleable.NumberProgressLayout_nextBtnCompleteText);

        if (!TextUtils.isEmpty(prevBtnText)) {
            this.prevView.setText(prevBtnText);
        }
        if (!TextUtils.isEmpty(nextBtnText)) {
            this.nextText = nextBtnText;
            this.nextView.setText(nextBtnText);
        }
        if (!TextUtils.isEmpty(completeText)) {
            this.completeText = completeText;
        }
        typedArray.recycle();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_number_progress_layout, this, true);
        prevView = (TextView) rootView.findViewById(R.id.tv_prev_number_progress);
        nextView = (TextView) rootView.findViewById(R.id.tv_next_number_progress);
        pageView = (TextView) rootView.findViewById(R.id.tv_page_number_progress);
        // The listener is read at click time, so it can be set at any point; while it is null,
        // clicks do nothing.
        prevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null) {
                    progressListener.onPrevClick();
                }
            }
        });

        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null) {
                    progressListener.onNextClick();
                }
            }
        });

        pageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null && pageClickable) {
                    progressListener.onPageClick();
                }
            }
        });

        ViewUtils.setTransparentGrayBackground(new View[]{prevView});
        ViewUtils.setTransparentGrayBackground(new View[]{pageView});
        ViewUtils.setTransparentGrayBackground(new View[]{nextView});
    }


    /**
     * The total is stored before setCurrentPage runs, so the label and isLastPage use the new
     * total. For example, setProgress(3, 3) shows "3/3", shows the previous button and puts the
     * completion text on next.
     */
    public void setProgress(int currentPage, int totalPages) {
        this.totalPages = totalPages;
        setCurrentPage(currentPage);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        this.pageView.setText(String.format("%d/%d", this.currentPage, this.totalPages));
        this.prevView.setVisibility(isFirstPage() ? View.GONE : View.VISIBLE);
        // Text is only swapped when labels are shown; after setShowText(false) the next view stays
        // blank.
        if (showText) {
            this.nextView.setText(isLastPage() ? completeText : nextText);
        }
        if (pageClickable) {
            // BOTTOM draws the arrow under the number; every other direction, TOP by default,
            // draws it above.
            switch (direction) {
                case BOTTOM:
                    pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, pageImageRes);
                    break;
                default:
                    pageView.setCompoundDrawablesWithIntrinsicBounds(0, pageImageRes, 0, 0);
                    break;
            }
        } else {
            // Non-clickable pages show the number with no arrow.
            pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setPageImage(int pageImage) {
        this.pageImageRes = pageImage;
    }


    /**
     * Has the same effect as setPageImage: it stores the arrow drawable and leaves the direction
     * unchanged.
     */
    public void setPageImageDirection(int imageRes) {
        this.pageImageRes = imageRes;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Unlike the image setters, this applies immediately: it enables or disables the page view and
     * redraws or clears the arrow using the current direction.
     */
    public void setPageClickable(boolean generalState) {
        this.pageClickable = generalState;
        if (pageView != null) {
            pageView.setEnabled(generalState);
            if (generalState) {
                switch (direction) {
                    case BOTTOM:
                        pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, pageImageRes);
                        break;
                    default:
                        pageView.setCompoundDrawablesWithIntrinsicBounds(0, pageImageRes, 0, 0);
                        break;
                }
            } else {
                pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Before setProgress, both page fields are 0, so isFirstPage is false and isLastPage is true.
     */
    public boolean isFirstPage() {
        return currentPage == 1;
    }

    public boolean isLastPage() {
        return currentPage == totalPages;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Always makes the previous button visible, even on page 1, until the next setCurrentPage
     * hides it again. Its color changes only while labels are shown.
     */
    public void setPreEnable(boolean enable) {
        this.prevView.setVisibility(VISIBLE);
        if (showText) {
            if (enable) {
                this.prevView.setTextColor(Color.parseColor("#5a626b"));
            } else {
                this.prevView.setTextColor(Color.parseColor("#cccccc"));
            }
        }
    }

    public void setNextEnable(boolean enable) {
        this.nextView.setVisibility(VISIBLE);
        if (showText) {
            // Refreshes the label as well, so a changed completion text shows up here.
            this.nextView.setText(isLastPage() ? completeText : nextText);
            if (enable) {
                this.nextView.setTextColor(Color.parseColor("#5a626b"));
            } else {
                this.nextView.setTextColor(Color.parseColor("#cccccc"));
            }
        }
    }

    /**
     * Passing true does not bring the labels back; they return at the next setCurrentPage or
     * setNextEnable.
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
        if (!showText) {
            this.nextView.setText("");
            this.prevView.setText("");
            this.prevView.setVisibility(VISIBLE);
            this.nextView.setVisibility(VISIBLE);
        }
    }

    public TextView getTvPage() {
        return pageView;
    }

    /**
     * Takes effect at the next refresh of the next label.
     */
    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }


}
