/*
 * Builds a compound view for a VIP purchase prompt. Every constructor calls initView, which
 * inflates vip_intro_buy_layout into this FrameLayout and caches four child views. bindStatus
 * fills the free-count text and shows or hides the expired notice. VipDialogHelper places the view
 * in a dialog and attaches click listeners through getTvConfirm and getIvClose.
 */
package net.fenrezo.android.common.vip;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.android.common.R;


public class ViewIntroBuyLayout extends FrameLayout {

    /**
     * These are cached once in initView, so bindStatus and the getters never search the view tree
     * again.
     */
    private View tvExpired;
    private TextView tvCount;
    private TextView tvConfirm;
    private ImageView ivClose;

    public ViewIntroBuyLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ViewIntroBuyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewIntroBuyLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the children are added to this FrameLayout and the
        // returned view is this layout itself, so the lookups below search its own tree.
        View self = LayoutInflater.from(context).inflate(R.layout.vip_intro_buy_layout, this, true);
        // Stored as a plain View because only its visibility is ever changed.
        tvExpired = self.findViewById(R.id.tv_expired_solution_vip);
        tvCount = (TextView) self.findViewById(R.id.tv_count_solution_vip);
        tvConfirm = (TextView) self.findViewById(R.id.tv_confirm_solution_vip);
        ivClose = (ImageView) self.findViewById(R.id.iv_close_solution_vip);
    }

    /**
     * The %d in the count text is filled by String.format, so freeCount 3 puts 3 in that place.
     */
    public void bindStatus(int status, int freeCount) {
        tvCount.setText(String.format("免费观看%d次，会员无限制", freeCount));
        // Only status 2 shows the expired notice. Any other value sets it to GONE, so it takes no
        // space in the layout.
        if (status == 2) {
            tvExpired.setVisibility(VISIBLE);
            tvConfirm.setText("");
        } else {
            tvExpired.setVisibility(GONE);
            tvConfirm.setText("");
        }
    }

    /**
     * Callers attach their own click handling through these getters, since the layout sets no
     * listeners itself.
     */
    public ImageView getIvClose() {
        return ivClose;
    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }
}
