/*
 * OkHttp interceptor that stamps a shared set of device and app headers onto every outgoing
 * request. The map starts with defaults gathered once at construction and can be extended before
 * or between requests.
 */
package net.fenrezo.android.core.http.interceptor;

import android.os.Build;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.core.ui.AppUtils;
import net.fenrezo.android.core.http.HttpUtils;

public class HeaderInterceptor implements Interceptor {

    private Map<String, String> headers = defaultHeaders();

    /**
     * put replaces an earlier value for the same key, so defaults such as platform can be
     * overridden.
     */
    public void addHeader(String key, String value) {
        if (headers != null) {
            headers.put(key, value);
        }
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /**
     * Returns the live map, so changes made through it affect later requests.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Values are read once, so networkType, for example, keeps whatever the network was when the
     * interceptor was built.
     */
    private Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Connection", "keep-alive");
        headers.put("platform", AppUtils.getScreenType());
        headers.put("phoneModel", HttpUtils.encodeHeaderValue(Build.MODEL));
        headers.put("systemVersion", Build.VERSION.RELEASE);
        headers.put("appVersion", AppUtils.getVersionName());
        headers.put("networkType", AppUtils.getNetworkType());
        return headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if (headers != null && headers.size() != 0) {
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Builder.addHeader appends, so a header the request already carries, such as
                // Connection, is sent twice rather than replaced.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            return chain.proceed(builder.build());
        } else {
            return chain.proceed(request);
        }
    }
}
