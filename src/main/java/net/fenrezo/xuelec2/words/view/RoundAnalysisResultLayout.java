/*
 * Result section for one round: a title, a large score, and two analysis rows. Each
 * setFirstAnalysis or setSecondAnalysis call stores the title and analysis text and shows the row
 * as "title：subtitle". A row whose analysis is non-empty gets a trailing icon and a click handler.
 * The click handler opens an AlertPopup with the stored title and analysis. Clicks are routed by
 * view id, so the ids looked up in init must match the ones checked in onClick.
 */
package net.fenrezo.xuelec2.words.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.xuelec2.R;

/**
 * 轮次小节分析
 */
public class RoundAnalysisResultLayout extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView scoreView;
    private TextView firstItemView;
    private TextView secondItemView;
    private String firstTitle;
    private String firstAnalysis;
    private String secondTitle;
    private String secondAnalysis;

    public RoundAnalysisResultLayout(Context context) {
        super(context);
        init(context);
    }

    public RoundAnalysisResultLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public RoundAnalysisResultLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.gk, this);
        titleView = findViewById(R.id.zy);
        scoreView = findViewById(R.id.zv);
        firstItemView = findViewById(R.id.zx);
        secondItemView = findViewById(R.id.zw);
    }

    public void setTitleAndScore(String title, int score) {
        titleView.setText(title);
        // The score is wrapped in HTML with two nested big tags plus a small unit label; for
        // example, 85 is shown as an enlarged "85" followed by the smaller unit.
        scoreView.setText(Html.fromHtml(String.format("<big><big>%d</big></big>  <small>分</small>", score)));
    }


    public void setFirstAnalysis(String title, String subtitle, String analysis) {
        firstTitle = title;
        firstAnalysis = analysis;
        // String.format turns a null title or subtitle into the text "null".
        bindItem(firstItemView, String.format("%s：%s", title, subtitle), analysis);
    }

    public void setSecondAnalysis(String title, String subtitle, String analysis) {
        secondTitle = title;
        secondAnalysis = analysis;
        bindItem(secondItemView, String.format("%s：%s", title, subtitle), analysis);
    }

    private void bindItem(TextView textView, String text, String analysis) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
            // Without analysis the row shows no icon and its click listener is removed, so a
            // rebind clears any earlier popup.
            if (TextUtils.isEmpty(analysis)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                textView.setOnClickListener(null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.jr), null);
                textView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id so one listener can serve both rows, and each row shows the title and
        // analysis stored for it.
        int i = v.getId();
        if (i == R.id.zx) {
            new AlertPopup.AlertBuilder(ViewUtils.getViewContext(v), v)
                    .setTitle(firstTitle)
                    .setContent(firstAnalysis)
                    .setPositiveText("知道了")
                    .build().show();

        } else if (i == R.id.zw) {
            new AlertPopup.AlertBuilder(ViewUtils.getViewContext(v), v)
                    .setTitle(secondTitle)
                    .setContent(secondAnalysis)
                    .setPositiveText("知道了")
                    .build().show();

        }
    }
}
