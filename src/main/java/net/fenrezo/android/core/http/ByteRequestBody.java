/*
 * Adapts a byte array into an OkHttp request body: the type and length given at construction are
 * reported back as is, and writeTo streams the whole array into the sink through an Okio source.
 */
package net.fenrezo.android.core.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 以字节数组为内容的请求体
 */
class ByteRequestBody extends RequestBody {
    private MediaType contentType;
    private byte[] content;

    ByteRequestBody(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(new ByteArrayInputStream(content));
            sink.writeAll(source);
        } finally {
            // In a finally block so the source is closed even when writeAll throws; closing
            // quietly keeps a close error from hiding that exception.
            Util.closeQuietly(source);
        }
    }
}
