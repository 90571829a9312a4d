/*
 * Stateless static helpers that treat null input as empty, absent or false instead of throwing.
 * Many public methods are extra names that forward to one base method. The weak-reference checks
 * go to isAlive, the string comparisons to isEqual, and the flag and result checks to isTrue or
 * isFalse, so changing a base method changes every name built on it. normalizeSpaces and
 * toHalfWidth pass null through as null.
 */
package net.fenrezo.android.common.tools;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks on collections, strings and the server's "1"/"0" flags.
 */
public class CollectionUtils2 {

    //
    // Emptiness and size
    //
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Iterable<?> iterable) {
        return iterable == null || !iterable.iterator().hasNext();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    public static boolean isEmpty(LongSparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        // Whitespace is not empty here: " " gives false.
        return TextUtils.isEmpty(text);
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * For counts and scores: 0 (or below) counts as empty.
     */
    public static boolean isEmpty(int value) {
        return value <= 0;
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Null and out-of-range positions give null.
     */
    public static <T> T getItem(List<T> list, int position) {
        // A null return can also mean the list holds null at that position; the caller cannot tell
        // the two apart.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    public static <T> List<T> safeList(List<T> list) {
        // A fresh ArrayList is made on each null call, so items added to it are not kept anywhere
        // the caller's null came from.
        return list == null ? new java.util.ArrayList<T>() : list;
    }

    /**
     * Index of item in array by equals, or -1.
     */
    public static <T> int indexOf(T[] array, T item) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            // Compares with equals, null-safe on both sides, and the first match wins:
            // {"a","b","a"} with "a" gives 0.
            if (array[i] == null ? item == null : array[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes every element the predicate matches.
     */
    public static <T> void removeMatching(Collection<T> collection, RemovePredicate<T> predicate) {
        if (collection == null || predicate == null) {
            return;
        }
        // Removal goes through the iterator because removing from the collection inside a for-each
        // loop throws ConcurrentModificationException. A collection that does not support removal
        // throws UnsupportedOperationException here.
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public static <T> boolean containsMatching(Collection<T> collection, RemovePredicate<T> predicate) {
        if (collection == null || predicate == null) {
            return false;
        }
        // Stops at the first match; the predicate type is shared with removeMatching.
        for (T item : collection) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    public interface RemovePredicate<T> {
        boolean test(T item);
    }

    public static int ceilDiv(int dividend, int divisor) {
        // Rounds the quotient up for positive values: (25, 10) gives 34 / 10 = 3, and (20, 10)
        // gives 29 / 10 = 2. A divisor of 0 throws ArithmeticException.
        return (dividend + divisor - 1) / divisor;
    }

    //
    // Weak references
    //
    public static boolean isAlive(WeakReference<?> reference) {
        // True only while the referent has not been collected, and it can be cleared right after
        // this check, so a later get() may still return null.
        return reference != null && reference.get() != null;
    }

    /**
     * Same test as isAlive, as are isRefAvailable and isReferenceValid below.
     */
    public static boolean isNotEmpty(WeakReference<?> reference) {
        return isAlive(reference);
    }

    public static boolean isRefAvailable(WeakReference<?> reference) {
        return isAlive(reference);
    }

    public static boolean isReferenceValid(WeakReference<?> reference) {
        return isAlive(reference);
    }

    //
    // String comparison
    //
    public static boolean isEqual(String a, String b) {
        // Two nulls are equal, but null and "" are not.
        return TextUtils.equals(a, b);
    }

    /**
     * Equal ignoring case (captcha codes, event names); two nulls are equal.
     */
    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * isSame, isSameName, isSameText and isSameId are all the exact, case-sensitive isEqual.
     */
    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameName(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameText(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSameId(String a, String b) {
        return isEqual(a, b);
    }

    //
    // Flags: the server sends 1 for yes/right/pass and 0 for no/wrong; other values are neither.
    //
    public static boolean isTrue(String flag) {
        // Surrounding whitespace is trimmed and "true" in any case is also accepted: " 1 " and
        // "TRUE" give true, while "2", "" and null give false.
        return flag != null && ("1".equals(flag.trim()) || "true".equalsIgnoreCase(flag.trim()));
    }

    public static boolean isFalse(String flag) {
        // Mirrors isTrue, so a value such as "2" is neither true nor false.
        return flag != null && ("0".equals(flag.trim()) || "false".equalsIgnoreCase(flag.trim()));
    }

    public static boolean isTrue(int flag) {
        // Only exactly 1 counts; 2 or -1 are neither true nor false.
        return flag == 1;
    }

    public static boolean isFalse(int flag) {
        return flag == 0;
    }

    public static boolean toBoolean(String flag) {
        // Collapses false and missing into one result: "0", "abc" and null all give false.
        return isTrue(flag);
    }

    public static boolean toBoolean(int flag) {
        return isTrue(flag);
    }

    public static boolean isFlagTrue(String flag) {
        return isTrue(flag);
    }

    public static boolean isCorrectResult(int rw) {
        return isTrue(rw);
    }

    public static boolean isWrongResult(int rw) {
        return isFalse(rw);
    }

    public static boolean isSuccess(String resultCode) {
        // Through isTrue, the string form also accepts "true" and surrounding spaces.
        return isTrue(resultCode);
    }

    public static boolean isSuccess(int resultCode) {
        return isTrue(resultCode);
    }

    /**
     * An empty error code is what a request that never reached the server reports (see
     * ToastUtils.showErrorToast); such a failure is not shown over data already on screen.
     */
    public static boolean isSilentErrorCode(String errorCode) {
        // Both null and "" count as silent.
        return TextUtils.isEmpty(errorCode);
    }

    /**
     * Empty, "0" and "null" stand for a missing value.
     */
    public static boolean isEmptyValue(String value) {
        // Only exact matches count: "0" counts but " 0" and "00" do not, while "NULL" counts
        // because case is ignored.
        return TextUtils.isEmpty(value) || "0".equals(value) || "null".equalsIgnoreCase(value);
    }

    //
    // Strings
    //
    public static boolean contains(String[] array, String value) {
        // Goes through indexOf, so the match is case-sensitive and a null value matches a null
        // element.
        return indexOf(array, value) >= 0;
    }

    public static boolean contains(String text, String part) {
        // An empty part is contained in any non-null text.
        return text != null && part != null && text.contains(part);
    }

    public static String orDefault(String value, String defaultValue) {
        // Empty values fall back to the default as well as null ones.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static String join(List<String> strings) {
        // The default separator is a comma with no space.
        return join(strings, ",");
    }

    public static String join(List<String> strings, String separator) {
        return StringUtils.joinStrings(strings, separator);
    }

    /**
     * The last count characters are replaced by count times c ("abcdef", '.', 3 gives "abc...").
     */
    public static String ellipsize(String text, char c, int count) {
        // The padding is built first because it is the whole result when text is null or no longer
        // than count: ("ab", '.', 3) gives "...".
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append(c);
        }
        if (text == null || text.length() <= count) {
            return dots.toString();
        }
        return text.substring(0, text.length() - count) + dots;
    }

    /**
     * No-break and full-width spaces become plain spaces.
     */
    public static String normalizeSpaces(String text) {
        if (text == null) {
            return null;
        }
        // Only these two characters are replaced, one for one, so the length stays the same; tabs
        // and other spaces are kept.
        return text.replace('\u00A0', ' ').replace('\u3000', ' ');
    }

    /**
     * Full-width ASCII forms (U+FF01..U+FF5E) and the ideographic space become half-width.
     */
    public static String toHalfWidth(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // Each full-width form sits 0xFEE0 above its ASCII form: U+FF21 minus 0xFEE0 is
                // U+0041, "A".
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        // Walks by code point, stepping one or two chars at a time, so a surrogate pair is tested
        // as one character and not as two halves.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FFFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }
}
