/*
 * Wraps BouncyCastle's URL-safe Base64, which pads with '.', so that encoded text carries no
 * padding. For example, encoding one byte gives "xx..", which is returned as "xx"; decode appends
 * '.' until the length is a multiple of 4, restoring "xx.." before decoding.
 */
package org.velneria.ezsecurity.shiro.utils;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.UrlBase64;

public class UrlBase64Utils {

    public static byte[] decode(String data) {
        StringBuilder padded = new StringBuilder(data);
        while (padded.length() % 4 != 0) {
            padded.append('.');
        }
        return UrlBase64.decode(padded.toString());
    }

    public static String decodeToString(String data) {
        return new String(decode(data), StandardCharsets.UTF_8);
    }

    public static String encode(byte[] data) {
        return new String(UrlBase64.encode(data), StandardCharsets.UTF_8).replace(".", "");
    }

    public static String encode(String data) {
        return UrlBase64Utils.encode(data.getBytes(StandardCharsets.UTF_8));
    }
}
