/*
 * Links views into a doubly linked chain for stepwise slide navigation. Callers wire the chain
 * with setPrev and setNext on both sides of each pair. moveNext and movePrev play a hide animation
 * on the current view and a show animation on its neighbour, and return the node that is now
 * current, or this node when there is no neighbour in that direction. Animation resources are
 * chosen by direction, and visibility is switched from the animation listeners.
 */
package net.fenrezo.xuelec2.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.fenrezo.xuelec2.R;

public class SlideNode {

    private SlideNode next;
    private SlideNode prev;

    protected final View view;

    public SlideNode(View view) {
        this.view = view;
    }

    public void setPrev(SlideNode prev) {
        this.prev = prev;
    }

    public void setNext(SlideNode next) {
        this.next = next;
    }

    /**
     * The caller should keep the returned node as the current one; at the end of the chain nothing
     * is animated and this node comes back.
     */
    public SlideNode moveNext() {
        SlideNode result = this;
        if (next != null) {
            hideAnimated(true);
            next.showAnimated(true);
            result = next;
        }
        return result;
    }

    public SlideNode movePrev() {
        SlideNode result = this;
        if (prev != null) {
            hideAnimated(false);
            prev.showAnimated(false);
            result = prev;
        }
        return result;
    }

    /**
     * The view is made VISIBLE when the animation starts, so it is visible for the whole slide-in.
     */
    protected void showAnimated(boolean moveNext) {
        Animation animation = AnimationUtils.loadAnimation(
                view.getContext(),
                moveNext ? R.anim.a6 : R.anim.a3
        );
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * The view is set to GONE only when the animation ends, so it stays on screen while sliding
     * out.
     */
    protected void hideAnimated(boolean moveNext) {
        Animation animation = AnimationUtils.loadAnimation(
                view.getContext(),
                moveNext ? R.anim.a4 : R.anim.a7
        );
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

}
