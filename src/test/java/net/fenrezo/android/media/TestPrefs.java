package net.fenrezo.android.media;

import java.lang.reflect.Field;

import net.fenrezo.android.common.config2.AppPreferences;

/**
 * AppPreferences keeps the store it first opened in static fields; each test has a new
 * application, so a test that used it drops them for the tests after it.
 */
public final class TestPrefs {

    private TestPrefs() {
    }

    public static void forget() throws Exception {
        for (String name : new String[]{"preferences", "cachedEditor"}) {
            Field field = AppPreferences.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
