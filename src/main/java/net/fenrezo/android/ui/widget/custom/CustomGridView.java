/*
 * GridView whose getColumnWidth also works below API 16. On API 16 and later it defers to the
 * framework method; on older versions it reads the column width through reflection.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import java.lang.reflect.Field;

public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The lint suppression is covered by the SDK check; super.getColumnWidth is only reached on
     * API 16 and later.
     */
    @SuppressLint("NewApi")
    @Override
    public int getColumnWidth() {
        int columnWidth;
        if (Build.VERSION.SDK_INT >= 16) {
            return super.getColumnWidth();
        }
        // below API 16 the column width is read from the private field
        try {
            // The lookup depends on the platform's private field name. If that field is missing,
            // or access fails, the exception is wrapped in a RuntimeException rather than a
            // fallback value being returned.
            Field column = GridView.class.getDeclaredField("mColumnWidth");
            column.setAccessible(true);
            columnWidth = (Integer) column.get(this);
            // Restores the flag on this Field object once the value has been read.
            column.setAccessible(false);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return columnWidth;
    }
}
