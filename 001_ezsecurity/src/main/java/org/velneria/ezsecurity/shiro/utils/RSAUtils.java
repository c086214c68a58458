/*
 * Encrypts text with an RSA private key and decrypts it with the matching public key; each method
 * rebuilds the key from its Base64 encoding on every call.
 */
package org.velneria.ezsecurity.shiro.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

/**
 * RSA私钥加密、公钥解密. Keys are Base64 of PKCS#8 (private) and X.509 (public); the cipher text
 * is URL-safe Base64 without '.'.
 */
public class RSAUtils {
    private static final String ALGORITHM = "RSA";

    public static String encryptByPrivateKey(String data, String privateKeyBase64) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance(ALGORITHM)
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKeyBase64))));
            // An RSA cipher handles one block per doFinal, so the UTF-8 bytes must fit within the
            // key's block size; longer input throws and arrives wrapped in a RuntimeException.
            return UrlBase64Utils.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String decryptByPublicKey(String data, String publicKeyBase64) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance(ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64))));
            return new String(cipher.doFinal(UrlBase64Utils.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
