/*
 * Reads a token built by EncryptionJwtTokenGenerator. The part before the dot is passed with the
 * public key to RSAUtils.decryptByPublicKey to recover the random key string, and that key
 * decrypts the part after the dot into the profile JSON. The public key comes either from a fixed
 * string or from a PublicKeyHolder asked on each call. A wrong shape, a failed decryption or an
 * expired exp value all surface as the same unauthenticated ErrorCodeException.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezjwt;

import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;
import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.AESUtils;
import org.velneria.ezsecurity.shiro.utils.RSAUtils;
import org.velneria.ezsecurity.utils.Assert;
import org.velneria.luava.json.JacksonUtils;

public class EncryptionJwtProfileCreator implements EzJwtProfileCreator {
    private String publicKey;
    private PublicKeyHolder publicKeyHolder;

    public EncryptionJwtProfileCreator(String publicKey) {
        Assert.notEmpty(publicKey, "publicKey can not be empty");
        this.publicKey = publicKey;
    }

    public EncryptionJwtProfileCreator(PublicKeyHolder publicKeyHolder) {
        Assert.notNull(publicKeyHolder, "publicKeyHolder can not be null");
        this.publicKeyHolder = publicKeyHolder;
    }

    /**
     * A set holder takes precedence over the fixed string, and it is asked again on every create
     * call, so a key it changes applies to the next token checked.
     */
    private String getPublicKey() {
        if (this.publicKeyHolder != null) {
            return this.publicKeyHolder.getPublicKey();
        }
        return this.publicKey;
    }

    public SubjectProfile validate(String token) {
        return this.create(new Credentials(token));
    }

    @Override
    public SubjectProfile create(Credentials credentials) {
        // Missing credentials are not an error here; the caller gets null rather than an
        // exception.
        if (credentials == null || credentials.getCredentialsValue() == null) {
            return null;
        }
        String token = credentials.get();
        String[] jwt = token.split(EncryptionJwtTokenGenerator.SPLIT_REGEX);
        ErrorConstantHolder errorConstantHolder = EzSecurityContent.getErrorConstantHolder();
        // String.split drops trailing empty parts, so both "abc" and "abc." give one element and
        // are rejected here, as is any token with two or more dots.
        if (jwt.length != 2) {
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        String payload;
        try {
            // 头部经公钥解密得到AES密钥，再用其解密载荷
            String key = RSAUtils.decryptByPublicKey(jwt[0], this.getPublicKey());
            payload = AESUtils.decrypt(jwt[1], key.getBytes());
        } catch (Exception e) {
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        SubjectProfile profile = JacksonUtils.conversion(payload, SubjectProfile.class);
        long expiration = Long.parseLong(profile.getAttributes().get(EncryptionJwtTokenGenerator.EXPIRATION_KEY).toString());
        // exp holds seconds while the clock is in milliseconds, so exp 8600 stays valid until the
        // clock passes 8,600,000 ms.
        if (expiration * 1000 < System.currentTimeMillis()) {
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        // The raw token string is kept in the returned profile under TOKEN_KEY.
        profile.getAttributes().put(AuthConstant.TOKEN_KEY, credentials.get());
        return profile;
    }

    @FunctionalInterface
    public interface PublicKeyHolder {
        String getPublicKey();
    }
}
