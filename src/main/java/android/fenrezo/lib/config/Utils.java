/*
 * Empty holder class whose private constructor blocks creating any instance.
 */
package android.fenrezo.lib.config;

public final class Utils {
    private Utils() {
    }
}
