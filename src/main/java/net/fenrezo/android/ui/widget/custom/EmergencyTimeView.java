/*
 * A FrameLayout that inflates two marker views and blinks them in step with one shared alpha
 * animation, fading between 0.8 and 0.2 over 500 ms. show plays a single fade and then hides the
 * view from the animation's end callback. showImmediately makes the view visible and blinks with
 * no end, and hide makes it GONE and cancels the animation. All three methods share the showing
 * flag, so show acts only while it is false and hide only while it is true.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import net.fenrezo.android.ui.R;


public class EmergencyTimeView extends FrameLayout {
    private View leftView;
    private View rightView;
    private AlphaAnimation blinkAnimation;
    private boolean showing;

    public EmergencyTimeView(Context context) {
        super(context);
        initViews();
    }

    public EmergencyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EmergencyTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_time_emergency, this);
        leftView = findViewById(R.id.v_left);
        rightView = findViewById(R.id.v_right);

        blinkAnimation = new AlphaAnimation(0.8f, 0.2f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // REVERSE with a very large repeat count makes the alpha run down and back up again and
        // again, which produces the blink.
        blinkAnimation.setRepeatCount(Integer.MAX_VALUE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    public void show() {
        if (!showing) {
            showing = true;
            setVisibility(VISIBLE);
            // A repeat count of 0 gives exactly one 500 ms pass from 0.8 to 0.2, after which
            // onAnimationEnd clears showing and sets the view GONE.
            blinkAnimation.setRepeatCount(0);
            blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showing = false;
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Both views run the same Animation object, so they fade in step and share its
            // listener.
            rightView.startAnimation(blinkAnimation);
            leftView.startAnimation(blinkAnimation);
        }
    }

    public void showImmediately() {
        showing = true;
        setVisibility(VISIBLE);
        // Removes the listener set by show, so that ending this endless blink does not hide the
        // view through onAnimationEnd.
        blinkAnimation.setAnimationListener(null);
        blinkAnimation.setRepeatCount(Integer.MAX_VALUE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        rightView.startAnimation(blinkAnimation);
        leftView.startAnimation(blinkAnimation);
    }

    public void hide() {
        if (showing) {
            showing = false;
            setVisibility(GONE);
            // The view is already GONE here; cancel stops the animation that both child views are
            // running.
            blinkAnimation.cancel();
        }
    }
}
