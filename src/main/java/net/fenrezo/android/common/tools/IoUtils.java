/*
 * Stream helpers for closing without throwing, reading a whole stream into bytes or a string,
 * skipping and then reading a fixed byte count, writing a string, and copying one stream into
 * another. The read, write and copy methods wrap the caller's streams in buffered or character
 * wrappers as needed but never close the caller's stream. The caller owns it and must close it,
 * for example with closeQuietly.
 */
package net.fenrezo.android.common.tools;

import android.database.Cursor;
import android.text.TextUtils;

import net.fenrezo.android.core.ui.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * IO 流读写及关闭工具
 */
public class IoUtils {

    private IoUtils() {

    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Any Throwable from close, including Errors, is logged and swallowed.
                c.close();
            } catch (Throwable t) {
                Logger2.debugMessageError(t.getMessage(), t);
            }
        }
    }

    public static void closeQuietly(Cursor c) {
        if (c != null) {
            try {
                // Same handling for a Cursor, kept as its own overload.
                c.close();
            } catch (Throwable t) {
                Logger2.debugMessageError(t.getMessage(), t);
            }
        }
    }

    /**
     * Reads the entire contents of a stream into a byte array.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        // An already buffered stream is reused rather than wrapped twice.
        BufferedInputStream bufIn = in instanceof BufferedInputStream
                ? (BufferedInputStream) in : new BufferedInputStream(in);
        ByteArrayOutputStream byteStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1024-byte chunks until read returns -1; n can be smaller than the buffer,
            // so only n bytes are written each time.
            while ((n = bufIn.read(buffer)) != -1) {
                byteStream.write(buffer, 0, n);
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after the
            // finally block.
            closeQuietly(byteStream);
        }
        return byteStream.toByteArray();
    }

    /**
     * Skips up to {@code bufLen} bytes, then reads the next {@code byteCount} bytes from a stream into a buffer.
     *
     * @param in         the input stream to skip.
     * @param bufLen     the number of bytes to skip.
     * @param byteCount  the number of bytes to read.
     * @return the requested buffer.
     * @throws java.io.IOException if the skip or read fails.
     */
    public static byte[] readFixedBytes(InputStream in, long bufLen, int byteCount) throws IOException {
        do {
            // skip may move fewer bytes than asked, so the loop repeats with the remainder: with
            // bufLen 10 and skips of 4 then 6, bufLen reaches 0. It stops when skip returns 0 or
            // less, for example at end of stream, leaving the rest unskipped without an error.
            if(bufLen <= 0) {
                break;
            }
            long skipCount = in.skip(bufLen);
            if(skipCount <= 0) {
                break;
            }
            bufLen -= skipCount;
        } while(true);

        byte[] buffer = new byte[byteCount];
        for (int i = 0; i < buffer.length; i++) {
            // Reaching the end of the stream before byteCount bytes throws EOFException. A
            // negative byteCount throws.
            int b = in.read();
            if (b == -1) {
                throw new EOFException();
            }
            buffer[i] = (byte) b;
        }
        return buffer;
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, "UTF-8");
    }

    public static String readString(InputStream in, String charset) throws IOException {
        // A null or empty charset falls back to UTF-8; an unknown charset name makes the
        // InputStreamReader constructor throw UnsupportedEncodingException.
        if(TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }

        BufferedInputStream bufferedInputStream = null;
        if(!(in instanceof BufferedInputStream)) {
            bufferedInputStream = new BufferedInputStream(in);
        } else {
            bufferedInputStream = (BufferedInputStream) in;
        }
        InputStreamReader inputStreamReader = null;
        inputStreamReader = new InputStreamReader(bufferedInputStream, charset);
        StringBuilder stringBuilder = new StringBuilder();
        int readLen = -1;
        char[] buffer = new char[1024];
        // Appends decoded chunks of up to 1024 chars until read returns -1.
        do {
            readLen = inputStreamReader.read(buffer);
            if(readLen < 0) {
                break;
            }
            stringBuilder.append(buffer, 0, readLen);
        } while(true);
        return stringBuilder.toString();
    }

    public static void writeString(OutputStream out, String str) throws IOException {
        writeString(out, str, "UTF-8");
    }

    public static void writeString(OutputStream out, String str, String charset) throws IOException {
        if(TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        // The writer is flushed but not closed, because closing it would also close out.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out, charset);
        outputStreamWriter.write(str);
        outputStreamWriter.flush();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream bufIn = (in instanceof BufferedInputStream) ?
                (BufferedInputStream) in : new BufferedInputStream(in);
        BufferedOutputStream bufOut = (out instanceof BufferedOutputStream) ?
                (BufferedOutputStream) out : new BufferedOutputStream(out);
        byte[] buffer = new byte[1024];
        int n;
        while ((n = bufIn.read(buffer)) != -1) {
            bufOut.write(buffer, 0, n);
        }
        // The flush is needed because a new BufferedOutputStream wrapper may still hold the last
        // bytes; without it they would never reach out.
        bufOut.flush();
    }

}
