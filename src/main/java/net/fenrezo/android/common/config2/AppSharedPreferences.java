/*
 * Wraps one private SharedPreferences file behind a process-wide singleton, so code that holds the
 * wrapper keeps working when init later points it at a fresh SharedPreferences. Every read, edit
 * and listener call is passed straight to the wrapped object, so init must run first; before it,
 * getInstance returns null.
 */
package net.fenrezo.android.common.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * The app's preference store, one private preferences file, that {@link AppPreferences} reads and
 * writes. The start calls {@link #init(Context)} before anything reads a setting.
 */
public class AppSharedPreferences implements SharedPreferences {
    private static final String FILE_NAME = "app_preferences";
    /**
     * Volatile so that a thread reading it through getInstance sees the instance that init
     * published.
     */
    private static volatile AppSharedPreferences instance;

    /**
     * Set only by init; every delegating method dereferences it.
     */
    private SharedPreferences preferences;

    /**
     * Points the one store at the given application's preferences file; {@link AppPreferences}
     * keeps the store it first got, so a later init must reach it too.
     */
    public static synchronized void init(Context context) {
        // The wrapper object is created once and reused, so a second init swaps only the
        // preferences it wraps.
        if (instance == null) {
            instance = new AppSharedPreferences();
        }
        // The application context is used so the preferences do not keep the caller's Activity
        // alive.
        instance.preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static AppSharedPreferences getInstance() {
        return instance;
    }

    /**
     * Gives the same answer as contains.
     */
    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return preferences.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        // Returns the wrapped file's own Editor, so writes go straight to that file and to its
        // listeners.
        return preferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
