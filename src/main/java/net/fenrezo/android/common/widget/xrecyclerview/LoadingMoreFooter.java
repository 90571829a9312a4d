/*
 * Footer for loading more items at the end of a list: init inflates the footer layout into this
 * view. setState either shows the loading layout, progress bar and loading text, or hides those
 * views and the footer itself.
 */
package net.fenrezo.android.common.widget.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.android.common.R;


/**
 * 上拉加载更多的 footer
 */
public class LoadingMoreFooter extends LinearLayout {

    /**
     * setState handles STATE_COMPLETE and STATE_END the same way; any other value leaves the views
     * unchanged.
     */
    public final static int STATE_LOADING = 0;
    public final static int STATE_COMPLETE = 1;
    public final static int STATE_END     = 2;

    private TextView   mFooterText;
    private ProgressBar mLoadingProgressBar;
    private View loadingLayout, loadMoreView;
    private TextView      loadingText;
    
    public LoadingMoreFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        
    }

    public void init(Context context){
        // Attaches the inflated layout to this view, so the lookups below search it.
        LayoutInflater.from(context).inflate(R.layout.view_pulllist_footer, this);
        loadMoreView = findViewById(R.id.load_more_view);
        loadingLayout = findViewById(R.id.loading_layout);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loadingText = (TextView) findViewById(R.id.loading_text);
    }

    /**
     * Accepts a style but changes nothing.
     */
    public void setProgressStyle(int style){
    }

    public void setState(int state) {
        switch (state){
            case STATE_COMPLETE:
            case STATE_END:
                loadMoreView.setVisibility(GONE);

                loadingLayout.setVisibility(GONE);
                mLoadingProgressBar.setVisibility(GONE);
                loadingText.setVisibility(GONE);
                this.setVisibility(GONE);

                break;

            case STATE_LOADING:
                loadMoreView.setVisibility(VISIBLE);

                loadingLayout.setVisibility(VISIBLE);
                mLoadingProgressBar.setVisibility(VISIBLE);
                loadingText.setVisibility(VISIBLE);
                // The loading text is set each time, replacing any text changed elsewhere.
                loadingText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                this.setVisibility(VISIBLE);

                break;

        }
    }

}
