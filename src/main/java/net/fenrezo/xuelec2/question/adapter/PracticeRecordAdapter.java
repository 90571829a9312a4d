/*
 * Binds each practice record to one row. The title comes from PracticeNames, the time is shown as
 * given, accuracy gets a percent sign, and the duration goes through DateUtil.formatDuration.
 */
package net.fenrezo.xuelec2.question.adapter;

import com.chad.library.adapter.base.BaseViewHolder;

import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.model.PracticeRecordsDTO;
import net.fenrezo.xuelec2.question.util.PracticeNames;

/**
 * Rows of C2PracticeRecordActivity: one practice record each.
 */
public class PracticeRecordAdapter extends BaseRecyclerAdapter<PracticeRecordsDTO, BaseViewHolder> {

    public PracticeRecordAdapter() {
        super(R.layout.item_practice_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, PracticeRecordsDTO item) {
        // Without a period the title is the mission name alone. Accuracy is concatenated unscaled,
        // so 85 shows as "85%".
        helper.setText(R.id.practice_record_title, PracticeNames.getMissionTitle(item.period, item.missionName))
                .setText(R.id.practice_record_time, item.createTime)
                .setText(R.id.practice_record_accuracy, item.accuracy + "%")
                .setText(R.id.practice_record_duration, DateUtil.formatDuration(item.duration));
    }
}
