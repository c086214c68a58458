/*
 * Creates X25519 key pairs as Base64 text and encrypts data between two parties with an AES key
 * derived from an X25519 key agreement. encrypt combines the server's private key with the
 * client's public key. decrypt combines the client's private key with the server's public key.
 * Both pairings produce the same shared secret, so text encrypted by one side can be decrypted by
 * the other. Each call parses the keys again, and failures come out as RuntimeException, often
 * wrapping another RuntimeException.
 */
package org.velneria.ezsecurity.shiro.utils;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.velneria.ezsecurity.StringKeyPair;

public class X25519Utils {
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 生成基于X25519的密钥对
     *
     * @return {@link StringKeyPair}
     */
    public static StringKeyPair genStringKeyPair() {
        try {
            // Generate key pair
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("X25519", "BC");
            // The size 255 matches the X25519 curve; the SecureRandom supplies the randomness for
            // the private key.
            keyPairGenerator.initialize(255, new SecureRandom());
            KeyPair receiverKeyPair = keyPairGenerator.generateKeyPair();

            PublicKey publicKey = receiverKeyPair.getPublic();
            String publicKeyBase64 = Base64.toBase64String(publicKey.getEncoded());
            PrivateKey privateKey = receiverKeyPair.getPrivate();
            String privateKeyBase64 = Base64.toBase64String(privateKey.getEncoded());

            return new StringKeyPair(privateKeyBase64, publicKeyBase64);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The private key is PKCS#8 and the public key X.509, both Base64.
     */
    private static byte[] getSharedSecret(String privateKeyBase64, String publicKeyBase64) {
        try {
            byte[] privateByte = Base64.decode(privateKeyBase64);
            KeyFactory keyFactory = KeyFactory.getInstance("X25519", "BC");
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateByte));

            byte[] pubBytes = Base64.decode(publicKeyBase64);
            PublicKey peerPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(pubBytes));

            final KeyAgreement agreement = KeyAgreement.getInstance("X25519", "BC");
            agreement.init(privateKey);
            // X25519 agreement has one phase, so the peer key is passed as the last phase and the
            // secret can be generated straight away.
            agreement.doPhase(peerPublicKey, true);
            return agreement.generateSecret();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String serverPrivateKey, String clientPublicKey, String data) {
        try {
            byte[] sharedSecret = X25519Utils.getSharedSecret(serverPrivateKey, clientPublicKey);
            // The X25519 secret is 32 bytes. Taking the first 16 gives a 128-bit AES key, and
            // decrypt takes the same 16 bytes, so both sides get the same key.
            byte[] aesKey = Arrays.copyOf(sharedSecret, 16);
            return AESUtils.encrypt(data, aesKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Must get the other half of each key pair used by encrypt. With the server's private key and
     * the client's public key there, this needs the client's private key and the server's public
     * key.
     */
    public static String decrypt(String clientPrivateKey, String serverPublicKey, String data) {
        try {
            byte[] sharedSecret = X25519Utils.getSharedSecret(clientPrivateKey, serverPublicKey);
            byte[] aesKey = Arrays.copyOf(sharedSecret, 16);
            return AESUtils.decrypt(data, aesKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
