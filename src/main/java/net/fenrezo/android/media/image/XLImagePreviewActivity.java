/*
 * Full-screen pager that shows the images prepared by ImagePreviewBuilder, with one
 * ImagePreviewFragment per page. onCreate takes the ThumbViewInfo list out of AppDataStore and the
 * start index from the intent before building the pager, because the adapter, the indicator and
 * the first zoom-in all depend on them. Actions arrive through PreviewActionListener: a close
 * action runs the zoom-out and then finishes, and a menu action opens the long-press menu for
 * sharing or saving the shown bitmap. As a ZoomImageView.BackgroundAlphaListener, it sets the
 * pager background's alpha from the dismiss progress it receives.
 */
package net.fenrezo.android.media.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.base.AppDataStore;
import net.fenrezo.android.common.base.CountedFragmentPagerAdapter;
import net.fenrezo.android.common.dialog.BottomMenuDialog;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.model.BottomMenuOption;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ScreenshotUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.tools.MediaSaver;
import net.fenrezo.android.common.widget.intro.IndicatorFactory;
import net.fenrezo.android.common.widget.intro.PageIndicator;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.media.R;

/**
 * 图片预览（展示）页
 */
public class XLImagePreviewActivity extends FragmentActivity implements ZoomImageView.BackgroundAlphaListener, PreviewActionListener {

    /**
     * Ties the share screen's result to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_SHARE = 123;

    /**
     * Deprecated wrappers that pass the url lists and index straight to ImagePreviewBuilder.
     */
    @Deprecated
    public static void showImages(Activity activity, List<String> imageUrls, int position) {
        new ImagePreviewBuilder(activity)
                .setImageUrls(imageUrls)
                .setIndex(position)
                .start();
    }

    @Deprecated
    public static void showImagesWithThumbs(Activity activity,
                                            List<String> imageUrls, List<String> thumbUrls, int position) {
        new ImagePreviewBuilder(activity)
                .setImageUrls(imageUrls)
                .setThumbUrls(thumbUrls)
                .setIndex(position)
                .start();
    }

    @Deprecated
    public static void showImage(Activity activity, View thumbView, String url, String thumbUrl) {
        new ImagePreviewBuilder(activity)
                .setImageUrl(url)
                .setThumbUrl(thumbUrl)
                .start();
    }

    @Deprecated
    public static void showImagesFromView(Activity activity, View thumbView,
                                          List<String> imageUrls, List<String> thumbUrls, int position) {
        new ImagePreviewBuilder(activity)
                .setImageUrls(imageUrls)
                .setThumbUrls(thumbUrls)
                .setIndex(position)
                .start();
    }

    /**
     * Single image whose zoom-in starts from the tapped view's screen rect; no thumb url is given,
     * and a null activity is ignored.
     */
    public static void showImageFromView(Activity activity, String url, View thumbView) {
        if (activity != null) {
            new ImagePreviewBuilder(activity)
                    .addThumbViewInfo(new ThumbViewInfo(url, (String) null, ViewUtils.getScreenRect(thumbView)))
                    .start();
        }
    }

    /**
     * Filled by initData, which swaps null for an empty list so later code can still take its
     * size.
     */
    @NonNull
    protected List<ThumbViewInfo> thumbInfos;

    protected BottomMenuDialog.Builder bottomMenu;

    public static final String EXTRA_SHOULD_DELETE = "SHOULD_DELETE";
    public static final String EXTRA_IMAGE_URL = "IMAGE_URL";
    /**
     * Passed to the share route as "1" when the image was saved just for sharing and "0" for an
     * existing local file.
     */
    private String shouldDelete;
    private String imageUrl;
    private PageIndicator indicator;

    /**
     * Stays 0 when initData finishes early, so the pager gets no pages.
     */
    private int itemCount;
    private int startIndex;
    /**
     * Updated in onPageSelected; the share option reads it to pick the url.
     */
    protected int currentPosition;

    private ViewPager viewPager;
    private CountedFragmentPagerAdapter<ImagePreviewFragment> pagerAdapter;
    private Rect defaultRect;

    private BottomMenuDialog menuDialog;
    /**
     * Guards closePreview, so a back press and a close action together start only one zoom-out.
     */
    private boolean isClosing = false;

    /**
     * Set from the view that asked for the menu, and read by both menu options. Being weak, it
     * does not keep that view from being collected.
     */
    private WeakReference<ZoomImageView> imageViewRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViewPager, which reads itemCount, startIndex and
        // thumbInfos. initBottomMenu only prepares the builder; the dialog is built later on a
        // menu action.
        setBlurredBackground();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        initData();
        initViewPager();
        initBottomMenu();
    }

    private void setBlurredBackground() {
        final Activity activity = ActivityStack.getTopActivity();
        if (activity != null) {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Captures the activity that ActivityStack reports on top, at RGB_565, and
                        // uses it as the content background. Any failure is printed, and the
                        // default background stays.
                        Bitmap bitmap = ScreenshotUtils.captureActivity(activity, Bitmap.Config.RGB_565);
                        if (bitmap != null) {
                            findViewById(android.R.id.content).setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void initData() {
        // Load thumb view info from data store
        //noinspection unchecked
        thumbInfos = (List<ThumbViewInfo>) AppDataStore.getInstance().removeAndGet(ImagePreviewBuilder.EXTRA_THUMB_VIEW_INFO);

        if (CollectionUtils2.isEmpty(thumbInfos)) {
            // finish() does not stop onCreate, which still goes on to initViewPager; for that run,
            // thumbInfos is made non-null and itemCount stays 0.
            finish();
            if (thumbInfos == null) {
                thumbInfos = Collections.emptyList();
            }
            return;
        }

        initIndex();
    }

    /**
     * 初始化索引
     */
    private void initIndex() {
        itemCount = thumbInfos.size();
        // Defaults to 0 when the extra is missing.
        startIndex = getIntent().getIntExtra(ImagePreviewBuilder.EXTRA_IMAGE_INDEX, 0);
    }

    /**
     * 初始化底部指示器
     */
    private void initIndicator() {
        // A single image gets no indicator, and the null check stops a second one from being
        // created.
        if (itemCount != 1 && indicator == null) {
            indicator = IndicatorFactory.createIndicator(((ViewGroup) findViewById(R.id.imagePreview_indicator)), itemCount);
        }
    }

    protected void initBottomMenu() {
        bottomMenu = BottomMenuDialog.createBuilder(this);

        // The share option is added only for accounts that are neither education nor school
        // managers; saving is always offered.
        if (!AccountManager.getInstance().isCurrentEducationManager()
                && !AccountManager.getInstance().isSchoolManager()) {
            bottomMenu.addTextOption("发送给朋友", new BottomMenuOption.BottomMenuClickListener() {
                @Override
                public void onClick() {
                    if (itemCount <= 0) {
                        ToastUtils.createSnackbar("发送失败");
                        return;
                    }

                    // The url is read when the option is tapped, from the page given by
                    // currentPosition.
                    String url = thumbInfos.get(currentPosition).getUrl();
                    // Anything not starting with "http" counts as a local path, so a file path is
                    // shared directly, while a value beginning with https is treated as remote.
                    boolean isLocalPath = !TextUtils.isEmpty(url) && !url.startsWith("http");
                    // 非空且非http地址时直接分享该路径
                    if (isLocalPath) {
                        shouldDelete = "0";
                        imageUrl = url;
                        shareImage();
                    } else {
                        // Remote images are not fetched again: the bitmap currently shown is saved
                        // to a file, and that file is shared and marked for deletion.
                        saveImage(getWindow().getDecorView(), new MediaSaver.SaveCallback() {
                            @Override
                            public void onSaved(String path) {
                                if (!TextUtils.isEmpty(path)) {
                                    imageUrl = path;
                                    shouldDelete = "1";
                                    shareImage();
                                } else {
                                    ToastUtils.createSnackbar("发送失败，请检查手机可用空间，并清理后台");
                                }
                            }
                        });
                    }
                }
            });
        }

        bottomMenu.addTextOption("保存到手机", new BottomMenuOption.BottomMenuClickListener() {
            @Override
            public void onClick() {
                // The save is skipped when the view that opened the menu has been collected.
                if (imageViewRef.get() != null) {
                    saveImage(getWindow().getDecorView(), new MediaSaver.SaveCallback() {
                        @Override
                        public void onSaved(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                ToastUtils.createActionSnackbar("已保存到系统相册");
                            } else {
                                ToastUtils.createSnackbar("保存失败，请检查手机可用空间，并清理后台");
                            }
                        }
                    });
                }
            }
        });
    }

    protected void initViewPager() {
        initIndicator();
        viewPager = (ViewPager) findViewById(R.id.imagePreview_viewPager);
        // The page count is fixed at itemCount when the adapter is built.
        pagerAdapter = new CountedFragmentPagerAdapter<ImagePreviewFragment>(getSupportFragmentManager(), itemCount) {
            @Override
            @NonNull
            protected Fragment createFragment(int position) {
                return createPageFragment(position);
            }

            @NonNull
            protected ImagePreviewFragment createPageFragment(int position) {
                // Configure default thumb view rect.
                ThumbViewInfo viewInfo = thumbInfos.get(position);
                // Pages without a start rect zoom from the screen-centre default. This writes into
                // the shared info, so the rect is kept if the page is rebuilt.
                if (viewInfo.getThumbRect() == null) {
                    viewInfo.setThumbRect(getDefaultRect());
                }
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(viewInfo);
                // Only the start page runs the zoom-in; show() is queued inside the fragment
                // because its view does not exist yet.
                if (position == startIndex) {
                    // Trigger zoom in transition
                    fragment.show();
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentPage(position);
                }
                currentPosition = position;
                // The fragment looked up is the one at startIndex, so every page change resets the
                // start page's zoom; a null result is skipped.
                ImagePreviewFragment currentFragment = pagerAdapter.getFragment(startIndex);
                if (currentFragment != null) {
                    // Reset zoom of the start fragment
                    currentFragment.resetZoom();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets a 10 dp gap between pages.
        viewPager.setPageMargin(ScreenUtils.dpToPx(10f));
        // Opens on startIndex after the page listener has been registered.
        viewPager.setCurrentItem(startIndex);
    }

    /**
     * 获取默认缩放区域
     */
    private Rect getDefaultRect() {
        // Computed once as a 1×1 rect at the screen centre, so the zoom starts from a point.
        // Example: 1080×1920 gives (540, 960, 541, 961).
        if (defaultRect == null) {
            int centerX = ScreenUtils.getScreenWidth() / 2;
            int centerY = ScreenUtils.getScreenHeight() / 2;
            defaultRect = new Rect(centerX, centerY, centerX + 1, centerY + 1);
        }
        return defaultRect;
    }

    /**
     * 关闭预览
     */
    private void closePreview() {
        if (!isClosing) {
            isClosing = true;
            // With no pager, or no fragment for the current page, there is nothing to animate, so
            // it finishes directly.
            if (viewPager == null) {
                finishWithDelay();
            } else {
                ImagePreviewFragment page = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (page == null) {
                    finishWithDelay();
                } else {
                    // Finishing waits until the zoom-out ends in the OUT state. If the page has no
                    // view, transitionOut reports OUT at once.
                    page.transitionOut(new ZoomImageView.ZoomStateListener() {
                        @Override
                        public void onTransitionEnd(ZoomImageView.ZoomState state) {
                            // Other end states are ignored, so finishing happens only after a full
                            // zoom-out.
                            if (state == ZoomImageView.ZoomState.OUT) {
                                finishWithDelay();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 取消全屏后延迟关闭页面
     */
    public void finishWithDelay() {
        // Leaves full screen first, then finishes 30 ms later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        XLExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 30);
    }


    // 取消动画
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAction(String action, Object data) {
        if (CLOSE_ACTION.equals(action)) {
            // Close preview
            closePreview();
        } else if (SHOW_MENU_ACTION.equals(action)) {
            // Show long press menu
            if (data instanceof ZoomImageView) {
                // Menu requests are ignored while the dialog is already showing, so a second long
                // press does not build another dialog.
                if (menuDialog == null || !menuDialog.isShowing()) {
                    imageViewRef = new WeakReference<>((ZoomImageView) data);
                    showLongPressMenu((ZoomImageView) data);
                }
            }
        }
    }

    private void showLongPressMenu(@NonNull ZoomImageView imageView) {
        // The menu needs long press enabled on the view and the raw-data tag set to true, which
        // the fragment does after the bitmap is displayed. A missing or non-Boolean tag also skips
        // it.
        boolean enableLongPress = imageView.getLongPressState();
        if (!enableLongPress) {
            return;
        }

        Object tag = imageView.getTag(R.id.media_zoom_image_raw_data_state);
        if (tag == null || !(tag instanceof Boolean)) {
            return;
        }

        //load bitmap complete!
        if ((boolean) tag) {
            menuDialog = bottomMenu.build();
            menuDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        closePreview();
    }

    private void saveImage(View parentView, MediaSaver.SaveCallback callback) {
        Bitmap bitmap;
        // Only a BitmapDrawable can be saved; any other drawable ends in a failure snackbar, and
        // the callback is not called.
        Drawable drawable = imageViewRef.get().getDrawable();

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = null;
        }

        if (bitmap != null) {
            // Both callers treat an empty path in the callback as a failed save.
            MediaSaver.saveBitmapAsync(this, parentView, bitmap, true, callback);
        } else {
            ToastUtils.createSnackbar("保存失败");
        }
    }

    private void shareImage() {

        // The share screen gets the file path and the delete flag as string parameters, and it
        // answers through REQUEST_CODE_SHARE.
        HashMap<String, String> params = new HashMap<>(2);
        params.put(EXTRA_IMAGE_URL, imageUrl);
        params.put(EXTRA_SHOULD_DELETE, shouldDelete);

        RouteUtils.create("space/shareImage", params)
                .from(this)
                .requestCode(REQUEST_CODE_SHARE)
                .go();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful share shows the snackbar and clears the stored path; any other result
        // leaves both fields as they were.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            ToastUtils.createActionSnackbar("发送成功");
            imageUrl = "";
        }
    }

    // Calculate alpha and set background to ViewPager
    @Override
    public void onDismissProgress(float percent) {
        if (viewPager != null) {
            // percent is clamped to 0..255 and used as the alpha of black. Example: 0.5 gives 127,
            // which is colour 0x7F000000, and values above 1 stay at 255.
            int alpha = Math.min(255, Math.max(0, (int) (percent * 255)));
            int color = (alpha << 24) + 0;
            viewPager.setBackgroundColor(color);
        }
    }
}
