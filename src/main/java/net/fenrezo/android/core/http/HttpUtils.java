/*
 * Two static helpers for OkHttp: reading a response body as text without consuming it, and making
 * a header value ASCII-only.
 */
package net.fenrezo.android.core.http;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class HttpUtils {

    /**
     * 读出响应体文本而不消耗它，之后仍可照常读取
     */
    public static String readBody(ResponseBody body) throws IOException {
        if (body == null) {
            return null;
        }
        BufferedSource source = body.source();
        // Pulls the entire body into the source's buffer and reads a clone, so the original bytes
        // stay for the next reader. The whole body is held in memory.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer().clone();
        return buffer.readUtf8();
    }

    /**
     * 请求头只能是 ASCII，其余字符按 UTF-8 编码
     */
    public static String encodeHeaderValue(String value) {
        if (value == null) {
            return "";
        }
        // A single control or non-ASCII character URL-encodes the whole value. For example, "ab"
        // comes back unchanged, while "a b é" becomes "a+b+%C3%A9".
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return value;
    }
}
