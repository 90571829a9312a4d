/*
 * A grid that lays out at the full height of its rows and never scrolls itself, because move
 * events are dropped before they reach the grid or its items. It can report touches that land
 * outside every item to a TouchBlankListener. On API levels below 16 it reads column width from
 * the framework's private field.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.lang.reflect.Field;

public class NoScrollGridView extends CustomGridView {

    private TouchBlankListener touchBlankListener;

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size the 30-bit size part of a MeasureSpec holds,
        // so AT_MOST with it lets the grid grow as tall as all its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //禁止滚动
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Consuming every move means no scrolling starts; down and up still pass, so item
            // clicks keep working.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnItemClickListener() {
        //空实现
    }

    @Override
    @SuppressLint("NewApi")
    public int getColumnWidth() {
        int columnWidth = 0;
        // GridView has getColumnWidth from API 16; older levels read the private mColumnWidth
        // field by reflection, and a missing or inaccessible field becomes a RuntimeException.
        if (Build.VERSION.SDK_INT >= 16) {
            columnWidth = super.getColumnWidth();
        } else {
            try {
                Field columnWidthField = GridView.class.getDeclaredField("mColumnWidth");
                columnWidthField.setAccessible(true);
                columnWidth = (Integer) columnWidthField.get(this);
                columnWidthField.setAccessible(false);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return columnWidth;
    }

    public void setOnTouchBlankListener(TouchBlankListener listener) {
        this.touchBlankListener = listener;
    }

    public interface TouchBlankListener {

        /**
         * Receives the masked action of a touch outside every item; returning true consumes it.
         */
        boolean onTouchBlank(int action);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchBlankListener == null) {
            return super.onTouchEvent(event);
        }
        else if (!isEnabled()) {// A disabled view that is clickable still consumes the touch events, it just doesn't respond to them.
            // Matches the View rule: a disabled view that is clickable still consumes events
            // without acting on them.
            return isClickable() || isLongClickable();
        }

        // -1 means the point lies on no item. The grid still processes the event, but the
        // listener's return value decides whether it is consumed.
        if (pointToPosition((int) event.getX(), (int) event.getY()) == -1) {
            super.onTouchEvent(event);
            // Passes the masked action, so the pointer index bits are stripped.
            return touchBlankListener.onTouchBlank(event.getActionMasked());
        }

        return super.onTouchEvent(event);
    }
}
