package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics MobclickAgent (no registry serves it): a plain stand-in that
 * records nothing and sends nothing.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
