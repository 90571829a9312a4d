/*
 * Saves and restores fields marked @SaveInstance through a Bundle by reflection, for the object's
 * class and each superclass up to topClazz. Both methods build the same key from the declaring
 * class name plus the field name, so saveFields and restoreFields need the same class chain.
 * LinkedHashMap fields travel as JSON strings; other values go in as Serializable or Parcelable. A
 * failure on one field is logged and the remaining fields are still processed.
 */
package net.fenrezo.android.common.component;

import android.os.Bundle;
import android.os.Parcelable;

import net.fenrezo.android.core.ui.JsonUtils;
import net.fenrezo.android.core.ui.Logger2;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/**
 * 自动保存InstanceState辅助类
 */

public class InstanceStateHelper {

    /**
     * 将Activity/Fragment中的字段内容临时保存以备重新恢复时使用，
     *
     * @param bundle    用于临时保存属性的bundle
     * @param sourceObj 目标Activity/Fragment
     */
    public static void saveFields(Bundle bundle, Object sourceObj, Class<?> topClazz) {
        // Starts at the runtime class and climbs through getSuperclass while topClazz is still a
        // supertype, so fields declared above topClazz are not saved.
        Class<?> targetClz = sourceObj.getClass();
        while (topClazz.isAssignableFrom(targetClz)) {
            Field[] fields = targetClz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(SaveInstance.class)) {
                    field.setAccessible(true);
                    try {
                        // The declaring-class prefix keeps equal field names in a subclass and a
                        // superclass from overwriting each other.
                        String bundleKey = targetClz.getName() + field.getName();
                        Object fieldValue = field.get(sourceObj);
                        // A null field removes any earlier saved value, so a later restore will
                        // not bring back stale data.
                        if (fieldValue == null) {
                            if (bundle.containsKey(bundleKey)) {
                                bundle.remove(bundleKey);
                            }
                            continue;
                        }
                        Class<?> fieldType = field.getType();
                        // Tested before Serializable, which LinkedHashMap also matches. A value
                        // that is neither Serializable nor Parcelable is skipped and not logged.
                        if (fieldType == LinkedHashMap.class && fieldValue instanceof LinkedHashMap) {
                            bundle.putString(bundleKey, JsonUtils.toJson(fieldValue));
                        } else if (fieldValue instanceof Serializable) {
                            bundle.putSerializable(bundleKey, (Serializable) fieldValue);
                        } else if (fieldValue instanceof Parcelable) {
                            bundle.putParcelable(bundleKey, (Parcelable) fieldValue);
                        }
                    } catch (Exception e) {
                        Logger2.error("SaveInstance", "The field \"" + field.getName() + "\" was not saved, caused by:\n" + e.toString());
                    }
                }
            }
            targetClz = targetClz.getSuperclass();
        }

    }

    /**
     * 将bundle中保存的字段内容还原回Activity/Fragment上
     *
     * @param bundle    用于临时保存属性的bundle
     * @param targetObj 目标Activity/Fragment
     */
    public static void restoreFields(Bundle bundle, Object targetObj, Class<?> topClazz) {
        if (bundle == null) {
            return;
        }
        Class<?> targetClz = targetObj.getClass();
        while (topClazz.isAssignableFrom(targetClz)) {
            Field[] fields = targetClz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(SaveInstance.class)) {
                    field.setAccessible(true);
                    try {
                        String bundleKey = targetClz.getName() + field.getName();
                        // A missing key leaves the field at its current value.
                        Object fieldValue = bundle.get(bundleKey);
                        if (fieldValue != null) {
                            // special handle about LinkedHashMap
                            Class<?> fieldType = field.getType();
                            // Reverses the JSON encoding from saveFields, using the field's
                            // generic type so keys and values come back typed.
                            if (fieldType == LinkedHashMap.class && fieldValue instanceof String) {
                                fieldValue = JsonUtils.parseOrderedMap((String) fieldValue, field.getGenericType());
                            }

                            field.set(targetObj, fieldValue);
                            Logger2.debugMessage(String.format("%s,%s: %s", targetClz.getSimpleName(), field.getName(), fieldValue == null ? "" : fieldValue.toString()));
                        }
                    } catch (Exception e) {
                        Logger2.error("RestoreInstance", "The field \"" + field.getName() + "\" was not retrieved from the bundle, caused by:\n" + e.toString());
                    }
                }
            }
            targetClz = targetClz.getSuperclass();
        }
    }
}
