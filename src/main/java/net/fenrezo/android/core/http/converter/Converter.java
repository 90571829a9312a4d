/*
 * Generic single-method contract that turns a value of type F into a T.
 */
package net.fenrezo.android.core.http.converter;

public interface Converter<F, T> {
    T convert(F value);
}
