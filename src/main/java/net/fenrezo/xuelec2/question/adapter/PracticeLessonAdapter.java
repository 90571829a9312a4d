/*
 * Binds practice units to recycler rows of two types taken from each entity's own itemType. Type 1
 * uses a layout that also shows the parent unit name, and type 0 does not. Each row shows the unit
 * name, description and last-score hexagon, and two clickable areas are registered as child click
 * targets. The row's viewType chooses its background and whether one divider view is shown. A
 * footer view appears only on the final position.
 */
package net.fenrezo.xuelec2.question.adapter;

import android.view.View;
import android.widget.LinearLayout;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.view.HexagonLevelView;
import net.fenrezo.xuelec2.sys.model.PracticeLessonEntity;

public class PracticeLessonAdapter extends BaseRecyclerAdapter<PracticeLessonEntity, RecyclerImageHolder> {

    public PracticeLessonAdapter() {
        // The type numbers must match the itemType values the entities carry, because
        // resolveItemType returns that field unchanged.
        registerItemType(1, R.layout.cj);
        registerItemType(0, R.layout.ch);
    }

    @Override
    protected int resolveItemType(Object entity) {
        // The cast assumes every item in this adapter is a PracticeLessonEntity.
        return ((PracticeLessonEntity) entity).itemType;
    }

    @Override
    protected void convert(RecyclerImageHolder holder, PracticeLessonEntity item) {
        holder.setText(R.id.a2v, item.unitScoreDTOsBean.unitName)
                .setText(R.id.a2u, item.unitScoreDTOsBean.desc)
                .addOnClickListener(R.id.a2w)
                .addOnClickListener(R.id.a2x);
        // Both click areas get the same gray pressed background as the listeners registered just
        // above.
        ViewUtils.setTransparentGrayBackground(new View[]{holder.getView(R.id.a2w), holder.getView(R.id.a2x)});
        HexagonLevelView levelView = ((HexagonLevelView) holder.getView(R.id.j7));
        levelView.setSelected(true);
        levelView.setLevel(item.unitScoreDTOsBean.lastScore);
        // Only type 1 layouts contain the parent-name view, so the text is set only for that type.
        if (resolveItemType(item) == 1) {
            holder.setText(R.id.a29, item.punitName);
        }

        // The a7o view is hidden for viewType 1 and 2 and shown for every other value, including 3
        // and 0.
        if (item.viewType != 1 && item.viewType != 2) {
            holder.setViewVisibility(R.id.a7o, View.VISIBLE);
        } else {
            holder.setViewVisibility(R.id.a7o, View.GONE);
        }

        LinearLayout ll = (LinearLayout) holder.getView(R.id.pm);
        // Backgrounds are chosen by viewType: 3, 1 and 2 each get their own drawable, and any
        // other value gets the plain mm color.
        if (item.viewType == 3) {
            ll.setBackgroundResource(R.drawable.ci);
        } else if (item.viewType == 1) {
            ll.setBackgroundResource(R.drawable.c_);
        } else if (item.viewType == 2) {
            ll.setBackgroundResource(R.drawable.ck);
        } else {
            ll.setBackgroundColor(mContext.getResources().getColor(R.color.mm));
        }

        // Compared with getItemCount() - 1, so in a list of 5 rows only layout position 4 shows
        // the a7p view, and every other row hides it again after recycling.
        if (holder.getLayoutPosition() == getItemCount() - 1) {
            holder.setViewVisibility(R.id.a7p, View.VISIBLE);
        } else {
            holder.setViewVisibility(R.id.a7p, View.GONE);
        }
    }
}
