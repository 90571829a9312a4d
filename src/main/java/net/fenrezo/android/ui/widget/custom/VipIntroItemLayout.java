/*
 * Shows one service row: an icon loaded through ImageLoader, a text label and a green check or red
 * cross, inside a card with fixed side and bottom margins. bind() stores the item and fills the
 * three views. A click on the row passes the bound item to the registered ItemCallback.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.vip.ServiceDetailListDTO;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.ui.R;

public class VipIntroItemLayout extends LinearLayout implements View.OnClickListener {

    private ServiceDetailListDTO.MemberService item;

    private ImageView iconView;
    private TextView nameView;
    private ImageView normalUserIcon;

    private ItemCallback callback;

    public VipIntroItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public VipIntroItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipIntroItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        View v = LayoutInflater.from(context).inflate(R.layout.vip_intro_item_layout, this, true);

        iconView = (ImageView) v.findViewById(R.id.iv_vipIntro_serviceIcon);
        nameView = (TextView) v.findViewById(R.id.tv_vipIntro_serviceName);
        normalUserIcon = (ImageView) v.findViewById(R.id.iv_vipIntro_normalUser);

        // The row handles its own clicks, routing them to onClick below.
        this.setOnClickListener(this);
        this.setBackgroundResource(R.drawable.bg_white_card_shadow);

        // 12dp side margins and a 10dp bottom margin, converted to pixels, so that stacked rows
        // are spaced apart.
        int bottomMargin = ScreenUtils.dpToPx(10f);
        int parentMargin = ScreenUtils.dpToPx(12f);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(parentMargin, 0, parentMargin, bottomMargin);
        this.setLayoutParams(params);
    }

    public void setIntroItemCallback(ItemCallback callback) {
        this.callback = callback;
    }

    public void bind(ServiceDetailListDTO.MemberService item) {
        // The stored item is what onClick later hands to the callback.
        this.item = item;

        // The image source is item.startDate, the label is item.endDate, and the check or cross
        // follows CollectionUtils2.isTrue on item.serviceName.
        ImageLoader.bindImage(iconView, item.startDate, ImageLoader.getDefaultOption().build());
        nameView.setText(item.endDate);
        normalUserIcon.setImageResource(CollectionUtils2.isTrue(item.serviceName) ? R.mipmap.hook_green : R.mipmap.x_red);
    }

    @Override
    public void onClick(View v) {
        // Clicks before bind() or without a callback do nothing.
        if (callback == null || item == null) {
            return;
        }
        callback.onItemClick(item);
    }

    public interface ItemCallback {
        void onItemClick(ServiceDetailListDTO.MemberService item);
    }
}
