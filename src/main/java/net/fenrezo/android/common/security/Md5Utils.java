/*
 * Computes MD5 digests of a string, a file or a ByteBuffer and renders each through toHex as 32
 * lower-case hex characters. A null string gives an empty string, while an unreadable file gives
 * null, so callers must handle both.
 */
package net.fenrezo.android.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class Md5Utils {

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        MessageDigest digest = newDigest();
        // Text is encoded as UTF-8, so the same string gives the same digest on any device.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        // Directories and missing files return null before any read.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file is read in 8 KB chunks, so it is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Delegates to getFileMd5, as md5OfFile does, so all three give identical results.
     */
    public static String computeFileMd5(File file) {
        return getFileMd5(file);
    }

    public static String md5OfFile(File file) {
        return getFileMd5(file);
    }

    /**
     * Digests the buffer's remaining bytes without moving its position.
     */
    public static String md5OfBuffer(ByteBuffer buffer) {
        MessageDigest digest = newDigest();
        // The duplicate shares the bytes but has its own position, so the digest consumes it up to
        // the limit and the caller's position stays put.
        digest.update(buffer.duplicate());
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first: byte 0xA5 becomes "a5" and 0x07 becomes "07", so every byte
            // yields exactly two digits.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
