/*
 * Robolectric test of CaptchaView's countdown, with the main looper clock advanced by hand. A 3000
 * ms countdown with tick and finish listeners is started. After 100 ms the view is disabled,
 * counting, and labelled with the remaining seconds. After a further 4 s the finish listener has
 * run, and the view is enabled again with its idle label.
 */
package net.fenrezo.android.ui.widget.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptchaViewTest {

    @Test
    public void countsDownThenFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptchaView captchaView = new CaptchaView(activity);
        activity.setContentView(captchaView);
        final List<Long> ticks = new ArrayList<>();
        final boolean[] finished = {false};
        // The time is in milliseconds: 3000 gives the first label 重新获取(3).
        captchaView.setCountDownTime(3000);
        captchaView.setOnTickListener(new CaptchaView.TickListener() {
            @Override
            public void onTick(long millisUntilFinished, CaptchaView view) {
                // Integer division truncates, so 3000 to 3999 ms reports 3 and 2999 ms reports 2.
                // The first tick is asserted to be 3.
                ticks.add(millisUntilFinished / 1000);
            }
        });
        captchaView.setFinishCallback(new CaptchaView.FinishListener() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });

        captchaView.startCountDown();
        // idleFor advances the paused looper's clock by 100 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(captchaView.isEnabled());
        assertTrue(captchaView.isCounting());
        assertEquals("重新获取(3)", captchaView.getText().toString());

        // Four seconds is longer than the 3 s countdown, so every tick and the finish are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(finished[0]);
        assertEquals(3L, (long) ticks.get(0));
        assertEquals("获取验证码", captchaView.getText().toString());
        assertTrue(captchaView.isEnabled());
        assertFalse(captchaView.isCounting());
    }
}
