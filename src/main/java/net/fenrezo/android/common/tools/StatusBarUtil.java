/*
 * Makes the status bar transparent or colored for an activity across API levels, and shifts
 * content so it is not hidden under the bar. Below API 19 the styling calls return without
 * changes. Otherwise the window is first made transparent. Then either API 21's own bar color is
 * set, or a colored StatusBarView of the bar's height is laid on top of the content container.
 * Finally the content is pushed down by fitsSystemWindows, an extra top margin or title bar
 * padding. Every size change uses the status bar height, which is cached once it has been read
 * from system resources.
 */
package net.fenrezo.android.common.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;

public class StatusBarUtil {
   private static final int ALPHA_OPAQUE = 0xFF;
   /**
    * 0x24 out of 255, about 14% opacity, used for the default black overlay.
    */
   private static final int DEFAULT_ALPHA = 0x24;

   /**
    * A 20 dp fallback, used until the system dimension has been found.
    */
   private static int sStatusBarHeight = ScreenUtils.dpToPx(20.0f);
   private static boolean sHeightLoaded = false;

   public static void setStatusBarColor(Activity activity, @ColorInt int color) {
       setStatusBarColorCompat(activity, color, true);
   }

   /**
    * 状态栏背景兼容
    * 19以下不关心，19-20使用模拟透明StatusBar，21级以上使用底层默认透明并设置statusBar的颜色
    */
   public static void setStatusBarColorCompat(Activity activity, @ColorInt int color, final boolean toolBarWithOverlay) {
       // Below API 19 nothing changes.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
           return;
       // Swipe-back activities always take the placeholder-view path, even on API 21 and above.
       if (activity instanceof XLBaseSwipeBackActivity) {
           setTranslucentKitKat(activity, color);
       } else if (toolBarWithOverlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           // This path sets the window's own bar color. The other path draws the color with a
           // placeholder view and moves the content below it.
           setTranslucentLollipop(activity, color);
       } else {
           setTranslucentKitKat(activity, color);
       }
   }

   public static void setTranslucent(Activity activity) {
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
           return;
       }
       setTranslucentDefault(activity);
       // A black view at the default alpha covers the area under the bar.
       setStatusBarView(activity, Color.BLACK, DEFAULT_ALPHA);
   }

   public static void setTranslucentPadded(Activity activity, View... viewsToAddPadding) {
       setColorWithViews(activity, DEFAULT_ALPHA, viewsToAddPadding);
   }


   public static void setTranslucentDefault(Activity activity) {
       setTranslucentFlag(activity, false);
   }

   /**
    * For a title bar that extends under the status bar: the window of the bar's activity turns
    * transparent and the bar grows by the status bar height.
    */
   public static void setTranslucentDefault(View titleBar) {
       // If no activity stands behind the view's context, nothing is changed.
       Activity activity = ActivityUtils.getActivity(titleBar.getContext());
       if (activity != null) {
           setTranslucentDefault(activity);
           adjustTitleBarHeight(titleBar);
       }
   }

   public static void setTransparentStatusBar(Activity activity) {
       setTranslucentDefault(activity);
   }

   public static void applyTransparentStyle(Activity activity) {
       setTranslucentDefault(activity);
   }

   public static void setTranslucentStatus(Activity activity) {
       setTranslucent(activity);
   }

   public static void setStatusBarPadding(View titleBar) {
       adjustTitleBarHeight(titleBar);
   }

   public static void setTranslucentFlag(Activity activity, boolean fitWindows) {
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
           return;
       }
       setTransparentWindow(activity);
       // When true, the first ViewGroup in the content gets fitsSystemWindows so it is padded
       // below the bar. When false, the content draws underneath the bar.
       if (fitWindows) {
           fitWindowsForActivity(activity);
       }
   }

   public static void setTranslucentViews(Activity activity, View... viewsToAddPadding) {
       setColorWithViews(activity, 0, viewsToAddPadding);
   }

   private static void setColorWithViews(Activity activity, @IntRange(from = 0, to = 255) final int alpha, View... viewsToAddPadding) {
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
           return;
       }
       setTransparentWindow(activity);
       setStatusBarView(activity, Color.BLACK, alpha);
       // With alpha 0 no view is added, so setTranslucentViews only makes the window transparent
       // and shifts the given views.
       if (CollectionUtils2.isEmpty(viewsToAddPadding)) {
           return;
       }
       //Add status bar top margin to the views
       int statusBarHeight = getStatusBarHeight();
       for (int i = 0; i < viewsToAddPadding.length; i++) {
           // Each call adds the height again, so calling twice for the same view doubles its
           // offset.
           addTopMargin(viewsToAddPadding[i], statusBarHeight);
       }
   }

   public static void applyStatusBarMargin(View view) {
       if (supportsTranslucent()) {
           addTopMargin(view, getStatusBarHeight());
       }
   }

   public static void addTopMargin(View view, int amount) {
       // The view's params must be MarginLayoutParams, or the cast throws.
       ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
       lp.topMargin += amount;
       view.setLayoutParams(lp);
   }

   /*
    * 匹配全透明状态栏
    */
   private static void setStatusBarView(Activity activity, int statusBarColor, @IntRange(from = 0, to = 255) int alpha) {
       // Zero alpha adds nothing and leaves any earlier placeholder as it was.
       if (alpha <= 0) {
           return;
       }
       ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
       int decorChildCount = decorView.getChildCount();
       // An earlier placeholder is reused only while it is still the last child of the content
       // container. Otherwise a new one is appended, which draws above the other children.
       if (decorChildCount > 0 && decorView.getChildAt(decorChildCount - 1) instanceof StatusBarView) {
           decorView.getChildAt(decorChildCount - 1).setBackgroundColor(withAlpha(statusBarColor, alpha));
       } else {
           decorView.addView(createStatusBarView(activity, statusBarColor, alpha));
       }
   }

   private static StatusBarView createStatusBarView(Activity activity, @ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
       StatusBarView statusBarView = new StatusBarView(activity);
       // Full width and exactly the status bar height.
       LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
       statusBarView.setLayoutParams(rParams);
       statusBarView.setBackgroundColor(withAlpha(color, alpha));
       return statusBarView;
   }

   private static void fitWindowsForActivity(Activity activity) {
       ViewGroup activityRootView = (ViewGroup) activity.findViewById(android.R.id.content);
       for (int i = 0; i < activityRootView.getChildCount(); ++i) {
           View childView = activityRootView.getChildAt(i);
           if (childView instanceof ViewGroup) {
               ViewGroup contentViewGroup = (ViewGroup) childView;
               contentViewGroup.setFitsSystemWindows(true);
               contentViewGroup.setClipToPadding(true);
               // Only the first ViewGroup child is changed.
               break;
           }
       }
   }

   private static void setTransparentWindow(Activity activity) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
               activity.getWindow().addFlags(
                       WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
               activity.getWindow().clearFlags(
                       WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
               // Layout-fullscreen lets the content extend under the transparent bar;
               // layout-stable keeps the reported system insets steady when bars show or hide.
               activity.getWindow().getDecorView().setSystemUiVisibility(
                       View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                               | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
           } else {
               // API 19 and 20 have no bar color setter, so only the translucent flag is set.
               activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
           }
       }
   }

   // To add alpha value to color.
   public static int withAlpha(@ColorInt int baseColor, @IntRange(from = 0, to = 255) int alpha) {
       // Replaces the top byte of the color: black with 0x24 gives 0x24000000.
       return android.support.v4.graphics.ColorUtils.setAlphaComponent(baseColor, alpha);
   }

   /*
    * 获取状态栏高度
    */
   public static int getStatusBarHeight() {
       if (!sHeightLoaded) {
           Resources systemResources = Resources.getSystem();
           int statusBarHeightId = systemResources.getIdentifier("status_bar_height", "dimen", "android");
           // An identifier of 0 means the dimension was not found, so the fallback is returned and
           // the lookup is retried on the next call.
           if (statusBarHeightId > 0) {
               sStatusBarHeight = systemResources.getDimensionPixelSize(statusBarHeightId);
               sHeightLoaded = true;
           }
       }
       return sStatusBarHeight;
   }

   public static boolean supportsTranslucent() {
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
   }

   public static class StatusBarView extends View {
       public StatusBarView(Context context) {
           super(context);
       }

       public StatusBarView(Context context, AttributeSet attrs) {
           super(context, attrs);
       }
   }

   //子view高度与默认不同时 手动调节 实际会增加一个状态栏
   public static void adjustTitleBarHeight(View titleBar) {
       if (titleBar.getLayoutParams() == null) return;

       if (!supportsTranslucent()) return;

       int statusBarHeight = getStatusBarHeight();
       int titleBarHeight = titleBar.getMeasuredHeight();

       // Before the first measure the height is 0, so the standard title bar dimension is used
       // instead.
       if (titleBarHeight <= 0) {
           titleBarHeight = titleBar.getResources().getDimensionPixelSize(R.dimen.md_title_bar_height);
       }

       // Top padding equal to the bar height means the bar was already adjusted, so repeated calls
       // change nothing.
       if (titleBar.getPaddingTop() == statusBarHeight)  return;

       ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
       // With a 63 px bar and a 144 px title bar, the height becomes 207 px and the top 63 px
       // become padding. The other three padding sides are reset to 0.
       lp.height = statusBarHeight + titleBarHeight;
       titleBar.setPadding(0, statusBarHeight, 0, 0);
   }

   @TargetApi(19)
   private static void setTranslucentKitKat(Activity activity, @ColorInt int statusBarColor) {
       setTransparentWindow(activity);
       // A fully opaque placeholder, so the requested color shows whatever alpha it carried.
       setStatusBarView(activity, statusBarColor, ALPHA_OPAQUE);
       fitWindowsForActivity(activity);
   }

   @TargetApi(21)
   private static void setTranslucentLollipop(Activity activity, @ColorInt int statusBarColor) {
       activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
       activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
       // Alpha is forced to 0xFF: 0x80FF0000 becomes 0xFFFF0000.
       activity.getWindow().setStatusBarColor(withAlpha(statusBarColor, ALPHA_OPAQUE));
   }


   public static void setColor(@NonNull Activity activity) {
       // Uses the library's Grey_300 color resource with the overlay setting turned on.
       StatusBarUtil.setStatusBarColor(activity, android.support.v4.content.ContextCompat.getColor(activity, R.color.Grey_300));
   }

   public static void applyDefaultStyle(@NonNull Activity activity) {
       setColor(activity);
   }

   public static void setDefaultColor(@NonNull XLBaseActivity activity) {
        StatusBarUtil.setStatusBarColor(activity, android.support.v4.content.ContextCompat.getColor(activity, R.color.Grey_300));
   }
}
