/*
 * FrameLayout that lets an outside listener see each touch event first. When the listener returns
 * true the event counts as consumed and the children never get it; otherwise normal dispatch runs.
 * dispatchTouchEventSuper gives the listener a way to run the normal dispatch itself.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 检测
 */
public class DetectFrameLayout extends FrameLayout {

    public DetectFrameLayout(@NonNull Context context) {
        super(context);
    }

    public DetectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DetectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no listener set, this falls through to the ordinary FrameLayout dispatch.
        if (detectListener != null && detectListener.onDetectTouch(this, event)) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Calling dispatchTouchEvent from inside onDetectTouch would call the listener again; this
     * method skips it and goes straight to FrameLayout's dispatch.
     */
    public boolean dispatchTouchEventSuper(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    private DetectListener detectListener;

    public void setDetectListener(DetectListener detectListener) {
        this.detectListener = detectListener;
    }

    public interface DetectListener {
        boolean onDetectTouch(DetectFrameLayout frameLayout, MotionEvent event);
    }
}
