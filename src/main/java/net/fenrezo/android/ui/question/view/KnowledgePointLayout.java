/*
 * Shows a title and a wrapping row of knowledge point tags, or an empty message when there are
 * none. The title text, its visibility and the two tag backgrounds are read from XML attributes
 * once in init. setKnowledgePoints rebuilds the tags on every call. A tag whose point has a URL
 * keeps that URL as its view tag and opens it in a web page when tapped.
 */
package net.fenrezo.android.ui.question.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.M_KnowledgePoint;
import net.fenrezo.android.ui.question.WhiteCloseWebViewActivity;
import net.fenrezo.android.ui.widget.FlowLayoutV2;

public class KnowledgePointLayout extends LinearLayout implements View.OnClickListener{

    private FlowLayoutV2 tagContainer;

    private TextView emptyText;

    private int normalBackgroundRes;
    private int emptyBackgroundRes;

    public KnowledgePointLayout(Context context) {
        super(context);
        init(context,null);
    }

    public KnowledgePointLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.hw_knowledge_point_layout, this, true);
        TextView titleTv = (TextView) contentView.findViewById(R.id.tv_knowledgePoint_title);
        tagContainer = (FlowLayoutV2) contentView.findViewById(R.id.vg_knowledgePoint_container);
        emptyText = (TextView) contentView.findViewById(R.id.tv_knowledgePoint_emptyText);

        // The one-argument constructor passes null attrs, in which case obtainStyledAttributes
        // yields only the defaults given below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KnowledgePointLayout);
        String title = ta.getString(R.styleable.KnowledgePointLayout_kpl_title);
        // Defaults: title shown, and both backgrounds fall back to the same drawable.
        boolean showTitle = ta.getBoolean(R.styleable.KnowledgePointLayout_kpl_showTitle, true);
        normalBackgroundRes = ta.getResourceId(R.styleable.KnowledgePointLayout_kpl_item_normalBackground, R.drawable.hw_round_square_frame_gray_subdp);
        emptyBackgroundRes = ta.getResourceId(R.styleable.KnowledgePointLayout_kpl_item_emptyBackground, R.drawable.hw_round_square_frame_gray_subdp);
        // Recycled only after all values have been read, since the TypedArray can't be used
        // afterwards.
        ta.recycle();

        // A null or empty title attribute falls back to the built-in label.
        titleTv.setText(TextUtils.isEmpty(title) ? "【 知识点 】  " : title);
        titleTv.setVisibility(showTitle ? VISIBLE : GONE);
    }

    public void setKnowledgePoints(List<M_KnowledgePoint> knowledgePoints) {
        // Clearing first stops repeated calls from piling up tags.
        tagContainer.removeAllViews();
        // If the list has entries but every name is empty, the container stays visible with no
        // tags and the empty text stays hidden.
        if (CollectionUtils2.isEmpty(knowledgePoints)) {
            tagContainer.setVisibility(GONE);
            emptyText.setVisibility(VISIBLE);
        } else {
            tagContainer.setVisibility(VISIBLE);
            emptyText.setVisibility(GONE);
            for (M_KnowledgePoint knowledgePoint : knowledgePoints) {
                String content = knowledgePoint.gettName();
                if (TextUtils.isEmpty(content)) {
                    continue;
                }

                MagicImageTextView textView = new MagicImageTextView(getContext());
                textView.setTextSize(11);
                textView.setTextColor(0xFF757575);
                textView.setMagicTextAndAlign(content);
                tagContainer.addView(textView);

                // Points without a URL get the empty background and no click listener, so tapping
                // them does nothing.
                String tUrl = knowledgePoint.gettUrl();
                if (TextUtils.isEmpty(tUrl)) {
                    textView.setBackgroundResource(emptyBackgroundRes);
                } else {
                    textView.setTag(tUrl);
                    textView.setBackgroundResource(normalBackgroundRes);
                    textView.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only String tags set by setKnowledgePoints open a page; other tags are ignored.
        if (v.getTag() == null || !(v.getTag() instanceof String)) {
            return;
        }

        String url = (String) v.getTag();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WhiteCloseWebViewActivity.start(ViewUtils.getActivity(this),"知识点",url);
    }
}
