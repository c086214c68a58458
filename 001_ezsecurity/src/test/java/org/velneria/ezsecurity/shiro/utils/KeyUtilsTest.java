/*
 * Round-trip tests for the Ed25519 signature and X25519 encryption helpers, each with a negative
 * case.
 */
package org.velneria.ezsecurity.shiro.utils;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.velneria.ezsecurity.StringKeyPair;

class KeyUtilsTest {

    @Test
    void ed25519VerifiesOnlyTheSignedData() {
        StringKeyPair k = Ed25519Utils.genStringKeyPair();
        String sig = Ed25519Utils.signature(k.getPrivateKey(), "hello");
        assertThat(Ed25519Utils.verifySignature(k.getPublicKey(), sig, "hello")).isTrue();
        // Changing the case of one character in the data must make the same signature fail.
        assertThat(Ed25519Utils.verifySignature(k.getPublicKey(), sig, "hellO")).isFalse();
    }

    @Test
    void x25519DecryptsWithThePeerKeysOnly() {
        StringKeyPair server = X25519Utils.genStringKeyPair();
        StringKeyPair client = X25519Utils.genStringKeyPair();
        String secret = X25519Utils.encrypt(server.getPrivateKey(), client.getPublicKey(), "secret 中文");
        assertThat(X25519Utils.decrypt(client.getPrivateKey(), server.getPublicKey(), secret))
                .isEqualTo("secret 中文");
        String other;
        // A third key pair's private key may make decryption throw or yield other text; either
        // outcome passes, since the assertion only rules out recovering the plaintext.
        try {
            other = X25519Utils.decrypt(X25519Utils.genStringKeyPair().getPrivateKey(),
                    server.getPublicKey(), secret);
        } catch (RuntimeException e) {
            other = null;
        }
        assertThat(other).isNotEqualTo("secret 中文");
    }
}
