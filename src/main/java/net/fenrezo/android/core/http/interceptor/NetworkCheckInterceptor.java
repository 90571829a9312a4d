/*
 * OkHttp interceptor that, at most once per three seconds, checks connectivity and shows a short
 * toast when offline; the request proceeds either way.
 */
package net.fenrezo.android.core.http.interceptor;

import android.widget.Toast;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.AppUtils;
import net.fenrezo.android.core.http.HttpEngine;

public class NetworkCheckInterceptor implements Interceptor {

    private static final long TOAST_INTERVAL = 3 * 1000;
    private long lastToastTime = 0L;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The window is used up even when the device is online: after a call at T, no check
        // happens until after T+3000 ms, whatever the network state.
        if (shouldToast()) {
            if (!AppUtils.isNetworkConnected(AppContext.getApplication())) {
                // The toast is handed to HttpEngine.execute as a Runnable instead of being shown
                // on the interceptor's thread.
                HttpEngine.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AppContext.getApplication() != null) {
                            Toast.makeText(AppContext.getApplication(), "请检查网络连接~", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        return chain.proceed(chain.request());
    }

    private boolean shouldToast() {
        long now = System.currentTimeMillis();
        boolean flag = false;
        if (now - lastToastTime > TOAST_INTERVAL) {
            lastToastTime = now;
            flag = true;
        }
        return flag;
    }
}
