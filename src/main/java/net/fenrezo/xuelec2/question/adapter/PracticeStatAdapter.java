/*
 * Binds each challenge's score abstract, rate with a percent sign, and formatted duration to one
 * row.
 */
package net.fenrezo.xuelec2.question.adapter;

import com.chad.library.adapter.base.BaseViewHolder;

import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.model.PracticeStatDTO;

/**
 * Rows of PracticeStatActivity: one challenge each.
 */
public class PracticeStatAdapter extends BaseRecyclerAdapter<PracticeStatDTO, BaseViewHolder> {

    public PracticeStatAdapter() {
        super(R.layout.item_practice_stat);
    }

    @Override
    protected void convert(BaseViewHolder helper, PracticeStatDTO item) {
        // No scaling is applied to rate: a value of 90 is shown as "90%".
        helper.setText(R.id.practice_stat_abstract, item.scoreAbstract)
                .setText(R.id.practice_stat_rate, item.rate + "%")
                .setText(R.id.practice_stat_duration, DateUtil.formatDuration(item.duration));
    }
}
