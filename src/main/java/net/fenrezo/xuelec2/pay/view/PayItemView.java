/*
 * Compound row for one payment option. It inflates an icon, a title and a radio button into this
 * RelativeLayout and fills the icon and title once from XML attributes while the view is being
 * built. Afterwards callers can change only the radio button, through check and uncheck. Nothing
 * here reads the radio state back, so keeping a single selection across several rows is up to the
 * code that holds them.
 */
package net.fenrezo.xuelec2.pay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.xuelec2.R;

public class PayItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private RadioButton checkView;

    /**
     * Both shorter constructors chain down to the three-argument one, so inflation and attribute
     * reading run exactly once whichever constructor is used.
     */
    public PayItemView(Context context) {
        this(context, null);
    }

    public PayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    /**
     * The layout must be inflated into this view first, because the three findViewById lookups
     * below search only this view's own children.
     */
    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.d0, this);

        iconView = (ImageView) findViewById(R.id.mj);
        titleView = (TextView) findViewById(R.id.a3s);
        checkView = (RadioButton) findViewById(R.id.ue);

        // Indexes 0 and 1 follow the order of R.styleable.PayItemView, so reordering
        // that array swaps icon and title.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PayItemView);
        Drawable iconDrawable = mTypedArray.getDrawable(0);
        String title = mTypedArray.getString(1);
        // The TypedArray is recycled as soon as both values are copied out, and it must not be
        // read after this line.
        mTypedArray.recycle();

        // A missing attribute gives a null drawable or title, which clears the icon or text rather
        // than failing.
        iconView.setImageDrawable(iconDrawable);
        titleView.setText(title);
    }

    public void uncheck() {
        checkView.setChecked(false);
    }

    public void check() {
        checkView.setChecked(true);
    }
}
