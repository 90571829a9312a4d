/*
 * Builds preset property animators for views without starting them, so callers must call start()
 * themselves. The scale, translate, alpha and rotation helpers wrap ObjectAnimator on the matching
 * View property. bounce and shake are keyframe presets built on those helpers. animateHeight and
 * ViewWrapper instead change the sizes held in the view's layout params.
 */
package net.fenrezo.android.common.tools;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AnimatorRes;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimUtil {
    /**
     * 弹弹 效果
     */
    public static AnimatorSet bounce(View view) {
        // Four keyframes give an 800 ms animation through scaleXY: max(4 * 200, 600).
        return scaleXY(view, 1.0f, 1.3f, 0.9f, 1.0f);
    }

    public static ObjectAnimator shakeHorizontal(View view) {
        // The amplitude is 10 dp converted to pixels.
        return shakeByAmplitude(view, ScreenUtils.dpToPx(10.0f));
    }

    public static ObjectAnimator shakeByAmplitude(View view, int amplitude) {
        // Eight alternating offsets and then a final 0, so within 500 ms the view swings right and
        // left four times and comes to rest where it started.
        return translateX(view, amplitude, -amplitude, amplitude, -amplitude,
                amplitude, -amplitude, amplitude, -amplitude, 0);
    }

    /**
     * 左右平移
     */
    public static ObjectAnimator translateX(View view, float... values) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, values);
        translationX.setDuration(500);
        return translationX;
    }

    public static ObjectAnimator translateY(View view, float... values) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values);
        translationY.setDuration(500);
        return translationY;
    }

    public static AnimatorSet scaleXY(View view, float... values) {
        if (values == null || values.length == 0)
            return null;
        // Allows 200 ms per keyframe with a 600 ms floor: 2 values give 600 ms and 5 values give
        // 1000 ms.
        long duration = Math.max(values.length * 200, 600);
        return scaleXYWithDuration(duration, view, values);
    }

    public static AnimatorSet scaleXYWithDuration(long duration, View view, float... values) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, values);
        scaleX.setDuration(duration);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, values);
        scaleY.setDuration(duration);

        List<Animator> animators = new ArrayList<>(2);
        animators.add(scaleX);
        animators.add(scaleY);
        // X and Y run in parallel with the same keyframes and duration, so the view scales
        // uniformly.
        animatorSet.playTogether(animators);
        return animatorSet;
    }

    public static AnimatorSet fadeInOutHide(final View view, long delay) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator show = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        show.setDuration(300);
        ObjectAnimator hide = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        hide.setDuration(300);
        // The hide step waits this long after the fade-in ends, so the whole run lasts 600 ms plus
        // the delay.
        hide.setStartDelay(delay);
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only after the fade-out ends, which leaves the view at alpha 0 and out of
                // the layout; showing it again needs both reset.
                view.setVisibility(View.GONE);
            }
        });
        animatorSet.playSequentially(show, hide);
        return animatorSet;
    }

    public static ObjectAnimator rotate(View view, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        // -1 means repeat forever, so the caller must cancel this animator. Linear interpolation
        // keeps the speed even across repeats.
        animator.setRepeatCount(-1);
        return animator;
    }

    public static ObjectAnimator alpha(View view, long duration, float... frames) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, frames);
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator loadAnimator(Context context, @AnimatorRes int animatorRes, Object target) {
        // The cast requires the resource to inflate to an ObjectAnimator. The ARGB evaluator makes
        // its values interpolate as colors.
        ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, animatorRes);
        animator.setTarget(target);
        animator.setEvaluator(new ArgbEvaluator());
        return animator;
    }

    public static ValueAnimator animateHeight(final View targetView, int from, int to, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ValueAnimator.ofInt yields boxed Integer values.
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = value;
                    // Setting the params again makes the view lay out at the new height on every
                    // frame; a view without params is left unchanged.
                    targetView.setLayoutParams(layoutParams);
                }
            }
        });
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Exposes a view's layout-param height and width as getter and setter pairs, so an
     * ObjectAnimator can animate them by property name.
     */
    public static class ViewWrapper {
        /**
         * Sentinel returned when there is no view or no params. The setters ignore it, so reading
         * this value and writing it back changes nothing.
         */
        private static final int VALUE_NOT_SET = -3301;
        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getHeight() {
            if (mTarget == null || mTarget.getLayoutParams() == null)
                return VALUE_NOT_SET;
            return mTarget.getLayoutParams().height;
        }

        /**
         * Kept through code shrinking, because an animator finds this setter by reflection.
         */
        @Keep
        public void setHeight(int height) {
            if (height == VALUE_NOT_SET)
                return;
            if (mTarget != null && mTarget.getLayoutParams() != null) {
                mTarget.getLayoutParams().height = height;
                // The params are edited in place, so this explicit layout request is what applies
                // the change.
                mTarget.requestLayout();
            }
        }

        public int getWidth() {
            if (mTarget == null || mTarget.getLayoutParams() == null)
                return VALUE_NOT_SET;
            return mTarget.getLayoutParams().width;
        }

        public void setWidth(int width) {
            if (width == VALUE_NOT_SET)
                return;
            if (mTarget != null && mTarget.getLayoutParams() != null) {
                mTarget.getLayoutParams().width = width;
                mTarget.requestLayout();
            }
        }
    }
}
