/*
 * Builds the two-part token that EncryptionJwtProfileCreator reads. Each call makes a fresh random
 * key and encrypts it with the private key to form the header. The profile, stamped with an exp
 * time, is serialized to JSON and encrypted under that random key as the payload, and the two
 * parts are joined with a dot.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezjwt;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.velneria.ezsecurity.shiro.security.client.TokenGenerator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.AESUtils;
import org.velneria.ezsecurity.shiro.utils.RSAUtils;

public class EncryptionJwtTokenGenerator implements TokenGenerator {
    public static final String SPLIT_STR = ".";
    public static final String SPLIT_REGEX = "\\.";
    public static final String EXPIRATION_KEY = "exp";
    private final ObjectMapper objectMapper;
    private final String privateKey;

    public EncryptionJwtTokenGenerator(String privateKey) {
        // Serializes fields of any visibility directly, ignores getters and setters, and leaves
        // out null values.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        this.objectMapper = objectMapper;
        this.privateKey = privateKey;
    }

    @Override
    public String generate(long expiresIn, SubjectProfile profile) {
        // 随机生成AES密钥，经私钥加密后作为头部
        String rand = UUID.randomUUID().toString().replace("-", "").substring(8, 24);
        // rand is 16 hex characters taken from the middle of a dash-free 32-character UUID, so
        // getBytes yields 16 bytes.
        String header = RSAUtils.encryptByPrivateKey(rand, this.privateKey);
        // Dots are stripped so that the finished token splits into exactly two parts.
        header = header.replace(SPLIT_STR, "");
        // This writes exp into the caller's own profile; with the clock at 5,000,000 ms and
        // expiresIn 3600, exp is 5000 + 3600 = 8600 seconds.
        profile.getAttributes().put(EXPIRATION_KEY, System.currentTimeMillis() / 1000 + expiresIn);
        String payload;
        try {
            payload = this.objectMapper.writeValueAsString(profile);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        payload = AESUtils.encrypt(payload, rand.getBytes());
        return header + SPLIT_STR + payload;
    }
}
