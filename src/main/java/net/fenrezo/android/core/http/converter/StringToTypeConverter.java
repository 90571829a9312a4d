/*
 * Turns a response string into the type given at construction, parsing it as JSON with JsonUtils
 * unless the target is String itself.
 */
package net.fenrezo.android.core.http.converter;

import java.lang.reflect.Type;

import net.fenrezo.android.core.ui.JsonUtils;

public class StringToTypeConverter<T> implements Converter<String, T> {

    private final Type type;

    public StringToTypeConverter(Type type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convert(String data) {
        T returnValue = null;
        // The type must be a plain Class; a parameterised type fails this cast.
        Class clsParamType = (Class) type;
        if (clsParamType != String.class) {
            returnValue = (T) JsonUtils.parseObject(data, clsParamType);
        } else {
            returnValue = (T) data;
        }
        return returnValue;
    }
}
