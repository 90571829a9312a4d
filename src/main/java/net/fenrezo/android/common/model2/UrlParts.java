/*
 * Holds four URL pieces in final fields, stored exactly as given, with no parsing or null checks.
 */
package net.fenrezo.android.common.model2;

public class UrlParts {
    public final String scheme;
    public final String host;
    public final String path;
    public final String query;

    public UrlParts(String scheme, String host, String path, String query) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.query = query;
    }
}
