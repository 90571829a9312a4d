/*
 * A single entry in the icon grid: a centered vertical LinearLayout, inflated from the item
 * layout, holding a badge-capable icon and a title. Every constructor ends in initViews, so the
 * child views exist before bind fills them. For parent accounts, the icon gets extra padding and a
 * shifted red point.
 */
package net.fenrezo.android.ui.myinfo;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.redpoint.RedPointImageView;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

/**
 * 个人中心界面的单个图标入口
 */
public class MyInfoView extends LinearLayout {
    private TextView titleView;
    private RedPointImageView iconView;

    public MyInfoView(Context context) {
        this(context, null);
    }

    public MyInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MyInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.item_my_info, this);
        // MyInfoLayout replaces these params with its own cell size after bind.
        setLayoutParams(new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT));
        setBackgroundResource(R.color.white);
        ViewUtils.setBackgroundCompat(this, R.drawable.circle_transparent_white);
        iconView = (RedPointImageView) findViewById(R.id.iv_my_info);
        titleView = (TextView) findViewById(R.id.tv_my_info);
        if (AccountManager.getInstance().isCurrentParent()) {
            //家长端给图标加入padding，并设置红点偏移
            int top = ScreenUtils.dpToPx(4.0F);
            iconView.setPadding(top, top, top, 0);
            iconView.setPointPadding(top, -top);
        }
    }

    /**
     * A null redNodeType leaves any red-node types set earlier unchanged.
     */
    public void bind(String text, @DrawableRes int imgRes, String redNodeType) {
        titleView.setText(text);
        iconView.setImageResource(imgRes);
        if (redNodeType != null) {
            iconView.setRedNodeTypes(redNodeType);
        }
    }
}
