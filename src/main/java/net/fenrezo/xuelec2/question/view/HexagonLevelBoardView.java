/*
 * Horizontal row of level slots inflated from a layout. Each slot is a group whose first child is
 * a HexagonLevelView and whose second child is a CircleTextView. setLevel maps a difficulty of 6
 * to 10 onto slot 0 to 4, marks that slot selected when its percent is above zero and writes the
 * percent as the slot's number. resetAll returns every child slot to unselected with the number 0.
 */
package net.fenrezo.xuelec2.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.fenrezo.android.ui.widget.custom.CircleTextView;
import net.fenrezo.xuelec2.R;

public class HexagonLevelBoardView extends LinearLayout {

    public HexagonLevelBoardView(Context context) {
        this(context, null);
    }

    public HexagonLevelBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonLevelBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        // The inflated children attach straight to this view, so getChildAt indexes the level
        // slots directly.
        LayoutInflater.from(context).inflate(R.layout.f5, this, true);
    }

    public void setLevel(int difficulty, int percent) {

        // Difficulties outside 6..10 map to -1 and are ignored, which leaves the board unchanged.
        int index = levelToIndex(difficulty);
        if (index == -1) {
            return;
        }

        //设置状态
        setLevelSelected(index, percent > 0);

        //设置数字
        setLevelNumber(index, percent);
    }

    public void resetAll() {
        for (int i = 0; i < getChildCount(); i++) {
            setLevelSelected(i, false);
            setLevelNumber(i, 0);
        }
    }

    /**
     * Fixed offset mapping, so level 8 gives index 2 and any other level outside 6..10 gives -1.
     */
    private int levelToIndex(int level) {
        int index;
        switch (level) {
            case 6:
                index = 0;
                break;

            case 7:
                index = 1;
                break;

            case 8:
                index = 2;
                break;

            case 9:
                index = 3;
                break;


            case 10:
                index = 4;
                break;

            default:
                index = -1;
        }

        return index;
    }

    private void setLevelSelected(int index, boolean selected) {
        ViewGroup item = (ViewGroup) getChildAt(index);
        HexagonLevelView hexagonLevelView = (HexagonLevelView) item.getChildAt(0);
        hexagonLevelView.setSelected(selected);
    }

    private void setLevelNumber(int index, int number) {
        //设置数字
        ViewGroup item = (ViewGroup) getChildAt(index);
        // The cast assumes the slot's second child is the number view; any other layout throws
        // ClassCastException.
        CircleTextView circleTextView = (CircleTextView) item.getChildAt(1);

        //设置数字
        circleTextView.setText(String.valueOf(number));

        //设置未达成数字颜色
        int textColor = number == 0 ? R.color.dy : R.color.jp;
        // Zero uses the dy color and any other number uses jp, so setLevel(8, 0) shows 0 in dy on
        // an unselected slot 2.
        circleTextView.setTextColor(getResources().getColor(textColor));
    }
}
