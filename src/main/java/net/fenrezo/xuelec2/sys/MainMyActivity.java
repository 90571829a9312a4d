/*
 * Shows the signed-in user's profile panel over a translucent window, with avatar, name,
 * signature, coin balance, a daily sign-in button and links to study subjects, personal settings
 * and settings. initData wires the views, builds an EntryAnimator that plays once the first layout
 * pass is done, and asks UserInfoModel for user info, which bindUserInfo then writes into the
 * views. Sign-in runs as one pending request at a time, guarded by signRequest. On success it
 * animates the coin count and disables the button. Tapping the background, swiping down far enough
 * or calling finish() cancels the entry animation, plays an exit animation, and only then finishes
 * with no window transition. ArcClipDrawable paints the panel background as a solid shape whose
 * top edge is a circular arc.
 */
package net.fenrezo.xuelec2.sys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.ui.widget.custom.VerticalAnimateTextView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.sys.model.RE_SignCoinInfo;
import net.fenrezo.xuelec2.sys.model.RE_UserInfo;
import net.fenrezo.xuelec2.sys.model.UserInfoModel;
import net.fenrezo.xuelec2.view.DetectFrameLayout;

public class MainMyActivity extends XLBaseActivity {
    /**
     * Shown instead of the signature whenever the account's signature is null or empty.
     */
    private static final String slogan = "不积跬步，无以至千里";

    private VerticalAnimateTextView coinsView;
    private TextView nameView;
    private TextView signatureView;
    private ImageView avatarView;

    private TextView signButton;
    private ImageView signEffectView;

    private UserInfoModel userInfoModel;
    /**
     * Non-null while a sign-in call is pending. Both callbacks reset it to null, so a later tap
     * can try again after success or failure.
     */
    private XLCall signRequest;

    private EntryAnimator entryAnimator;
    /**
     * Y of the last ACTION_DOWN in the frame layout's coordinates. handleSwipe compares it with
     * the release position.
     */
    private float downY;
    /**
     * Set on the first finish() call, so a back press, a swipe and a background tap together start
     * only one exit animation.
     */
    private boolean finishing;
    /**
     * Computed once when the class loads. On a 1920 px tall screen it is 480 px of downward
     * travel.
     */
    private static final double swipeThreshold = ScreenUtils.getScreenHeight() * 0.25;

    /**
     * A zero enter and exit transition leaves EntryAnimator as the only visible entry effect.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MainMyActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        userInfoModel = UserInfoModel.getInstance();
    }

    @Override
    protected void initData() {
        DetectFrameLayout frameLayout = (DetectFrameLayout) findView(R.id.hk);
        frameLayout.setDetectListener(new DetectFrameLayout.DetectListener() {
            @Override
            public boolean onDetectTouch(DetectFrameLayout layout, MotionEvent ev) {
                // The event reaches the children in the normal way first and is then also fed to
                // handleSwipe, so a swipe that starts over a clickable child still counts.
                // Returning true reports every event as consumed.
                layout.dispatchTouchEventSuper(ev);
                handleSwipe(ev);
                return true;
            }
        });

        ViewGroup panelView = (ViewGroup) findView(R.id.t3);
        // The arc meets the side edges at 50 degrees, and the whole shape is shifted down by 30
        // dp.
        ArcClipDrawable drawable = new ArcClipDrawable()
                .setArcAngle(50)
                .setOffsetY(ScreenUtils.dpToPx(30.0F));

        panelView.setBackgroundDrawable(drawable);

        View bgView = findClickableView(R.id.t4);
        // With a translucent status bar the window draws under it, so the background view is
        // pushed down by the bar's height.
        if (StatusBarUtil.supportsTranslucent()) {
            bgView.setTranslationY(StatusBarUtil.getStatusBarHeight());
        }

        View contentView = findView(R.id.t5);
        // The constructor makes contentView transparent at once. The animation starts after the
        // first layout because its offsets come from measured sizes.
        entryAnimator = new EntryAnimator(contentView, panelView, bgView);

        View studyView = findClickableView(R.id.a5y);
        View mainView = findClickableView(R.id.a3_);
        View settingView = findClickableView(R.id.a4t);

        avatarView = (ImageView) findView(R.id.lx);
        nameView = (TextView) findView(R.id.a3e);
        signatureView = (TextView) findView(R.id.a2h);
        coinsView = (VerticalAnimateTextView) findView(R.id.a19);
        signButton = (TextView) findClickableView(R.id.a4v);
        signEffectView = (ImageView) findView(R.id.mk);

        // Fills name and signature from the account right away, and the fetched info overwrites
        // them later. The null check covers the case with no current user.
        nameView.setText(AccountManager.getInstance().getUsername());
        setSignature(AccountManager.getInstance().getCurrentUser() == null
                ? null : AccountManager.getInstance().getCurrentUser().getSignature());

        ViewUtils.setBackgroundsCompat(R.drawable.gl,
                new View[]{bgView, studyView, mainView, settingView});

        loadUserInfo();

    }

    private void loadUserInfo() {
        userInfoModel.fetchUserInfo(new UserInfoModel.CallBack() {
            @Override
            protected Object getKey() {
                return MainMyActivity.this;
            }

            @Override
            public void onReqSuccess(RE_UserInfo data, boolean fromCache) {
                bindUserInfo(data);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                ToastUtils.createSnackbarOrDefault(errorMessage, "请求失败");
            }
        });
    }

    private void bindUserInfo(RE_UserInfo data) {
        // The avatar appears only when the image load completes, while the text fields and coins
        // are set right away.
        ImageLoader.load(MainMyActivity.this, data.userHead, new ImageLoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadComplete(Drawable drawable, Bitmap bitmap) {
                avatarView.setImageDrawable(drawable);
            }
        });
        nameView.setText(data.userName);
        setSignature(data.signature);
        // Only a value of exactly 1 counts as signed today. Any other value leaves the button
        // enabled.
        updateSignButton(data.signedToday == 1);
        coinsView.setAmount(data.balanceAmount);
    }

    private void setSignature(String sig) {
        if (TextUtils.isEmpty(sig)) {
            sig = slogan;
        } else {
            // Runs of line breaks collapse to a single space, so "a\n\nb" becomes "a b" and the
            // signature stays on one line.
            sig = sig.replaceAll("\\n+", " ");
        }
        signatureView.setText(sig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t4:
                finish();
                break;
            case R.id.a5y:
                MyStudySubjectActivity.start(this);
                break;
            case R.id.a3_:
                PersonSetActivity.startWithNextPage(this, 3);
                break;
            case R.id.a4t:
                SettingActivity.start(this);
                break;
            case R.id.a4v:
                signIn();
                break;
            default:
                // Ids not handled here are passed on to the base class.
                super.onClick(v);
                break;
        }
    }

    private void updateSignButton(boolean signed) {
        if (signed) {
            signButton.setEnabled(false);
            signButton.setText("已签到");
        } else {
            signButton.setEnabled(true);
            signButton.setText("签到");
        }
    }

    private void signIn() {
        // A second tap while a request is pending only shows a message and sends nothing.
        if (signRequest != null) {
            ToastUtils.createSnackbar("正在签到中...");
            return;
        }
        signRequest = ApiService.api.signInForCoins().execute(this, new HttpCallBack<RE_SignCoinInfo>() {
            @Override
            public void onReqSuccess(RE_SignCoinInfo reSignCoinInfo) {
                // On success the effect plays, the coin view counts up to the returned balance,
                // and the button switches to its signed state.
                playSignEffect();
                coinsView.animateTo(reSignCoinInfo.wrapper.balanceAmount);
                updateSignButton(true);
                signRequest = null;
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                ToastUtils.createSnackbarOrDefault(errorMessage, "签到失败");
                signRequest = null;
            }
        });
    }

    private void playSignEffect() {
        signEffectView.setVisibility(View.VISIBLE);
        // The button is disabled here as well, before updateSignButton changes its text.
        signButton.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.v);
        signEffectView.startAnimation(animation);
        // The effect is hidden after a fixed 1000 ms, however long the loaded animation lasts.
        // Posting through signButton runs it on the UI thread.
        signButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                signEffectView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void finish() {
        if (finishing) {
            return;
        }
        finishing = true;

        // Stops the entry animators so they don't move the same views as the exit animation.
        // Calling cancel is harmless when the entry animation never started.
        entryAnimator.cancel();

        entryAnimator.rotatingView.setVisibility(View.GONE);

        View contentView = entryAnimator.contentView;
        // Fades from the current alpha rather than 1, so a fade-in that is still running continues
        // smoothly into the fade-out.
        ObjectAnimator outAlpha = AnimUtil.alpha(contentView, 100,
                new float[]{contentView.getAlpha(), 0});

        ViewGroup panelView = entryAnimator.panelView;
        // Slides the panel down from its current offset by its full measured height, so it ends
        // just below its own area.
        ObjectAnimator panelOut = AnimUtil.translateY(panelView,
                panelView.getTranslationY(), panelView.getMeasuredHeight());
        panelOut.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet also reports an end after a cancel, so the real finish still runs if
                // the exit animation is cut short.
                finishImmediately();
            }
        });
        // Fade (100 ms) and slide (200 ms) run one after the other, so the page closes about 300
        // ms after finish().
        animatorSet.playSequentially(outAlpha, panelOut);
        animatorSet.start();
    }

    private void finishImmediately() {
        // Calls the base finish directly, skipping the overridden finish() and its animation.
        super.finish();
        overridePendingTransition(0, 0);
    }


    // swiping down far enough closes the page
    private void handleSwipe(MotionEvent event) {
        // Only the press and release positions matter and moves are ignored. For example, a press
        // at 300 and release at 900 gives 600 > 480, which closes the page, while any upward swipe
        // is negative and never does.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float finalOffset = event.getY() - downY;
                if (finalOffset > swipeThreshold) {
                    finish();
                }
                break;
        }
    }

    /**
     * Builds and runs the page's entry animation: content fade, panel slide-up, a spin-in of the
     * background view, a centred title gliding into place, then the name, badge and remaining
     * panel children sliding in from the right.
     */
    private static class EntryAnimator {
        private static final int enterDuration = 400;

        private final View contentView;
        private ViewGroup panelView;
        private final View rotatingView;
        private final View nameText;
        private final View titleView;
        private final View badgeView;

        /**
         * Null until the first layout has built it, and set back to null by cancel.
         */
        private AnimatorSet animatorSet;
        private static final int slideDuration = 250;

        EntryAnimator(View contentView, ViewGroup panelView, View rotatingView) {
            this.contentView = contentView;
            this.panelView = panelView;
            this.rotatingView = rotatingView;

            // These views are looked up anywhere inside the panel, but buildListAnimator leaves
            // them out only when they are direct children of it.
            titleView = this.panelView.findViewById(R.id.ez);
            nameText = this.panelView.findViewById(R.id.a3e);
            badgeView = this.panelView.findViewById(R.id.ze);
            // Made transparent before the first frame, so the content doesn't show before its
            // fade-in.
            this.contentView.setAlpha(0);

            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Removed first, so later layout passes don't rebuild and restart the
                            // animation.
                            EntryAnimator.this.contentView
                                    .getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);

                            playEnterAnimation();
                            EntryAnimator.this.start();
                        }
                    });
        }

        private void playEnterAnimation() {
            // Fades in over 400 ms after a 100 ms delay.
            ObjectAnimator inAlpha = AnimUtil.alpha(contentView, enterDuration, new float[]{0, 1});
            inAlpha.setStartDelay(100);

            // The offset is set now so the panel sits below its area until its animator runs.
            panelView.setTranslationY(panelView.getMeasuredHeight());
            ObjectAnimator panelIn = AnimUtil.translateY(panelView,
                    panelView.getMeasuredHeight(), 0);
            panelIn.setDuration(enterDuration);

            // The background view turns two full turns back to 0 while sliding in from one width
            // to the right. Both run 400 ms after a 200 ms delay.
            rotatingView.setRotation(720);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(rotatingView, View.ROTATION,
                    rotatingView.getRotation(), 0);

            rotatingView.setTranslationX(rotatingView.getMeasuredWidth());
            ObjectAnimator animTranslation = ObjectAnimator.ofFloat(rotatingView,
                    View.TRANSLATION_X, rotatingView.getTranslationX(), 0);

            AnimatorSet rotateParallel = new AnimatorSet();
            rotateParallel.setDuration(enterDuration);
            rotateParallel.setStartDelay(200);
            rotateParallel.playTogether(rotation, animTranslation);

            // Offset that moves the title's centre to the panel's centre. With panel width 1080,
            // title left 48 and title width 200 it is 540 - 48 - 100 = 392, so the title starts
            // centred and slides back to its place.
            float distance = (float) panelView.getMeasuredWidth() / 2
                    - titleView.getLeft() - titleView.getMeasuredWidth() / 2.0F;
            titleView.setTranslationX(distance);
            ObjectAnimator titleIn = ObjectAnimator.ofFloat(titleView,
                    View.TRANSLATION_X, distance, 0);
            titleIn.setStartDelay(100);
            titleIn.setDuration(enterDuration);

            // Both views stay hidden during the first phase, while they wait at their offset
            // positions.
            nameText.setVisibility(View.INVISIBLE);
            badgeView.setVisibility(View.INVISIBLE);

            // the badge starts further out than the name
            nameText.setTranslationX(2 * distance / 3);
            // The badge offset is 1.5 times the name's, which equals distance. With 392 the name
            // starts about 261 px out and the badge 392 px out.
            badgeView.setTranslationX(
                    nameText.getTranslationX() +
                            nameText.getTranslationX() / 2);

            ObjectAnimator nameIn = ObjectAnimator.ofFloat(
                    nameText, View.TRANSLATION_X, nameText.getTranslationX(), 0);
            nameIn.setDuration(slideDuration);
            nameIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // show both once they start moving in
                    nameText.setVisibility(View.VISIBLE);
                    badgeView.setVisibility(View.VISIBLE);
                }
            });

            ObjectAnimator badgeIn = ObjectAnimator.ofFloat(
                    badgeView, View.TRANSLATION_X, badgeView.getTranslationX(), 0);
            badgeIn.setDuration(slideDuration);
            badgeIn.setStartDelay(100);

            AnimatorSet animatorSet = new AnimatorSet();
            // Builder calls all relate to inAlpha: panelIn, titleIn and rotateParallel play
            // together with it, and nameIn starts when it ends, at about 500 ms.
            animatorSet.play(inAlpha).with(panelIn).with(titleIn)
                    .before(nameIn).with(rotateParallel);
            // The badge (100 ms later) and the staggered list slide start together with the name.
            animatorSet.play(nameIn).with(badgeIn).with(buildListAnimator());

            // An interpolator set on the AnimatorSet applies to every child animation in it.
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            this.animatorSet = animatorSet;
        }

        /**
         * Slides each other direct child of the panel in from the right by the panel's width, each
         * 60 ms after the previous one. The fourth such child starts 180 ms after the first, and
         * the set's 200 ms duration applies to each of them.
         */
        private Animator buildListAnimator() {
            List<Animator> animatorList = new ArrayList<>(panelView.getChildCount());

            int delta = 0;
            final int measuredWidth = panelView.getMeasuredWidth();

            for (int i = 0, len = panelView.getChildCount(); i < len; i++) {
                View child = panelView.getChildAt(i);
                if (child == titleView || child == nameText || child == badgeView) {
                    continue;
                }
                // Pre-set so each child stays off to the right until its delayed start.
                child.setTranslationX(measuredWidth);
                ObjectAnimator outToInRight = ObjectAnimator.ofFloat(child,
                        View.TRANSLATION_X, measuredWidth, 0);
                outToInRight.setStartDelay(delta);
                animatorList.add(outToInRight);
                delta += 60;
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.setDuration(200);
            return animatorSet;
        }

        /**
         * Must run after playEnterAnimation, which creates the set.
         */
        void start() {
            animatorSet.start();
        }

        void cancel() {
            // The null check lets finish call this before the first layout and more than once.
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
        }
    }

    /**
     * Draws a solid shape whose top edge is an arc from the top of a circle, with the endpoints at
     * the side edges and the highest point in the middle. The wrapped empty ColorDrawable is never
     * drawn because draw is fully overridden.
     */
    public static class ArcClipDrawable extends ClipDrawable {
        private float arcAngle;
        private int offsetY;

        private RectF baseRect;
        private RectF arcRect = new RectF();
        private Path arcPath;

        /**
         * Flags read by buildPath and computeArcBounds. The setters and bounds changes set them to
         * true.
         */
        private boolean rectDirty = true;
        private boolean pathDirty = true;

        private Paint paint;
        @ColorInt
        private int arcColor = Color.WHITE;

        public ArcClipDrawable() {
            super(new ColorDrawable(), 0, HORIZONTAL);
        }

        /**
         * 弧线向下偏移量
         */
        public ArcClipDrawable setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            pathDirty = true;
            return this;
        }

        /**
         * 设置弧线与左右边建的角度
         *
         * @param arcAngle 0~180
         */
        public ArcClipDrawable setArcAngle(float arcAngle) {
            // Only the upper end is clamped. rectDirty stays false for 0 or less, since sin(0)
            // would make the radius in computeArcBounds infinite.
            this.arcAngle = Math.min(180, arcAngle);
            this.arcRect.setEmpty();
            pathDirty = true;
            rectDirty = arcAngle > 0;
            return this;
        }

        public ArcClipDrawable setArcColor(@ColorInt int arcColor) {
            this.arcColor = arcColor;
            return this;
        }

        @Override
        protected void onBoundsChange(@NonNull Rect bounds) {
            super.onBoundsChange(bounds);
            setBounds(bounds);
            pathDirty = rectDirty = true;
            arcRect.setEmpty();
        }

        private void buildPath() {
            if (pathDirty) {
                if (arcPath == null) {
                    arcPath = new Path();
                    baseRect = new RectF(getBounds());
                } else {
                    arcPath.reset();
                    baseRect.set(getBounds());
                }

                // the oval the arc is cut from
                computeArcBounds();

                // The drop from the arc's peak to its ends, r(1 - cos(a/2)). With width 1080 and a
                // = 50 the radius is about 1277.8 and the drop is about 1277.8 * 0.0937 ≈ 120 px.
                float minY = (float) (arcRect.width() / 2 * (1.0 - Math.cos(Math.toRadians(arcAngle / 2))));

                arcPath.moveTo(0, minY);
                // Android measures angles clockwise from the positive x axis, so 270 points
                // straight up and the sweep is centred on the top of the oval.
                arcPath.arcTo(arcRect, 270 - arcAngle / 2, arcAngle);
                // After the arc, the path closes down the right edge, across the bottom and back
                // up the left edge, which fills everything below the arc.
                arcPath.lineTo(baseRect.right, baseRect.bottom);
                arcPath.lineTo(0, baseRect.bottom);
                arcPath.close();
            }
        }

        private void computeArcBounds() {
            if (rectDirty) {
                // The radius is half the width divided by sin(a/2), so the chord of an a-degree
                // arc spans exactly the bounds width. With 540 / sin 25° this is about 1277.8.
                float sideX = (float) ((getBounds().width() / 2.0F) / Math
                        .sin(Math.toRadians(arcAngle / 2)));
                // The oval is a circle of that radius, centred horizontally on the bounds and
                // starting at their top.
                arcRect.set(baseRect.centerX() - sideX,
                        baseRect.top,
                        baseRect.centerX() + sideX,
                        sideX * 2);
                arcRect.offset(0, 6);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bound = getBounds();
            int w = bound.width();
            int h = bound.height();

            if (w <= 0 || h <= 0) {
                return;
            }

            // Drawing goes into an offscreen layer, so the CLEAR blend only wipes this drawable's
            // pixels and not what is already behind it.
            int l = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
            // Everything is shifted down by offsetY. The layer's original 0..h bounds leave a
            // transparent strip at the top and cut off what is pushed below h.
            canvas.translate(0, offsetY);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (arcAngle > 0) {
                buildPath();

                // Created once, on the first draw with a positive angle. The solid bitmap is sized
                // to the bounds at that time, and CLAMP stretches its edge pixels beyond that
                // size.
                if (paint == null) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(arcColor);
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                }

                canvas.drawPath(arcPath, paint);
            } else {
                canvas.drawColor(arcColor);
            }
            canvas.restoreToCount(l);
        }
    }
}
