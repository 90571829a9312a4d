/*
 * Base screen activity that hooks shared behavior into the lifecycle. onCreate adapts to screen
 * width, pushes the activity onto ActivityStack and stops playback; setContentView runs the setup
 * hooks; onResume and onPause report to MobclickAgent; onDestroy releases the dialog, the audio
 * listener and the stack entry. One ProgressDialog field backs every showLoading variant. Fields
 * are written to the state bundle in onSaveInstanceState and read back during setup through
 * InstanceStateHelper.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.LifecycleObserver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.audio.PcmAudioPlayer;
import net.fenrezo.android.common.audio.PlayerManager;
import net.fenrezo.android.common.component.InstanceStateHelper;
import net.fenrezo.android.common.component.Reloadable;
import net.fenrezo.android.common.component.ThrottledClickListener;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;

/**
 * Base activity for screens. Subclasses call setContentView, which binds views, runs initParams,
 * initView and initViews, restores saved fields, runs initData and bindData, then onViewsReady, in
 * that order.
 */
public abstract class XLBaseActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, Reloadable {
	/**
	 * Single dialog reused by every loading call; it stays null until the first one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Kept from onCreate so setupViews, which runs later from setContentView, can restore fields
	 * from it.
	 */
	protected Bundle savedState;

	protected View contentView;
	/**
	 * True from the end of setupViews until onDestroy.
	 */
	protected boolean initialized;

	protected abstract void initView();

	protected abstract void initData();

	// Optional hooks: initParams runs before initView, initViews after it, bindData after initData.
	protected void initParams() {
	}

	protected void initViews() {
	}

	public void bindData() {
	}

	/**
	 * Both helpers set the target class on the given intent, so any extras already put on it are
	 * kept.
	 */
	protected static void launchActivityForResult(Activity context, int requestCode, Intent intent, Class<?> cls) {
		intent.setClass(context, cls);
		context.startActivityForResult(intent, requestCode);
	}

	protected static void launchActivityForResult(Fragment fragment, int requestCode, Intent intent, Class<?> cls) {
		intent.setClass(fragment.getActivity(), cls);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the width adaptation is in place before any view is
		// created.
		ScreenUtils.adaptToWidth(this);
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// 加入Activity栈
		ActivityStack.push(this);
		// 停止录音播放回放
		PlayerManager.getInstance().stop();

		// The android.R.id.content container, available before setContentView; setBackClickFinish
		// relies on it.
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
	}

	public View getContentView() {
		return contentView;
	}

	public void setStatusBarOrangeDark() {
		setStatusBarColor(getResources().getColor(R.color.orange_dark));
	}

	public void setStatusBarColor(@ColorInt int colorId) {
		StatusBarUtil.setStatusBarColor(this, colorId);
	}

	public void setStatusBarColorRes(@ColorRes int colorId) {
		setStatusBarColor(getResources().getColor(colorId));
	}

	public void onViewsReady() {
	}

	@Deprecated
	public void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.createSnackbar(message);
		}
	}

	/**
	 * The dialog is dismissed even when the message is null or empty; only the snackbar is
	 * skipped.
	 */
	public void showToastAndDismissLoading(String message) {
		dismissLoading();
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.createSnackbar(message);
		}
	}

	public void showLoading() {
		showLoading(R.string.notify_Loading);
	}

	/**
	 * 显示正在加载
	 */
	public void showLoading(String message) {
		showProgressDialog(message, true, true, null);
	}

	public void showLoading(String message, DialogInterface.OnDismissListener callback) {
		showProgressDialog(message, true, true, callback);
	}

	/**
	 * 显示自定义的加载信息
	 */
	public void showLoading(String message, boolean cancelable, boolean indeterminate) {
		showProgressDialog(message, cancelable, indeterminate, null);
	}

	/**
	 * When a dialog is already showing, only its message changes: the cancelable, indeterminate
	 * and callback arguments are ignored. The callback is attached only when a new dialog is
	 * created.
	 */
	protected void showProgressDialog(String message, boolean cancelable, boolean indeterminate, DialogInterface.OnDismissListener callback) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(indeterminate);
			progressDialog.setCancelable(cancelable);
			if (callback != null) {
				progressDialog.setOnDismissListener(callback);
			}
			progressDialog.show();
		}
	}

	/**
	 * 显示正在加载
	 */
	public void showLoading(int s) {
		showLoading(getString(s));
	}

	/**
	 * 取消加载进度条显示
	 */
	public void dismissLoading() {
		// IllegalArgumentException, which cancel can throw when the dialog's window is no longer
		// attached, is swallowed so teardown paths do not crash.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * Registers this activity as the click listener, so clicks land in onClick; returns null when
	 * the id is not in the layout.
	 */
	protected <T extends View> T findClickableView(int resId) {
		final View targetView = findViewById(resId);
		if (targetView != null) {
			targetView.setOnClickListener(this);
		}
		return (T) targetView;
	}

	protected <T extends View> T findClickableView(int resId, ThrottledClickListener clickListener) {
		final View targetView = findViewById(resId);
		if (targetView != null) {
			targetView.setOnClickListener(clickListener);
		}
		return (T) targetView;
	}

	protected <T extends View> T findView(int resId) {
		return (T) findViewById(resId);
	}

	protected void addLifecycleObserver(LifecycleObserver observer) {
		getLifecycle().addObserver(observer);
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, while the window is still attached.
		dismissLoading();
		super.onDestroy();
		PlayerManager.getInstance().stop();
		try {
			// Any exception from clearing the audio listener is printed and ignored, so the stack
			// removal below always runs.
			PcmAudioPlayer.getInstance().clearListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityStack.remove(this);
		initialized = false;
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		setupViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setupViews();
	}

	/**
	 * Runs on every setContentView call, so calling it twice repeats the whole sequence, including
	 * ButterKnife binding and initData.
	 */
	private void setupViews() {
		ButterKnife.bind(this);
		initParams();
		initView();
		initViews();
		if (savedState != null) {
			// Restoring after the view hooks and before initData lets the data step see the saved
			// field values.
			InstanceStateHelper.restoreFields(savedState, this, XLBaseActivity.class);
		}
		initData();
		bindData();
		initialized = true;
		onViewsReady();
	}

	protected void startActivityClearTask(Class<? extends Activity> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// CLEAR_TASK with NEW_TASK finishes every activity in the task and starts the target as
		// the new root.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * A null bundle starts the activity with no extras.
	 */
	protected void startActivityWithExtras(Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(this, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Playback is stopped on every resume as well as in onCreate, so audio left running from
		// another screen ends here.
		PlayerManager.getInstance().stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onReloadData() {
	}

	/**
	 * isDestroyed exists only from API 17, so older devices fall back to checking isFinishing
	 * alone.
	 */
	public boolean isActivityAlive() {
		boolean alive = true;
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			if (isDestroyed() || isFinishing()) {
				alive = false;
			}
		} else if (isFinishing()) {
			alive = false;
		}
		return alive;
	}

	@Override
	public void onReload() {

	}

	/**
	 * 通知实现 Reloadable 的 Fragment 重新加载
	 */
	public final void refreshFragment(@Nullable Fragment fragment) {
		// A null fragment fails the instanceof check and is ignored.
		if (fragment instanceof Reloadable) {
			((Reloadable) fragment).onReload();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved after super so the helper's entries sit beside the framework's in the same bundle.
		InstanceStateHelper.saveFields(outState, this, XLBaseActivity.class);
	}

	// 供子类重写处理通用事件
	public void handleEvent(String eventName, Object payload) {
	}

	/**
	 * 点击Activity 背景 finish()
	 */
	protected void setBackClickFinish() {
		// Does nothing if called before onCreate has set contentView.
		if (contentView != null) {
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	protected void exitWithAnimation() {
		// Plays no enter animation and fades this screen out; it takes effect only when called
		// right after finish().
		overridePendingTransition(0, R.anim.view_alpha_out);
	}
}
