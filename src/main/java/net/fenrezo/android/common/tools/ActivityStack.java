/*
 * Keeps a process-wide stack of live activities, oldest at the bottom and newest at the top, so
 * code without an activity reference can find, start from or finish them. Entries come and go only
 * through push and remove, which callers must pair with the activity lifecycle. Lookups match
 * exact runtime classes or class names and scan from the bottom. finishAll both finishes every
 * entry and empties the stack.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity所在的栈
 * 使用此类进行Activity的管理
 */
@SuppressWarnings("unused")
public class ActivityStack {
    /**
     * Shared by all the static methods; duplicates and null entries can get in, since push checks
     * nothing.
     */
    private static final Stack<Activity> sStack;

    static {
        sStack = new Stack<>();
    }

    public static void push(Activity activity) {
        sStack.add(activity);
    }

    public static void remove(Activity activity) {
        if (activity != null && sStack.contains(activity)) {
            sStack.remove(activity);
        }
    }

    /**
     * Finishes every entry whose runtime class equals the argument exactly, so subclass instances
     * are not matched; the entries stay on the stack until remove is called.
     */
    public static void finishActivity(Class activityClass) {
        if (activityClass == null) {
            return;
        }
        for (Activity activity : sStack) {
            if (activity != null && activity.getClass().equals(activityClass)) {
                activity.finish();
            }
        }
    }

    public static void finishAll() {
        for (int i = 0; i < sStack.size(); ++i) {
            Activity activity = sStack.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
        // Cleared here as well, so the stack is already empty before each finished activity calls
        // remove.
        sStack.clear();
    }

    public static Activity getTopActivity() {
        // The most recently pushed entry, or null on an empty stack.
        return sStack.empty() ? null : sStack.lastElement();
    }

    public static Class getTopActivityClass() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return null;
        }
        return activity.getClass();
    }

    public static void startActivity(Class<?> clazz) {
        Activity topActivity = getTopActivity();
        // The top activity serves as the context for the new intent.
        topActivity.startActivity(new Intent(topActivity, clazz));
    }

    /**
     * Scans from the bottom, so with two instances of one class the oldest is returned.
     */
    public static Activity findActivity(Class activityClass) {
        if (activityClass == null) {
            return null;
        }
        Iterator<Activity> iterator = sStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity != null && activity.getClass().equals(activityClass)) {
                return activity;
            }
        }
        return null;
    }

    public static Stack<Activity> getStack() {
        // Returns the live stack itself, so changes made through it affect every other method.
        return sStack;
    }

    public static Activity findActivityByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Iterator<Activity> iterator = sStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity != null && activity.getClass().getName().equals(name)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 获取当前Activity的前一个Activity
     * 如果只有一个，返回null
     *
     * @return {@link Activity}
     */
    public static Activity getPreviousActivity() {
        // Second entry from the top: with entries A, B, C it returns B.
        return sStack.size() < 2 ? null : sStack.get(sStack.size() - 2);
    }

    public static boolean hasActivity(Class activityClass) {
        return findActivity(activityClass) != null;
    }
}
