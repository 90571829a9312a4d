/*
 * Base fragment that inflates its layout once and keeps rootView across view recreations,
 * rebinding and restoring state each time. Visibility-based lazy loading couples
 * setUserVisibleHint and onCreateView through pendingLazyLoad: a page made visible before its view
 * exists is loaded once the view is ready. One ProgressDialog is reused by all loading calls,
 * fields go through InstanceStateHelper, and dispatchEvent forwards named events to onEvent.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.LifecycleObserver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.component.InstanceStateHelper;
import net.fenrezo.android.common.component.Reloadable;
import net.fenrezo.android.common.component.ThrottledClickListener;
import net.fenrezo.android.common.tools.ToastUtils;

public abstract class XLBaseFragment extends Fragment implements View.OnClickListener, Reloadable {
	/**
	 * Survives onDestroyView and is reused by the next onCreateView; it is null until the first
	 * onCreateView.
	 */
	public View rootView;
	private ProgressDialog progressDialog;
	protected boolean viewReady;
	/**
	 * Ensures onFirstLoad runs once per instance until onDestroy resets it and calls onUnloadData.
	 */
	private boolean initialized;
	private Unbinder unbinder;
	/**
	 * Starts false, so an initial setUserVisibleHint(false) triggers nothing; only changes in the
	 * hint fire callbacks.
	 */
	private boolean lastUserVisibleHint;
	/**
	 * Set when the fragment becomes visible before its view is ready, and consumed by
	 * onCreateView.
	 */
	private boolean pendingLazyLoad;

	private boolean needsRefresh = false;

	protected abstract int getLayoutId();

	protected abstract void initViews();

	public abstract void initData();

	protected void onHandleArguments(@Nullable Bundle args) {
	}


	protected void onFirstLoad() {

	}

	protected void onUnloadData() {

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// First creation: arguments and saved fields are applied before inflation, so initViews
		// and initData see them.
		if (rootView == null) {
			onHandleArguments(getArguments());
			InstanceStateHelper.restoreFields(savedInstanceState, this, XLBaseFragment.class);
			rootView = inflater.inflate(getLayoutId(), container, false);
			unbinder = ButterKnife.bind(this, rootView);
			initViews();
			initData();
		} else {
			// 复用已有的 rootView
			unbinder = ButterKnife.bind(this, rootView);
			InstanceStateHelper.restoreFields(savedInstanceState, this, XLBaseFragment.class);
			if (needsRefresh) {
				initData();
			}
		}
		viewReady = true;
		if (!initialized) {
			initialized = true;
			onFirstLoad();
		}

		// Trace: setUserVisibleHint(true) arrives before the view exists, so pendingLazyLoad
		// becomes true; here the view is ready and the hint is still true, so onVisibleLoad runs
		// once and the flag is cleared.
		if (pendingLazyLoad && getUserVisibleHint()) {
			pendingLazyLoad = false;
			onVisibleLoad();

		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// rootView 会被复用,需从父布局中移除
		if (rootView != null) {
			// The kept view must leave its old parent, because adding a view that already has a
			// parent throws when the next container receives it.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
	}

	protected void onVisibleLoad() {
	}

	protected void onInvisible() {
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// onUnloadData runs only if onFirstLoad has run, pairing the two.
		if (initialized) {
			initialized = false;
			onUnloadData();
		}
		if (unbinder != null) {
			unbinder.unbind();
		}
		viewReady = false;
		// Any open dialog is cancelled when the fragment is destroyed.
		dismissLoading();
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int resId) {
		// rootView must exist, so this and both findClickableView overloads throw
		// NullPointerException if called before onCreateView.
		return (T) rootView.findViewById(resId);
	}

	protected void addLifecycleObserver(LifecycleObserver observer) {
		getLifecycle().addObserver(observer);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findClickableView(int resId) {
		final View targetView = rootView.findViewById(resId);
		if (targetView != null) {
			targetView.setOnClickListener(this);
		}

		return (T) targetView;
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Examples: if the hint turns true while the view is ready, onVisibleLoad runs right away;
		// if it turns false, onInvisible runs whether or not the view exists; repeating the same
		// value does nothing.
		if (lastUserVisibleHint != isVisibleToUser) {
			if (isVisibleToUser) {
				if (viewReady) {
					onVisibleLoad();
					pendingLazyLoad = false;
				} else {
					// 视图未创建,等 onCreateView 时再加载
					pendingLazyLoad = true;
				}

			} else {
				onInvisible();
			}
			lastUserVisibleHint = isVisibleToUser;
		}
	}

	/**
	 * 显示正在加载
	 *
	 */
	public void showLoading(String message) {
		showProgressDialog(message, true, true, null);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findClickableView(int resId, ThrottledClickListener clickListener) {
		final View targetView = rootView.findViewById(resId);
		if (targetView != null) {
			targetView.setOnClickListener(clickListener);
		}
		return (T) targetView;
	}

	/**
	 * 显示自定义的加载信息
	 */
	public void showLoading(String message, boolean cancelable, boolean indeterminate) {
		showProgressDialog(message, cancelable, indeterminate, null);
	}

	public void showLoading(String message, DialogInterface.OnDismissListener callback) {
		showProgressDialog(message, true, true, callback);
	}

	/**
	 * 显示正在加载
	 */
	protected void showLoading(int resId) {
		showLoading(getString(resId));
	}


	/**
	 * 取消加载进度条显示
	 */
	public void dismissLoading() {
		// Cancelling also fires any dismiss listener passed to showLoading.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	protected void startActivityClearTask(Class<?> activityClass) {
		Intent intent = new Intent(getActivity(), activityClass);
		// CLEAR_TASK together with NEW_TASK empties the current task and starts the target as its
		// root.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	protected void startActivityWithExtras(Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(getActivity(), activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	protected void showProgressDialog(String message, boolean cancelable, boolean indeterminate, DialogInterface.OnDismissListener onDismissListener) {
		// When a dialog is already showing, only its message changes and the other arguments are
		// ignored.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		} else {
			FragmentActivity activity = getActivity();
			// When the fragment is detached there is no activity, so nothing is shown and the
			// previous dialog reference is kept.
			if (activity != null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(indeterminate);
				progressDialog.setCancelable(cancelable);
				if (onDismissListener != null) {
					progressDialog.setOnDismissListener(onDismissListener);
				}
				progressDialog.show();
			}

		}
	}

	public void showToast(String cont) {
		ToastUtils.createSnackbar(cont);
	}

	public void showLoadError(String cont) {
		dismissLoading();
		// alert_load_fail is handed over as the fallback text for the snackbar.
		ToastUtils.createSnackbarOrDefault(cont, R.string.alert_load_fail);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 复用 rootView 时是否重新执行 initData
	 */
	@Deprecated
	public void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}


	public boolean isActivityAlive() {
		Activity activity = getActivity();
		boolean alive = true;
		// A detached fragment has no activity and counts as not alive; the isDestroyed check needs
		// API 17 (JELLY_BEAN_MR1).
		if (activity == null) {
			alive = false;
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed() || activity.isFinishing()) {
				alive = false;
			}
		} else if (activity.isFinishing()) {
			alive = false;
		}
		return alive;
	}

	public void finishActivity() {
		if (isActivityAlive()) {
			getActivity().finish();
		}
	}


	@Override
	public void onReload() {

	}

	public static boolean dispatchEvent(@Nullable Fragment fragment, String eventName, Object payload) {
		// Returns false for null or for fragments that do not extend this class; otherwise returns
		// what onEvent returns.
		return fragment instanceof XLBaseFragment && ((XLBaseFragment) fragment).onEvent(eventName, payload);
	}

	/**
	 * @return 是否拦截该事件
	 */
	public abstract boolean onEvent(String eventName, Object payload);

	/**
	 * 通知实现 Reloadable 的 Fragment 重新加载
	 */
	public final void refreshFragment(@Nullable Fragment fragment) {
		if (fragment instanceof Reloadable) {
			((Reloadable) fragment).onReload();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restoreFields calls in onCreateView, which read the same bundle.
		InstanceStateHelper.saveFields(outState, this, XLBaseFragment.class);
	}

	protected void launchActivityForResult(Class<?> targetActivityClass, int code, Intent intent) {
		// Sets the target class on the caller's intent, keeping its extras.
		intent.setClass(getActivity(), targetActivityClass);
		startActivityForResult(intent, code);
	}


}
