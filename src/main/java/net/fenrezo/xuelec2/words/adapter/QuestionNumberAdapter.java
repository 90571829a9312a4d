/*
 * Shows one numbered circle per test question, colored by the question's rw value, with numbers
 * counting up from 1 in list order.
 */
package net.fenrezo.xuelec2.words.adapter;

import android.graphics.Color;

import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.android.ui.widget.custom.CircleTextView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.TestQuesDTO;

public class QuestionNumberAdapter extends BaseRecyclerAdapter<TestQuesDTO, RecyclerImageHolder> {

    public QuestionNumberAdapter() {
        super(R.layout.cm);
    }


    @Override
    protected void convert(RecyclerImageHolder helper, TestQuesDTO item) {
        CircleTextView circleTextView = helper.getView(R.id.f9);

        // rw 0 and rw 1 each get their own color; any other value falls through to the third
        // color.
        if (item.rw==0){
           circleTextView.setCircleColor(Color.parseColor("#E1606B"));
        }else if (item.rw==1){
           circleTextView.setCircleColor(Color.parseColor("#36BB5E"));
        }else{
           circleTextView.setCircleColor(Color.parseColor("#CDD4D8"));
        }
        // Derived from the holder's adapter position, so position 0 shows 1 and numbers shift if
        // rows are inserted earlier.
        circleTextView.setText(String.valueOf(helper.getAdapterPosition() + 1));

    }
}
