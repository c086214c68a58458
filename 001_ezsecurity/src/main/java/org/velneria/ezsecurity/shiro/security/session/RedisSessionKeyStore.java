/*
 * Keeps the mapping from session key to session id in Redis through RedisTemplate, so every
 * application instance using the same Redis sees it.
 */
package org.velneria.ezsecurity.shiro.security.session;

import java.io.Serializable;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Session key store kept in Redis, so that every instance of the application shares it.
 */
public class RedisSessionKeyStore implements SessionKeyStore {
    /**
     * Prefixed to each session key so these entries stay apart from other keys in the same Redis
     * database; get returns null when a key is absent.
     */
    private static final String KEY_PREFIX = "ez-security:session-key:";
    private final RedisTemplate<Serializable, Object> redisTemplate;

    public RedisSessionKeyStore(RedisTemplate<Serializable, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    @Override
    public void put(String sessionIdKey, Serializable sessionId) {
        this.redisTemplate.opsForValue().set(KEY_PREFIX + sessionIdKey, sessionId);
    }

    @Override
    public Serializable get(String sessionIdKey) {
        return (Serializable) this.redisTemplate.opsForValue().get(KEY_PREFIX + sessionIdKey);
    }
}
