/*
 * Holds compile-time build constants: a release, non-debug build with version code 1 and name
 * "1.0", plus key strings and a build stamp. Because these are static final primitives and
 * strings, callers get them inlined when they compile.
 */
package net.fenrezo.android.common;

public final class BuildInfo {
    /**
     * Being a constant false, any code guarded by DEBUG is skipped in this build.
     */
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "net.fenrezo.android.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public static final String BUILD_TIME = "1107_0935";
    public static final String BUILD_COMMIT = "51fb49175d";
}
