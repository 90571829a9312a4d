/*
 * Shows a dialog that counts down three minutes in mm:ss and keeps its resend view disabled until
 * the countdown ends; tapping the resend view then dismisses the dialog. show starts the timer and
 * dismiss cancels it. Neither the back key nor an outside touch closes the dialog.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.CountdownTimer;
import net.fenrezo.android.common.tools.NoTitleDialog;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.xuelec2.R;

public class CountDownDialog extends NoTitleDialog {

    private static final long COUNTDOWN_MILLIS = TimeUnit.MINUTES.toMillis(3);

    private TextView timeView;
    private TextView resendView;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    private CountdownTimer countDownTimer;

    public CountDownDialog(@NonNull Context context) {
        super(context, R.style.kx);
        setContentView(R.layout.bo);
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        // Formatting in UTC makes a millisecond amount print as plain minutes and seconds. A local
        // zone with a half-hour offset would shift the minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeView = (TextView) findViewById(R.id.a4c);
        resendView = (TextView) findViewById(R.id.a4b);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.q6);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(116);
        countDownTimer = new CountdownTimer(COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millis, long timeLeft) {
                timeView.setText(timeFormat.format(timeLeft));
            }

            @Override
            public void onFinish() {
                resendView.setEnabled(true);
            }
        };

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        countDownTimer.start();
        // Disabled on every show, so a reopened dialog waits out a fresh countdown.
        resendView.setEnabled(false);
    }

    @Override
    public void dismiss() {
        // The timer is cancelled along with the dialog, so it does not keep running for a closed
        // dialog.
        countDownTimer.cancel();
        super.dismiss();
    }

    /**
     * Left empty, so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
