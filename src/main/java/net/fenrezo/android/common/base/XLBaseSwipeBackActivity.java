/*
 * Activity that adds a SwipeBackLayout so the screen can be dragged away, with this activity
 * acting as the layout's callback. The layout is set up before the base onCreate; a layout-change
 * listener on the decor view keeps the navigation-bar offset current, and is removed in onDestroy.
 * During a swipe, onBackgroundCapture draws a screenshot of the activity chosen from ActivityStack
 * into the layout's image view, and onBackPressed leaves finishing to the layout.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import android.xuele.ui.swipeback.SwipeBackLayout;
import android.xuele.ui.swipeback.SwipeBackUtil;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenshotUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;

public class XLBaseSwipeBackActivity extends XLBaseActivity implements SwipeBackLayout.SwipeBackCallback {
    protected SwipeBackLayout swipeBackLayout;

    /**
     * Runs on every decor view layout change and hands the current navigation-bar offset to the
     * swipe layout.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            boolean appearedBottom = ViewUtils.isNavigationBarBackgroundRecorded();
            int navigationOffset = SwipeBackUtil.getNavigationBarOffset(XLBaseSwipeBackActivity.this, appearedBottom);
            swipeBackLayout.setNavigationOffset(navigationOffset, appearedBottom);
        }
    };

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void addIgnoredViews(View... views) {
        // swipeBackLayout is created in onCreate, so this must not be called earlier.
        swipeBackLayout.addIgnoredViews(views);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate so the layout exists before the base setup and the
        // subclass hooks run.
        initSwipeBack();
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops it from reaching a destroyed activity through later layout
        // passes.
        if (getWindow().getDecorView() != null) {
            getWindow().getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
        }
        super.onDestroy();
    }

    private void initSwipeBack() {
        swipeBackLayout = new SwipeBackLayout(this, this);
        swipeBackLayout.setEnableGesture(true);
        swipeBackLayout.setEdgeOnly(false);
        swipeBackLayout.setSlideEnabled(true);
        swipeBackLayout.setShadowEnabled(true);
        swipeBackLayout.setScrimEnabled(true);
        // A swipe past 0.35 of the width is the finishing distance.
        swipeBackLayout.setSwipeThreshold(0.35f);
        swipeBackLayout.setTouchEnabled(false);
    }

    private Activity getBackgroundActivity() {
        // Takes the top of ActivityStack; if that activity is finishing, the previous one is used
        // instead. Returns null when the stack is empty.
        Activity selectedActivity = ActivityStack.getTopActivity();
        if (selectedActivity != null) {
            if (selectedActivity.isFinishing()) {
                selectedActivity = ActivityStack.getPreviousActivity();
            }
        }
        return selectedActivity;
    }


    @Override
    public void onBackgroundCapture(final WeakReference<ImageView> imageRef) {
        final Activity activity = getBackgroundActivity();
        if (null != activity) {
            // The capture runs on the UI thread. Any Throwable is printed and ignored, so a failed
            // capture leaves the image unchanged, and the weak reference is checked so a discarded
            // ImageView is skipped.
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = ScreenshotUtils.captureActivity(activity);
                        if (bitmap != null && CollectionUtils2.isReferenceValid(imageRef)) {
                            imageRef.get().setImageBitmap(bitmap);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 用户在滑动
     */
    @Override
    public void onSwipeProgress(float progress) {

    }

    /**
     * 用户开始滑动了
     */
    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onSwipeFinish() {
        // The swipe callback hands finishing back to the layout.
        swipeBackLayout.finishSwipe();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called: back either does nothing further when the layout
        // reports it handled, or animates the screen out through scrollToFinish.
        if (!swipeBackLayout.isBackHandled()) {
            swipeBackLayout.scrollToFinish();
        }
    }
}
