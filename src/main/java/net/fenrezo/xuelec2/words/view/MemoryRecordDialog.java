/*
 * Dialog that shows one word's memory record: the word, its phonetic symbol, its translations, its
 * practice counts, and a status header. The constructor inflates the layout and looks up every
 * view, so bindData can be called on any new instance. The header uses the alert style when
 * reviewRank is 1; otherwise it shows the text in reviewTimeStr. Only the close button dismisses
 * the dialog, because touches outside it do not cancel it.
 */
package net.fenrezo.xuelec2.words.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.NoTitleDialog;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.widget.custom.VerticalTitleTextView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.RE_MemoryRecord;
import net.fenrezo.xuelec2.words.model.WordTranslationDTO;

/**
 * 记忆记录 弹出框
 */
public class MemoryRecordDialog extends NoTitleDialog implements View.OnClickListener {
    private RelativeLayout container;
    private TextView wordView;
    private TextView phoneticView;
    private TextView translationView;
    private VerticalTitleTextView totalTimesView;
    private VerticalTitleTextView wrongTimesView;
    private VerticalTitleTextView degreeView;
    private ImageView closeButton;
    private ImageView statusIcon;
    private TextView statusTitleView;
    private TextView statusSubtitleView;


    public MemoryRecordDialog(@NonNull Context context) {
        super(context, R.style.kx);
        setContentView(R.layout.bl);
        initViews();
    }

    private void initViews() {
        this.setCanceledOnTouchOutside(false);

        closeButton = findViewById(R.id.nm);
        this.closeButton.setOnClickListener(this);

        this.container = findViewById(R.id.w1);
        // The container is the screen width minus 100dp; for example, if dpToPx(100) gives 300, a
        // 1080-pixel screen yields a 780-pixel container.
        this.container.getLayoutParams().width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(100.0F);
        this.wordView = findViewById(R.id.a6c);
        this.phoneticView = findViewById(R.id.a6d);
        this.translationView = findViewById(R.id.a6b);
        this.totalTimesView = findViewById(R.id.a8o);
        this.wrongTimesView = findViewById(R.id.a8m);
        this.degreeView = findViewById(R.id.a8n);
        this.statusIcon = findViewById(R.id.nn);
        this.statusTitleView = findViewById(R.id.a6e);
        this.statusSubtitleView = findViewById(R.id.a6f);
    }

    public void bindData(RE_MemoryRecord.WrapperBean.WordListBean wordListBean) {
        // A reviewRank of 1 picks the alert background, icon, and fixed texts; any other value
        // shows the time left from reviewTimeStr.
        if (wordListBean.reviewRank == 1) {
            this.container.setBackgroundResource(R.drawable.c8);
            this.statusIcon.setImageResource(R.mipmap.br);
            this.statusTitleView.setText("黄金记忆点已到");
            this.statusSubtitleView.setText("为了牢记，请立刻复习");

        } else {
            this.container.setBackgroundResource(R.drawable.c2);
            this.statusIcon.setImageResource(R.mipmap.b0);
            this.statusTitleView.setText("距离黄金记忆点：");
            this.statusSubtitleView.setText(wordListBean.reviewTimeStr);
        }

        this.wordView.setText(wordListBean.content);
        this.phoneticView.setText(wordListBean.standardPhoneticSymbol);

        // Each translation becomes its word-type key followed by its text and a newline; for
        // example, entries ("n.", "apple") and ("v.", "run") give "n.apple\nv.run\n", with a
        // trailing newline. translationList must be non-null.
        StringBuilder translationBuilder = new StringBuilder();
        for (int i = 0; i < wordListBean.translationList.size(); i++) {
            WordTranslationDTO translationDTO = wordListBean.translationList.get(i);
            translationBuilder.append(translationDTO.wordTypeKey)
                    .append(translationDTO.transContent).append('\n');
        }
        this.translationView.setText(translationBuilder.toString());

        this.totalTimesView.setTitleText(String.valueOf(wordListBean.totalTimes));
        this.wrongTimesView.setTitleText(String.valueOf(wordListBean.wrongTimes));
        // The degree gets a percent sign appended, so 80 is shown as "80%".
        this.degreeView.setTitleText(wordListBean.degree + "%");

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nm:
                this.dismiss();
                break;
        }
    }
}
