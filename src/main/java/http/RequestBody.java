package http;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import http.x;
import c.a.c_2;
import d.d_2;
import d.f;
import d.p;
import d.y;

/**
 * 请求体：内容类型、字节数以及把内容写入 sink 的方式
 */
public abstract class RequestBody {

    /**
     * 返回 x型 的实例
     *
     * @return 返回 x
     */
    @Nullable
    public abstract x contentType();

    /**
     * 返回将要被写的字节数<br>
     * 如果数据不确定的情况下 返回-1
     *
     * @return 返回字节数
     * @throws IOException .
     */
    public long contentLength() throws IOException {
        return -1;
    }

    /**
     * 把内容写入 sink
     *
     * @param sink sink
     * @throws IOException .
     */
    public abstract void writeTo(d_2 sink) throws IOException;

    /**
     * 从 x 和 string 中返回 RequestBody
     *
     * @param contentType x
     * @param content     string
     * @return 返回RequestBody
     */
    public static RequestBody create(@Nullable x contentType, String content) {
        // With no content type, the c_2.e charset is used and the type stays null.
        Charset charset = c_2.e;
        if (contentType != null) {
            charset = contentType.c();
            if (charset == null) {
                charset = c_2.e;
                // Example: "text/plain" becomes "text/plain; charset=utf-8", and the body is
                // encoded with c_2.e.
                contentType = x.b(contentType + "; charset=utf-8");
            }
        }
        byte[] bytes = content.getBytes(charset);
        return create(contentType, bytes);
    }

    /**
     * 从 x 和 f 中返回 RequestBody
     *
     * @param contentType x
     * @param content     f
     * @return 返回RequestBody
     */
    public static RequestBody create(@Nullable final x contentType, final f content) {
        return new RequestBody() {
            @Override
            @Nullable
            public x contentType() {
                return contentType;
            }

            @Override
            public long contentLength() throws IOException {
                return content.k();
            }

            @Override
            public void writeTo(d_2 sink) throws IOException {
                sink.g(content);
            }
        };
    }

    /**
     * 从 x 和 byte 中返回 RequestBody
     *
     * @param contentType x
     * @param content     byte
     * @return 返回RequestBody
     */
    public static RequestBody create(@Nullable x contentType, byte[] content) {
        // A null array throws NullPointerException here, on content.length, before the
        // four-argument overload's own check.
        return create(contentType, content, 0, content.length);
    }

    /**
     * 从 x 和 byte 中返回 RequestBody
     *
     * @param contentType x
     * @param content     byte
     * @param offset      开始的位置
     * @param byteCount   字节数
     * @return 返回RequestBody
     */
    public static RequestBody create(@Nullable final x contentType, final byte[] content,
                                     final int offset, final int byteCount) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        c_2.a(content.length, offset, byteCount);
        // The array is captured, not copied, so later changes to it show up in what writeTo
        // writes. The length reported is byteCount, not content.length.
        return new RequestBody() {
            @Override
            @Nullable
            public x contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return byteCount;
            }

            @Override
            public void writeTo(d_2 sink) throws IOException {
                sink.c(content, offset, byteCount);
            }
        };
    }

    /**
     * 从 x 和 file 中返回 RequestBody
     *
     * @param contentType x
     * @param file        file
     * @return 返回RequestBody
     */
    public static RequestBody create(@Nullable final x contentType, final File file) {
        if (file == null) {
            throw new NullPointerException("content == null");
        }
        return new RequestBody() {
            @Override
            @Nullable
            public x contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Read on every call, so it follows the file's current size. File.length gives 0
                // for a missing file.
                return file.length();
            }

            @Override
            public void writeTo(d_2 sink) throws IOException {
                // Starts as null so the finally clause still runs when p.a(file) throws. Each
                // writeTo opens the file anew.
                y source = null;
                try {
                    source = p.a(file);
                    sink.a(source);
                } finally {
                    c_2.a(source);
                }
            }
        };
    }
}
