/*
 * Mutable holder for a private and public key pair kept as strings, built either empty or through
 * the two-argument constructor; its setters return the same instance so calls can be chained, as
 * in new StringKeyPair().setPrivateKey(a).setPublicKey(b).
 */
package org.velneria.ezsecurity;

public class StringKeyPair {
    private String privateKey;
    private String publicKey;

    public String getPrivateKey() {
        return this.privateKey;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    public StringKeyPair setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public StringKeyPair setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public StringKeyPair() {
    }

    public StringKeyPair(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }
}
