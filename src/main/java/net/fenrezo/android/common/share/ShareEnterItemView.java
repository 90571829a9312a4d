/*
 * A vertical share entry that inflates share_enter_item_view into itself and fills its icon and
 * label from the siv_icon_src_res and siv_text XML attributes. All three constructors go through
 * init. A missing icon attribute falls back to ic_share_circle.
 */
package net.fenrezo.android.common.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.R;


public class ShareEnterItemView extends LinearLayout {

    public ShareEnterItemView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ShareEnterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShareEnterItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.share_enter_item_view, this, true);

        // With attrs null, as from the one-argument constructor, the array holds no values. The
        // icon then takes the fallback and the text is set to null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShareEnterItemView);
        Drawable iconSrcRes = typedArray.getDrawable(R.styleable.ShareEnterItemView_siv_icon_src_res);
        String text = typedArray.getString(R.styleable.ShareEnterItemView_siv_text);
        // Recycled once both values have been read; the array must not be touched after this.
        typedArray.recycle();

        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.iv_enterItem_icon);
        ivIcon.setImageDrawable(iconSrcRes == null ? getResources().getDrawable(R.drawable.ic_share_circle) : iconSrcRes);

        TextView tvText = (TextView) rootView.findViewById(R.id.iv_enterItem_text);
        tvText.setText(text);
    }
}
