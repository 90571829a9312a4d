package net.fenrezo.android.core.http.interceptor;

import http.ac;
import http.ae;
import http.w;

import java.io.IOException;

/**
 * Passes each request on unchanged.
 */
public class ForwardInterceptor implements w {
    @Override
    public ae a(w.a_2 chain) throws IOException {
        ac request = chain.a();
        return chain.a(request);
    }
}
