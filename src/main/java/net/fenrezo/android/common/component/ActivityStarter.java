/*
 * Builds an Intent for a target Activity and launches it from whichever Activity, Fragment or
 * plain Context the starter was created with. Callers chain the setters and then call start().
 * Subclasses supply the fallback target through defaultTargetClass(). Every Intent carries the
 * landscape flag as a boolean extra.
 */
package net.fenrezo.android.common.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 页面跳转辅助类
 */

public abstract class ActivityStarter {

    /**
     * Request code passed to startActivityForResult unless setRequestCode replaces it.
     */
    public static final int DEFAULT_REQUEST_CODE = 3333;
    public static final String LANDSCAPE_KEY = "PARAM_IS_LANDSCAPE";

    protected Activity activity;
    protected Context context;
    protected Fragment fragment;

    protected Class<? extends Activity> targetClass;
    protected boolean landscape;
    protected int requestCode = DEFAULT_REQUEST_CODE;

    public ActivityStarter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A Context that is really an Activity is stored as the activity, so start() can still launch
     * for a result; only other contexts go in the context field.
     */
    public ActivityStarter(Context context) {
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            this.context = context;
        }
    }

    public ActivityStarter(Fragment fragment) {
        this.fragment = fragment;
    }

    public ActivityStarter setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ActivityStarter setTargetClass(Class<? extends Activity> clz) {
        this.targetClass = clz;
        return this;
    }

    public ActivityStarter setLandscape() {
        this.landscape = true;
        return this;
    }

    /**
     * Checks activity first, then fragment, then context; if all three are null, nothing is
     * launched. On the fragment path the Intent is built from the fragment's host activity.
     */
    public void start() {
        if (this.activity != null) {
            this.startFromActivity(createIntent(this.activity));
        } else if (this.fragment != null) {
            this.startFromFragment(createIntent(this.fragment.getActivity()));
        } else if (this.context != null) {
            this.startFromContext(createIntent(this.context));
        }
    }

    private void startFromFragment(Intent intent) {
        fragment.startActivityForResult(intent, requestCode);
    }

    private void startFromActivity(Intent intent) {
        this.activity.startActivityForResult(intent, this.requestCode);
    }

    /**
     * A plain context cannot start for a result, so the request code is ignored here. NEW_TASK is
     * added because Android requires it when starting an Activity from outside an Activity
     * context.
     */
    private void startFromContext(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.context.startActivity(intent);
    }

    protected Class<? extends Activity> resolveTargetClass() {
        if (targetClass == null) {
            return defaultTargetClass();
        }
        return targetClass;
    }

    protected Intent createIntent(Context context) {
        Intent intent = new Intent(context, resolveTargetClass());
        putLandscapeExtra(intent);
        return intent;
    }

    /**
     * Written on every Intent, so the extra is false unless setLandscape() was called.
     */
    protected void putLandscapeExtra(Intent intent) {
        intent.putExtra(LANDSCAPE_KEY, landscape);
    }

    protected abstract Class<? extends Activity> defaultTargetClass();

}
