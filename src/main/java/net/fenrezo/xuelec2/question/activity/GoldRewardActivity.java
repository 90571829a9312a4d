/*
 * Full-screen coin reward overlay. start passes a title and content text, initView reads them, and
 * initData starts falling item images, fades the background and coin layout in together after a
 * delay, and plays a coin sound shortly after opening. Taps on the clickable view are ignored
 * until the background fade ends, and every finish uses a custom exit animation.
 */
package net.fenrezo.xuelec2.question.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.xuelec2.R;

import fenrezo.android.ui.basic.fall.FallItemLayout;

public class GoldRewardActivity extends XLBaseActivity {
    public static final String KEY_TITLE_TEXT = "PARAM_TITLE_TEXT";
    public static final String KEY_CONTENT_TEXT = "PARAM_CONTENT_TEXT";

    public static void start(Context context, String title, String content) {
        Intent intent = new Intent(context, GoldRewardActivity.class);
        intent.putExtra(KEY_TITLE_TEXT, title);
        intent.putExtra(KEY_CONTENT_TEXT, content);
        context.startActivity(intent);
    }

    AnimatorSet rewardAnimatorSet = new AnimatorSet();
    ObjectAnimator viewFadeAnimator;
    ObjectAnimator layoutFadeAnimator;
    private String titleText;
    private String contentText;
    private MediaPlayer coinSoundPlayer;
    /**
     * Becomes true only when the background fade ends: a 1500 ms delay plus a 600 ms fade, so for
     * about 2100 ms after initData taps do nothing.
     */
    private boolean canDismiss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ak);
        StatusBarUtil.setTransparentStatusBar(this);
    }

    @Override
    protected void initView() {
        titleText = getIntent().getStringExtra(KEY_TITLE_TEXT);
        contentText = getIntent().getStringExtra(KEY_CONTENT_TEXT);
    }

    @Override
    protected void initData() {
        FallItemLayout fallItemLayout = findView(R.id.hn);
        fallItemLayout.setBitmaps(R.mipmap.eg, R.mipmap.eh, R.mipmap.ei, R.mipmap.ej);
        fallItemLayout.startAnimation();

        View bg = findView(R.id.hm);
        FrameLayout coinLayout = findView(R.id.hp);
        TextView titleTv = findView(R.id.a28);
        TextView contentTv = findView(R.id.a27);
        findClickableView(R.id.ho);

        contentTv.setText(contentText);
        titleTv.setText(titleText);

        viewFadeAnimator = AnimUtil.alpha(bg, 600, 0f, 1f);
        layoutFadeAnimator = AnimUtil.alpha(coinLayout, 600, 0f, 1f);

        // The delay applies to the set as a whole, so both alpha animations begin together at 1500
        // ms.
        rewardAnimatorSet.setStartDelay(1500);
        rewardAnimatorSet.playTogether(viewFadeAnimator, layoutFadeAnimator);
        rewardAnimatorSet.start();

        // The listener is added after start, which still works because the 1500 ms start delay
        // keeps the fade from ending first.
        viewFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                canDismiss = true;
            }
        });

        // The player is created here and released in onDestroy; the sound starts 700 ms later,
        // before the fades begin.
        coinSoundPlayer = MediaPlayer.create(this, net.fenrezo.xuelec2.R.raw.d);
        XLExecutor.postDelayedWithLifecycle(new Runnable() {
            @Override
            public void run() {
                coinSoundPlayer.start();
            }
        }, 700, this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ho) {
            // Early taps are dropped, not queued.
            if (canDismiss) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coinSoundPlayer != null) {
            coinSoundPlayer.release();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including the one triggered from onClick.
        overridePendingTransition(R.anim.a8, R.anim.a9);
    }
}
