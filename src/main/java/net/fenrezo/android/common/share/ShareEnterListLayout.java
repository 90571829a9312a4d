/*
 * A white, vertical share panel inflated from co_share_list. It finds a share-in section, a
 * share-out section and six platform rows. It registers itself as the click listener of the six
 * rows and turns each click into the matching ShareCallback method, chosen by view id. The getters
 * expose the views so a host can hide a section, as XLShareActivity does by shareType.
 */
package net.fenrezo.android.common.share;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.fenrezo.android.common.R;


public class ShareEnterListLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Section containers with no click listener from this class; XLShareActivity only changes
     * their visibility.
     */
    private View viewShareIn, viewShareOut;

    //fenrezo space share
    private View viewXLSpaceShare;
    //qq friend share
    private View viewQQShare;
    //qzone share
    private View viewQZoneShare;
    //wx friend share
    private View viewWXShare;
    //wx circle share
    private View viewWXCircleShare;
    //weibo share
    private View viewWeiboShare;

    /**
     * Optional; while it is null, row clicks are dropped and nothing is replayed later, so set it
     * before the panel can be tapped.
     */
    private ShareCallback shareCallback;

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public ShareEnterListLayout(Context context) {
        super(context);
        init(context);
    }

    public ShareEnterListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareEnterListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor. The layout is attached to this view, so rootView lookups search
     * this view's own children. Each of the six rows must exist in co_share_list, since
     * setOnClickListener is called on every one of them.
     */
    void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        View rootView = LayoutInflater.from(context).inflate(R.layout.co_share_list, this, true);
        viewShareIn = rootView.findViewById(R.id.ll_share_in);
        viewShareOut = rootView.findViewById(R.id.ll_share_out);
        viewXLSpaceShare = rootView.findViewById(R.id.ll_xl_space_share);
        viewQQShare = rootView.findViewById(R.id.ll_qq_friend_share);
        viewQZoneShare = rootView.findViewById(R.id.ll_qzone_share);
        viewWXShare = rootView.findViewById(R.id.ll_wx_friend_share);
        viewWXCircleShare = rootView.findViewById(R.id.ll_wx_circle_share);
        viewWeiboShare = rootView.findViewById(R.id.ll_weibo_share);
        viewXLSpaceShare.setOnClickListener(this);
        viewQQShare.setOnClickListener(this);
        viewQZoneShare.setOnClickListener(this);
        viewWXShare.setOnClickListener(this);
        viewWXCircleShare.setOnClickListener(this);
        viewWeiboShare.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (shareCallback != null) {
            // A click from any view other than the six rows falls through the chain with no call.
            int i = v.getId();
            if (i == R.id.ll_xl_space_share) {
                shareCallback.onXLSpaceShare();

            } else if (i == R.id.ll_qq_friend_share) {
                shareCallback.onQQShare();

            } else if (i == R.id.ll_qzone_share) {
                shareCallback.onQZoneShare();

            } else if (i == R.id.ll_wx_friend_share) {
                shareCallback.onWXShare();

            } else if (i == R.id.ll_wx_circle_share) {
                shareCallback.onWXCircleShare();

            } else if (i == R.id.ll_weibo_share) {
                shareCallback.onWeiboShare();

            }
        }
    }

    public View getViewShareIn() {
        return viewShareIn;
    }

    public View getViewShareOut() {
        return viewShareOut;
    }

    public View getViewXLSpaceShare() {
        return viewXLSpaceShare;
    }

    public View getViewQQShare() {
        return viewQQShare;
    }

    public View getViewQZoneShare() {
        return viewQZoneShare;
    }

    public View getViewWXShare() {
        return viewWXShare;
    }

    public View getViewWXCircleShare() {
        return viewWXCircleShare;
    }

    public View getViewWeiboShare() {
        return viewWeiboShare;
    }

    /**
     * One method per share row. onXLSpaceShare is the in-app space entry.
     */
    public interface ShareCallback {
        void onXLSpaceShare();

        void onQQShare();

        void onWXShare();

        void onQZoneShare();

        void onWXCircleShare();

        void onWeiboShare();
    }
}
