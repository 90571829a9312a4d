/*
 * Stores a string list in one text column as comma-joined items and rebuilds it on read. Joining
 * ["a","b"] gives "a,b,", and splitting that gives ["a","b"] again because String.split drops the
 * trailing empty piece.
 */
package net.fenrezo.greendao.converter;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringListConverter implements PropertyConverter {

    @Override
    public Object convertToDatabaseValue(Object entityProperty) {
        return joinToString((List<String>)entityProperty);
    }

    @Override
    public Object convertToEntityProperty(Object databaseValue) {
        return splitToList((String) databaseValue);
    }

    public List<String> splitToList(String tags) {
        // Empty or null text yields a new mutable list; otherwise Arrays.asList gives a fixed-size
        // list backed by the split array.
        return TextUtils.isEmpty(tags) ? new ArrayList<>() : Arrays.asList(tags.split(","));
    }

    public String joinToString(List<String> tags) {
        if(tags == null) {
            return "";
        }else {
            StringBuilder sb = new StringBuilder();
            for(String tag:tags) {
                sb.append(tag);
                sb.append(",");
            }
            return sb.toString();
        }
    }

}
