/*
 * Binds one subject per recycler row. It shows the subject's type icon and name, the textbook
 * name, progress as done over total lessons, and a start label whose text, color and size depend
 * on the purchase status. It also shows either the last practice time or a never-tried note, and a
 * hexagon level built from the last practice score. Two areas in the row are registered as child
 * click targets with a gray pressed background.
 */
package net.fenrezo.xuelec2.question.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.cover.QuestionTypeIcons;
import net.fenrezo.xuelec2.question.view.HexagonLevelView;
import net.fenrezo.xuelec2.sys.model.RE_PracticeListInfo;

public class PracticeListAdapter extends BaseRecyclerAdapter<RE_PracticeListInfo.WrapperBean, RecyclerImageHolder> {

    public PracticeListAdapter() {
        super(R.layout.ce);
    }

    @Override
    protected void convert(RecyclerImageHolder helper, RE_PracticeListInfo.WrapperBean item) {
        helper.loadImageResource(R.id.mo, QuestionTypeIcons.getIconForType(item.coverType));
        helper.setText(R.id.mp, item.subjectName);

        // The placeholder is written back into the item itself, so later reads of bookName on this
        // same object also see 未设置教材.
        if (TextUtils.isEmpty(item.bookName)) {
            item.bookName = "未设置教材";
        }
        helper.setText(R.id.a42, item.bookName);
        // If either count is empty the row shows 暂无数据, because both numbers are needed to build
        // the fraction.
        if (TextUtils.isEmpty(item.doneCount) || TextUtils.isEmpty(item.lessionCount)) {
            helper.setText(R.id.a40, "已练习课程: 暂无数据");
        } else {
            // With doneCount "3" and lessionCount "10" this renders 已练习课程: 3 / 10, with the 3
            // enlarged and colored green by the HTML font and big tags.
            helper.setText(R.id.a40, Html.fromHtml(String.format("已练习课程: <big><font%s>%s</font></big> / %s", " color='#38c23B' ", item.doneCount, item.lessionCount)));
        }

        TextView startLearning = (TextView) helper.getView(R.id.a41);
        // A buyStatus equal to QuestionTypeIcons.defaultType is treated as not purchased and gets
        // the gray 11sp label. Any other value gets the blue 13sp 开始学习 label.
        if (item.buyStatus == QuestionTypeIcons.defaultType) {
            startLearning.setText("未开通该科目");
            startLearning.setTextColor(Color.parseColor("#999999"));
            startLearning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else {
            startLearning.setText("开始学习");
            startLearning.setTextColor(Color.parseColor("#4285F4"));
            startLearning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        // The time text is shown only when the score collection is non-empty, and the same
        // collection feeds the hexagon level below.
        if (CollectionUtils2.isEmpty(item.LastPrcScore)) {
            helper.setText(R.id.a3z, "从未挑战过");
        } else {
            helper.setText(R.id.a3z, item.LastPrcLessionTime);
        }

        helper.addOnClickListener(R.id.mn);
        helper.addOnClickListener(R.id.hy);
        ViewUtils.setTransparentGrayBackground(new View[]{helper.getView(R.id.mn), helper.getView(R.id.hy)});

        /*六边形*/
        HexagonLevelView levelView = ((HexagonLevelView) helper.getView(R.id.j5));
        // Selected is set before the level, matching the order used in the lesson adapter.
        levelView.setSelected(true);
        levelView.setLevel(item.LastPrcScore);
    }
}
