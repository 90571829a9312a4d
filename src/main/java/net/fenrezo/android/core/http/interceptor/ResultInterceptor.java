/*
 * OkHttp interceptor that reads each successful response as an RE_Result envelope and reports to
 * an optional listener. A state of "-1" triggers onError through HttpEngine.execute, and every
 * parsed result, error or not, passes its usable field to onUsable. The response object itself is
 * returned as received.
 */
package net.fenrezo.android.core.http.interceptor;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

import net.fenrezo.android.core.ui.JsonUtils;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.HttpUtils;
import net.fenrezo.android.core.http.RE_Result;

public class ResultInterceptor implements Interceptor {

    private static final String STATE_ERROR = "-1";

    private ResultListener listener;

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        // Unsuccessful status codes skip parsing and the listener entirely.
        if (proceed.isSuccessful()) {
            RE_Result result = null;
            String body = HttpUtils.readBody(proceed.body());
            // An empty body leaves result null, so neither callback fires.
            if (!TextUtils.isEmpty(body)) {
                result = JsonUtils.parseObject(body, RE_Result.class);
            }
            if (listener != null && result != null && STATE_ERROR.equals(result.getState())) {
                final String message = result.getMessage();
                HttpEngine.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(message);
                    }
                });
            }

            if (listener != null && result != null) {
                // onUsable is called directly on the thread running the interceptor, unlike
                // onError.
                listener.onUsable(result.getUsable());
            }

        }
        return proceed;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public ResultListener getListener() {
        return listener;
    }

    public interface ResultListener {
        void onError(String message);

        void onUsable(String usable);
    }
}
