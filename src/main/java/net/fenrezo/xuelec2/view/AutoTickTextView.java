/*
 * TextView that shows a running elapsed-time readout: a Stopwatch subclass rewrites the text on
 * every tick, and the four public methods pass start, stop, pause and resume straight to it.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.Stopwatch;

public class AutoTickTextView extends AppCompatTextView {

    Stopwatch ticker = new Stopwatch() {
        @Override
        public void onTick(long elapsedTime) {
            // Each tick replaces the whole text, so text set elsewhere is overwritten on the next
            // tick.
            AutoTickTextView.this.setText(DateUtil.formatElapsedTime(elapsedTime));
        }
    };

    public AutoTickTextView(Context context) {
        super(context);
    }

    public AutoTickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTick() {
        ticker.start();
    }

    public void stopTick() {
        ticker.stop();
    }

    public void pauseTick() {
        ticker.pause();
    }

    public void resumeTick() {
        ticker.resume();
    }
}
