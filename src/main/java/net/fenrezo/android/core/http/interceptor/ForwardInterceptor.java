/*
 * OkHttp interceptor that passes each request down the chain unchanged and returns whatever
 * response comes back.
 */
package net.fenrezo.android.core.http.interceptor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class ForwardInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
