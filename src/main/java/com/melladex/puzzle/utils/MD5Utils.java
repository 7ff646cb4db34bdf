/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as uppercase hex.
 */
package com.melladex.puzzle.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，用于上传接口的签名
 */
public class MD5Utils {

    /**
     * 字符串按 UTF-8 取 MD5，返回 32 位十六进制（大写）
     */
    public static String digest(String src) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a signed byte into 0–255, and %02X pads it to two
                // digits. For example, byte -1 becomes FF and 10 becomes 0A, giving 32 characters
                // in all.
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
