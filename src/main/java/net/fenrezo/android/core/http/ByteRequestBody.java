package net.fenrezo.android.core.http;

import c.a.c_2;
import http.ad;
import http.x;

import d.d_2;
import d.p;
import d.y;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 以字节数组为内容的请求体
 */
class ByteRequestBody extends ad {
    private x contentType;
    private byte[] content;

    ByteRequestBody(x contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    @Override
    public x a() {
        return contentType;
    }

    @Override
    public long b() {
        // Taken straight from the array, so it matches the bytes written below.
        return content.length;
    }

    @Override
    public void a(d_2 sink) throws IOException {
        // Starts null so the finally block still runs if wrapping the array fails.
        y source = null;
        try {
            source = p.a(new ByteArrayInputStream(content));
            sink.a(source);
        } finally {
            c_2.a(source);
        }
    }
}
