/*
 * Shows a list of lessons in which any lesson with a non-empty unit name is drawn with a unit
 * header above its title. getItemViewType picks the header or plain layout for each position, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder fills in the title, a
 * background color taken from the lesson's isSelect flag, and a click handler. selectLesson clears
 * the previously selected lesson before marking the new one, then redraws every row.
 */
package net.fenrezo.android.media.resourceselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.model.M_Lesson;

/**
 * 课程adapter
 */

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private static final int COLOR_SELECTED = 0xffddefff; //选中后的背景色 浅蓝

    private static final int COLOR_NORMAL = 0xffffffff; // 未选中背景色 白

    /**
     * The reference is final and there is no setter, so data changes must mutate this list and
     * then notify the adapter.
     */
    private final List<M_Lesson> lessons;
    private final Context context;

    /**
     * Remembered so the next selectLesson call can clear this lesson's flag.
     */
    private M_Lesson selectedLesson;

    public LessonClickListener listener;

    public LessonAdapter(Context context, List<M_Lesson> lessons) {
        this.lessons = lessons;
        this.context = context;
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LessonViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_unit_lesson, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_unit_lesson, parent, false);
            holder = new LessonViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        final M_Lesson lesson = lessons.get(position);
        if (lesson == null) {
            return;
        }

        // HeaderViewHolder extends LessonViewHolder, so after the unit name is set a header row
        // goes on through the same title, color and click binding as a plain row.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder unitHolder = (HeaderViewHolder) holder;
            unitHolder.unitName.setText(lesson.getUnitName());
        }

        holder.lessonName.setText(lesson.getLessonname());

        // Both branches set a color because holders are recycled; if only the selected color were
        // set, a reused row could keep an old highlight.
        if (lesson.isSelect) {
            holder.lessonName.setBackgroundColor(COLOR_SELECTED);
        } else {
            holder.lessonName.setBackgroundColor(COLOR_NORMAL);
        }

        holder.lessonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only reports the lesson; the highlight changes only when the caller
                // passes that lesson to selectLesson.
                if (listener != null) {
                    listener.onLessonClick(lesson);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        //是否有UnitName 有则为Header
        return TextUtils.isEmpty(lessons.get(position).getUnitName()) ? TYPE_ITEM : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return lessons == null ? 0 : lessons.size();
    }

    public void setListener(LessonClickListener listener) {
        this.listener = listener;
    }

    public void selectLesson(M_Lesson lesson) {
        if (selectedLesson != null) {
            selectedLesson.isSelect = false;
        }
        if (lesson != null) {
            lesson.isSelect = true;
            selectedLesson = lesson;
        }
        // Every row is refreshed because row positions are not tracked. For example, selecting B
        // after A clears A's flag, sets B's, and both rows repaint with the new colors.
        notifyDataSetChanged();
    }

    public interface LessonClickListener {
        void onLessonClick(M_Lesson lesson);
    }

    //数据ViewHolder
    public static class LessonViewHolder extends RecyclerView.ViewHolder {

        public TextView lessonName;

        public LessonViewHolder(View itemView) {
            super(itemView);
            lessonName = (TextView) itemView.findViewById(R.id.tv_unit_lesson);
        }
    }

    //单元名称ViewHolder
    public static class HeaderViewHolder extends LessonViewHolder {

        public TextView unitName;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            unitName = (TextView) itemView.findViewById(R.id.tv_unit_name);
        }
    }
}
