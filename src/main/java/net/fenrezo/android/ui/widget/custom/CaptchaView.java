/*
 * Text view that runs a verification-code countdown. startCountDown disables the view and drives a
 * CountDownTimer whose ticks show the countdown text with the remaining seconds. On finish the
 * timer restores finishedText, re-enables the view and calls the finish listener. XML attributes
 * can replace the two texts and the duration in seconds, and the counting flag follows the timer's
 * ticks and finish.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;


import java.util.Locale;

import net.fenrezo.android.ui.R;

public class CaptchaView extends AppCompatTextView {

    /**
     * Shown only when a countdown finishes; the view's initial text is whatever the layout sets.
     */
    public String finishedText = "获取验证码";

    private boolean counting;
    /**
     * Defaults to 60 seconds when neither the attribute nor setCountDownTime changes it.
     */
    private int countDownMillis = 60000;
    private String countDownText = "重新获取";

    private FinishListener finishCallback;
    private TickListener tickListener;

    private static final int TICK_INTERVAL_MS = 1000;

    private CountDownTimer countDownTimer;

    public CaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CaptchaView);
        // If no attributes come back, the constructor returns early and keeps the defaults above.
        if (attributes == null) {
            return;
        }
        String textCountDown = attributes.getString(R.styleable.CaptchaView_cvCountDownText);
        String textFinished = attributes.getString(R.styleable.CaptchaView_cvFinishedText);
        // -1 marks the attribute as absent and keeps 60000 ms; a value of 30 becomes 30000 ms.
        int countDownTime = attributes.getInt(R.styleable.CaptchaView_cvCountDownSeconds, -1);

        attributes.recycle();

        if (!TextUtils.isEmpty(textCountDown)) {
            countDownText = textCountDown;
        }
        if (!TextUtils.isEmpty(textFinished)) {
            finishedText = textFinished;
        }
        if (countDownTime != -1) {
            //秒转换为毫秒
            countDownMillis = countDownTime * 1000;
        }
    }

    public CaptchaView(Context context) {
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置倒计时时长
     *
     * @param countTimeMillis 毫秒数
     */
    public void setCountDownTime(int countTimeMillis) {
        // The timer is built once, on the first startCountDown, from the duration at that moment,
        // so a later change here does not reach an existing timer.
        this.countDownMillis = countTimeMillis;
    }

    public void setCountDownText(String countDownText) {
        this.countDownText = countDownText;
    }

    public boolean isCounting() {
        return counting;
    }

    /**
     * Only overwrites the flag; the next tick sets it to true and finish sets it to false again.
     */
    public void setCountDown(boolean isCounting) {
        counting = isCounting;
    }


    public void startCountDown() {
        setEnabled(false);
        // The flag stays false until the first onTick sets it to true.
        counting = false;

        if (countDownTimer == null) {
            // With the extra 200 ms, a 60000 ms setting runs 60200 ms, so ticks land just above
            // whole seconds and the integer division shows 60, 59 and so on down to 1.
            countDownTimer = new CountDownTimer(countDownMillis + 200, TICK_INTERVAL_MS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    counting = true;
                    // millisUntilFinished / 1000 truncates; 59200 ms shows 59.
                    setText(String.format(Locale.getDefault(), "%s(%d)", countDownText, millisUntilFinished / 1000));
                    if (tickListener != null) {
                        tickListener.onTick(millisUntilFinished, CaptchaView.this);
                    }
                }

                @Override
                public void onFinish() {
                    counting = false;
                    setText(finishedText);
                    setEnabled(true);

                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                }
            };
        }
        // Starting a timer that is already running restarts it from its full duration.
        countDownTimer.start();
    }

    /**
     * 取消计时
     */
    public void cancelCountDown() {
        // cancel() does not call onFinish, so the view stays disabled, keeps its last countdown
        // text and leaves counting as it was.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    public void setFinishCallback(FinishListener listener) {
        finishCallback = listener;
    }

    public void setOnTickListener(TickListener listener) {
        tickListener = listener;
    }

    public interface FinishListener {
        void onFinish();
    }

    public void setFinishedText(String finishedText) {
        this.finishedText = finishedText;
    }

    public String getFinishedText() {
        return finishedText;
    }

    /**
     * Called on every tick after the text update, with the remaining milliseconds and this view.
     */
    public interface TickListener {
        void onTick(long millisUntilFinished, CaptchaView captchaView);
    }
}
