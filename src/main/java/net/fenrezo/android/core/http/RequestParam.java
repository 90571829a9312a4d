/*
 * Immutable name and value pair for one form field; HttpEngine.ParamsProvider returns a list of
 * them.
 */
package net.fenrezo.android.core.http;

/**
 * 一个表单字段
 */
public class RequestParam {
    private final String name;
    private final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
