/*
 * Converts any object to a String: String values pass through unchanged and everything else is
 * serialised with JsonUtils.toJson.
 */
package net.fenrezo.android.core.http.converter;

import net.fenrezo.android.core.ui.JsonUtils;

public class ObjectToStringConverter implements Converter<Object, Object> {
    @Override
    public Object convert(Object value) {
        return convertToString(value);
    }

    public String convertToString(Object value) {
        return value instanceof String ? (String) value : JsonUtils.toJson(value);
    }
}
