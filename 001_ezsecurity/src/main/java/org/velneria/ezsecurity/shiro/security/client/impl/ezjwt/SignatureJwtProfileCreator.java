/*
 * Checks a token made by SignatureJwtTokenGenerator. The part before the dot is the URL-safe
 * Base64 profile JSON, and the part after it is an Ed25519 signature over that encoded text,
 * checked with the public key. The key comes from a fixed string or from a PublicKeyHolder asked
 * on each call. Only after the signature passes is the JSON turned into a SubjectProfile and its
 * exp checked, and every rejection throws the same unauthenticated ErrorCodeException.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezjwt;

import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;
import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.Ed25519Utils;
import org.velneria.ezsecurity.shiro.utils.UrlBase64Utils;
import org.velneria.ezsecurity.utils.Assert;
import org.velneria.luava.json.JacksonUtils;

/**
 * 基于非对称签名的JWT Profile生成器
 */
public class SignatureJwtProfileCreator implements EzJwtProfileCreator {
    private String publicKey;
    private PublicKeyHolder publicKeyHolder;

    public SignatureJwtProfileCreator(String publicKey) {
        Assert.notEmpty(publicKey, "publicKey can not be empty");
        this.publicKey = publicKey;
    }

    public SignatureJwtProfileCreator(PublicKeyHolder publicKeyHolder) {
        Assert.notNull(publicKeyHolder, "publicKeyHolder can not be null");
        this.publicKeyHolder = publicKeyHolder;
    }

    /**
     * A set holder takes precedence over the fixed key string.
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
        // Null credentials or a null value give null rather than an exception.
        if (credentials == null || credentials.getCredentialsValue() == null) {
            return null;
        }
        String token = credentials.get();
        String[] jwt = token.split(SignatureJwtTokenGenerator.SPLIT_REGEX);
        ErrorConstantHolder errorConstantHolder = EzSecurityContent.getErrorConstantHolder();
        // split drops trailing empty parts, so "abc." has one element and fails here, as does a
        // token with extra dots.
        if (jwt.length != 2) {
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        // Decoding happens before verification, but the decoded text is only parsed once the
        // signature has been accepted.
        String payload = UrlBase64Utils.decodeToString(jwt[0]);
        boolean isVerify;
        try {
            // The signature is checked against the still-encoded first part, the same text the
            // generator signed.
            isVerify = Ed25519Utils.verifySignature(this.getPublicKey(), jwt[1], jwt[0]);
        } catch (Exception e) {
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        // A false result and a thrown exception are rejected the same way.
        if (!isVerify) {
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        SubjectProfile profile = JacksonUtils.conversion(payload, SubjectProfile.class);
        // exp is in seconds and is multiplied by 1000 before the check, so exp 8600 passes while
        // the clock reads at most 8,600,000 ms.
        long expiration = Long.parseLong(
                profile.getAttributes().get(SignatureJwtTokenGenerator.EXPIRATION_KEY).toString());
        // token是否已经过期
        if (expiration * 1000 < System.currentTimeMillis()) {
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        profile.getAttributes().put(AuthConstant.TOKEN_KEY, credentials.get());
        return profile;
    }

    @FunctionalInterface
    public interface PublicKeyHolder {
        String getPublicKey();
    }
}
