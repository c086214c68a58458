/*
 * Checks both JWT variants, Ed25519-signed and RSA-encrypted, with one shared routine. A token
 * made from a fixed profile must read back the same id, the role attribute and the token itself. A
 * tampered, negative-lifetime or dot-less token must be refused with an ErrorCodeException of code
 * 1203.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezjwt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.StringKeyPair;
import org.velneria.ezsecurity.shiro.security.client.TokenGenerator;
import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.Ed25519Utils;

class JwtTokenTest {

    @Test
    void signatureTokenRoundTripsAndRefusesTamperedOrExpired() {
        StringKeyPair keys = Ed25519Utils.genStringKeyPair();
        check(new SignatureJwtTokenGenerator(keys.getPrivateKey()),
                new SignatureJwtProfileCreator(keys.getPublicKey()), t -> flip(t, 3));
    }

    @Test
    void encryptionTokenRoundTripsAndRefusesTamperedOrExpired() throws Exception {
        // A fresh 2048-bit RSA pair is encoded with standard Base64 of getEncoded, which gives
        // PKCS#8 for the private key and X.509 for the public key.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        Base64.Encoder b64 = Base64.getEncoder();
        check(new EncryptionJwtTokenGenerator(b64.encodeToString(kp.getPrivate().getEncoded())),
                new EncryptionJwtProfileCreator(b64.encodeToString(kp.getPublic().getEncoded())),
                t -> flip(t, 10));
    }

    private static void check(TokenGenerator gen, ProfileCreator creator, Function<String, String> tamper) {
        String token = gen.generate(3600, profile());
        SubjectProfile back = creator.create(new Credentials(token));
        assertThat(back.getId()).isEqualTo("u1");
        assertThat(back.getAttribute("role")).isEqualTo("admin");
        assertThat(back.getAttribute("token")).isEqualTo(token);

        assertRefused(creator, tamper.apply(token));
        // A negative lifetime yields a token that is already expired when it is created.
        assertRefused(creator, gen.generate(-60, profile()));
        assertRefused(creator, "no-dot-token");
    }

    private static void assertRefused(ProfileCreator creator, String token) {
        ErrorCodeException e = catchThrowableOfType(
                () -> creator.create(new Credentials(token)), ErrorCodeException.class);
        // The token is the assertion description, so a failure shows which case was accepted.
        assertThat(e).as(token).isNotNull();
        assertThat(e.getCode()).isEqualTo(1203);
    }

    private static String flip(String s, int i) {
        char c = s.charAt(i);
        // Replaces the character at index i with 'B' if it is 'A' and with 'A' otherwise, so the
        // token always changes at that position.
        return s.substring(0, i) + (c == 'A' ? 'B' : 'A') + s.substring(i + 1);
    }

    private static SubjectProfile profile() {
        SubjectProfile p = new SubjectProfile();
        p.setId("u1");
        p.getAttributes().put("role", "admin");
        return p;
    }
}
