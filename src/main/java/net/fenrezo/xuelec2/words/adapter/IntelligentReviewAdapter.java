/*
 * Binds review-category entries in two layouts chosen by each entry's label flag: label entries
 * keep their inflated layout as is, while the others show a text with a leading icon, a count and
 * a dot that marks a positive count.
 */
package net.fenrezo.xuelec2.words.adapter;

import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.IntelligentReviewItemEntity;

public class IntelligentReviewAdapter extends BaseRecyclerAdapter<IntelligentReviewItemEntity, RecyclerImageHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_ITEM = 1;

    public IntelligentReviewAdapter() {
        registerItemType(TYPE_LABEL, R.layout.c_);
        registerItemType(TYPE_ITEM, R.layout.ca);
    }

    @Override
    protected int resolveItemType(Object item) {
        // Must return the same keys registered in the constructor; the label flag alone picks
        // between them.
        return ((IntelligentReviewItemEntity) item).isLabel() ? TYPE_LABEL : TYPE_ITEM;
    }

    @Override
    protected void convert(RecyclerImageHolder holder, IntelligentReviewItemEntity item) {
        // Label rows need no data binding, so only category rows fill their views.
        if (!item.isLabel()) {
            TextView tvLabel = holder.getView(R.id.a2r);
            tvLabel.setText(item.getLabelStr());
            tvLabel.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);

            TextView tvCount = holder.getView(R.id.a1d);
            View viewDot = holder.getView(R.id.ks);
            // Both branches set the color and the dot because holders are recycled; a count of 0
            // hides the dot with INVISIBLE so the row keeps its space.
            if (item.getCount() > 0) {
                tvCount.setTextColor(tvCount.getResources().getColor(R.color.e8));
                viewDot.setVisibility(View.VISIBLE);
            } else {
                tvCount.setTextColor(tvCount.getResources().getColor(R.color.cn));
                viewDot.setVisibility(View.INVISIBLE);
            }
            tvCount.setText(String.valueOf(item.getCount()));
        }

    }
}
