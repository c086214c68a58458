/*
 * Creates Ed25519 signing key pairs, signs strings and verifies signatures, using the BouncyCastle
 * provider registered when the class loads. Keys move between methods as standard Base64 text: the
 * private key as PKCS#8 and the public key as X.509. Signatures are URL-safe Base64 without
 * padding, produced and read through UrlBase64Utils. Each string is signed and verified as its
 * UTF-8 bytes, so both sides must pass exactly the same string. Checked crypto exceptions come out
 * as RuntimeException.
 */
package org.velneria.ezsecurity.shiro.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.velneria.ezsecurity.StringKeyPair;
import org.velneria.ezsecurity.utils.Assert;

public class Ed25519Utils {
    private static final String ALGORITHM = "Ed25519";
    private static final String PROVIDER = "BC";

    static {
        // Runs once when the class loads, so the "BC" provider name used below can be found.
        // Adding a provider that is already installed does nothing, so the same call in
        // X25519Utils does not register it twice.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 生成基于Ed25519算法的签名密钥对
     *
     * @return {@link StringKeyPair}
     */
    public static StringKeyPair genStringKeyPair() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM, PROVIDER);
            KeyPair kp = kpg.generateKeyPair();
            PrivateKey privateKey = kp.getPrivate();
            PublicKey publicKey = kp.getPublic();
            // getEncoded() gives X.509 bytes for the public key and PKCS#8 bytes for the private
            // key, the formats signature and verifySignature expect to decode.
            String publicKeyBase64 = Base64.toBase64String(publicKey.getEncoded());
            String privateKeyBase64 = Base64.toBase64String(privateKey.getEncoded());
            return new StringKeyPair(privateKeyBase64, publicKeyBase64);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 使用Ed25519对外提供签名
     *
     * @param privateKeyBase64 base64格式的Ed25519私钥
     * @param data             待签名数据
     * @return 签名
     */
    public static String signature(String privateKeyBase64, String data) {
        Assert.notEmpty(privateKeyBase64, "privateKeyBase64 must not be null");
        Assert.notEmpty(data, "data must not be null");
        try {
            byte[] privateBytes = Base64.decode(privateKeyBase64);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateBytes);
            KeyFactory kf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey privateKey = kf.generatePrivate(keySpec);
            Signature signer = Signature.getInstance(ALGORITHM, PROVIDER);
            signer.initSign(privateKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] signature = signer.sign();
            // Ed25519 signatures are 64 bytes. Standard Base64 makes 88 characters ending in two
            // padding characters; with the padding stripped, 86 remain.
            return UrlBase64Utils.encode(signature);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 使用ed25519校验签名
     *
     * @param publicKeyBase64 base64格式的ed25519公钥
     * @param signature       签名
     * @param data            待签名数据
     * @return 是否校验通过
     */
    public static boolean verifySignature(String publicKeyBase64, String signature, String data) {
        Assert.notEmpty(publicKeyBase64, "publicKeyBase64 must not be null");
        Assert.notEmpty(signature, "signature must not be null");
        Assert.notEmpty(data, "data must not be null");
        try {
            byte[] pubKeyBytes = Base64.decode(publicKeyBase64);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Signature signer = Signature.getInstance(ALGORITHM, PROVIDER);
            signer.initVerify(publicKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            // A signature that does not match returns false, but an input that cannot be decoded
            // or parsed as a key ends in the catch below and throws instead.
            return signer.verify(UrlBase64Utils.decode(signature));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
