/*
 * Encrypts and decrypts UTF-8 text with AES under a raw key, carrying the cipher text as URL-safe
 * Base64 text.
 */
package org.velneria.ezsecurity.shiro.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密; the cipher text is URL-safe Base64 without '.', so it can stand in a token part.
 */
public class AESUtils {
    private static final String ALGORITHM = "AES";

    public static String encrypt(String data, byte[] key) {
        try {
            // Both methods ask for the same transformation string, so the provider's default mode
            // and padding match on both sides.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
            return UrlBase64Utils.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Checked crypto failures, such as a key length AES does not accept, are rethrown
            // unchecked with the original as cause.
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(String data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
            return new String(cipher.doFinal(UrlBase64Utils.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
