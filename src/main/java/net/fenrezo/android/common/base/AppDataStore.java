/*
 * Holds one process-wide map from string keys to arbitrary objects. The instance is created
 * eagerly in the static initializer and reached through getInstance. Callers store values with put
 * and read them back through an unchecked cast to whatever type they assign the result to.
 */
package net.fenrezo.android.common.base;

import java.util.HashMap;

@Deprecated
public class AppDataStore {
    // region 成员变量
    public HashMap<String, Object> data;
    private static volatile AppDataStore sInstance;

    // endregion

    // region 外部特征方法

    public static AppDataStore getInstance() {
        return sInstance;
    }

    // endregion

    // region 外部行为方法

    public void put(String key, Object obj) {
        data.put(key, obj);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // A key mapped to null and an absent key both return null here, so use contains to tell
        // them apart.
        if (!data.containsKey(key)) {
            return null;
        }
        return (T) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeAndGet(String key) {
        if (!data.containsKey(key)) {
            return null;
        }
        return (T) data.remove(key);
    }

    public boolean contains(String key) {
        return data.containsKey(key);
    }

    public boolean remove(String key) {
        if (data.containsKey(key)) {
            data.remove(key);
            return true;
        }
        return false;
    }

    public void clear() {
        data.clear();
    }
    // endregion

    public AppDataStore() {
        data = new HashMap<>();
    }


    static {
        sInstance = new AppDataStore();
    }
}
