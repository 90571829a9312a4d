/*
 * Lists selectable items by name, with the mode string given at construction choosing which extra
 * views show: none for choosing a book, a pending-word count for choosing a book to review, and a
 * status icon for choosing a practice unit. The mode must match one of the case strings exactly;
 * any other mode adds nothing beyond the name.
 */
package net.fenrezo.xuelec2.words.adapter;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.ISelectSubjectModel;

public class SelectSubjectAdapter extends BaseRecyclerAdapter<ISelectSubjectModel, RecyclerImageHolder> {

    private String reviewMode;

    public SelectSubjectAdapter(String reviewMode) {
        super(R.layout.ck);
        this.reviewMode = reviewMode;
    }

    @Override
    protected void convert(RecyclerImageHolder helper, ISelectSubjectModel item) {
        TextView tvBookName = helper.getView(R.id.a5g);
        ImageView ivUpdate = helper.getView(R.id.na);
        TextView tvRestReviewCount = helper.getView(R.id.a5h);
        // Reset on every bind because status 4 greys the name and holders are recycled.
        tvBookName.setTextColor(Color.parseColor("#212121"));
        switch (reviewMode) {
            case "请选择教材":
                tvRestReviewCount.setVisibility(View.GONE);
                ivUpdate.setVisibility(View.GONE);
                break;
            case "请选择需要复习的教材":
                tvRestReviewCount.setVisibility(View.VISIBLE);
                ivUpdate.setVisibility(View.GONE);
                // The count is wrapped in a colored font tag and parsed with Html.fromHtml; a num
                // of 12 shows 12 in that color followed by the fixed text.
                tvRestReviewCount.setText(Html.fromHtml(String.format("<font color='#EE1B2F'>%s</font> 个单词待复习", item.getNum())));
                break;
            case "请选择练习单元":
                tvRestReviewCount.setVisibility(View.GONE);
                ivUpdate.setVisibility(View.VISIBLE);
                // Statuses 1 to 5 each set their own icon, and 4 also greys the name; default
                // shares the case 0 branch, so 0 and any unknown status hide the icon.
                switch (item.getStatus()) {
                    case 5:
                        ivUpdate.setImageResource(R.mipmap.cv);
                        break;
                    case 4:
                        ivUpdate.setImageResource(R.mipmap.bb);
                        tvBookName.setTextColor(Color.parseColor("#c1c1c1"));
                        break;
                    case 2:
                        ivUpdate.setImageResource(R.mipmap.bt);
                        break;
                    case 3:
                        ivUpdate.setImageResource(R.mipmap.bs);
                        break;
                    case 1:
                        ivUpdate.setImageResource(R.mipmap.az);
                        break;
                    default:
                    case 0:
                        ivUpdate.setVisibility(View.GONE);
                        break;
                }
                break;
        }

        tvBookName.setText(item.getName());
    }
}
