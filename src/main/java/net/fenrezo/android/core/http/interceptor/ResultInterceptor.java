package net.fenrezo.android.core.http.interceptor;

import android.text.TextUtils;

import http.ac;
import http.ae;
import http.w;

import java.io.IOException;

import net.fenrezo.android.core.ui.JsonUtils;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.HttpUtils;
import net.fenrezo.android.core.http.RE_Result;

/**
 * Parses response bodies as RE_Result and reports an error state and the usable field to the
 * listener.
 */
public class ResultInterceptor implements w {

    private static final String STATE_ERROR = "-1";

    private ResultListener listener;

    @Override
    public ae a(final w.a_2 chain) throws IOException {
        ac request = chain.a();
        ae proceed = chain.a(request);
        if (proceed.d()) {
            RE_Result result = null;
            String body = HttpUtils.readBody(proceed.h());
            if (!TextUtils.isEmpty(body)) {
                result = JsonUtils.parseObject(body, RE_Result.class);
            }
            // Only a state of "-1" counts as an error. The message is delivered through
            // HttpEngine's executor.
            if (listener != null && result != null && STATE_ERROR.equals(result.getState())) {
                final String message = result.getMessage();
                HttpEngine.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(message);
                    }
                });
            }

            // onUsable runs on the calling thread for every parsed result, error or not.
            if (listener != null && result != null) {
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
