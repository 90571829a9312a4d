/*
 * Binds each score summary to one row: the abstract, the challenge count, the average duration,
 * and the accuracy.
 */
package net.fenrezo.xuelec2.question.adapter;

import com.chad.library.adapter.base.BaseViewHolder;

import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.sys.model.RE_ScoreSummary;

/**
 * Rows of PracticeStatisticsActivity: one score summary each.
 */
public class PracticeStatisticsAdapter extends BaseRecyclerAdapter<RE_ScoreSummary.WrapperDTO, BaseViewHolder> {

    public PracticeStatisticsAdapter() {
        super(R.layout.item_practice_statistics);
    }

    @Override
    protected void convert(BaseViewHolder helper, RE_ScoreSummary.WrapperDTO item) {
        // The count is shown through String.valueOf and the accuracy is suffixed with "%", so 3
        // and 75 show as "3" and "75%".
        helper.setText(R.id.practice_statistics_abstract, item.getScoreAbstract())
                .setText(R.id.practice_statistics_times, String.valueOf(item.getChallengeTimes()))
                .setText(R.id.practice_statistics_duration, DateUtil.formatDuration(item.getAverageDuration()))
                .setText(R.id.practice_statistics_accuracy, item.getAccuracy() + "%");
    }
}
