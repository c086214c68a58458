/*
 * Backs Shiro's CacheManager with Redis through a RedisTemplate. getCache returns a light view
 * whose only state is the key prefix: the cache name plus a colon. Every put sets the manager's
 * timeout. get and remove go straight to Redis, while size, keys, values and clear find their
 * entries with a prefix* key pattern.
 */
package org.velneria.ezsecurity.shiro.redis.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheManager;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Shiro caches in Redis: entries of cache NAME stand under the string key NAME:key and expire after
 * timeoutMs.
 */
public class ShiroRedisCacheManager implements CacheManager {
    private final RedisTemplate<Serializable, Object> redisTemplate;
    private final long timeoutMs;

    public ShiroRedisCacheManager(RedisTemplate<Serializable, Object> redisTemplate, long timeoutMs) {
        this.redisTemplate = redisTemplate;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public <K, V> Cache<K, V> getCache(String name) {
        // A new view on each call; two views of the same name see the same entries, e.g. cache
        // authorization stores key 7 under authorization:7.
        return new RedisCache<>(name + ":");
    }

    private class RedisCache<K, V> implements Cache<K, V> {
        private final String prefix;

        private RedisCache(String prefix) {
            this.prefix = prefix;
        }

        @Override
        @SuppressWarnings("unchecked")
        public V get(K key) {
            return (V) redisTemplate.opsForValue().get(this.prefix + key);
        }

        @Override
        public V put(K key, V value) {
            // Reads the old value first so it can return it; the read and the write are two
            // separate Redis calls.
            V previous = this.get(key);
            // Each put restarts the expiry, e.g. timeoutMs 1800000 keeps an entry 30 minutes after
            // its last write, since get does not extend it.
            redisTemplate.opsForValue().set(this.prefix + key, value, timeoutMs, TimeUnit.MILLISECONDS);
            return previous;
        }

        @Override
        public V remove(K key) {
            V previous = this.get(key);
            redisTemplate.delete(this.prefix + key);
            return previous;
        }

        @Override
        public void clear() {
            redisTemplate.delete(this.redisKeys());
        }

        @Override
        public int size() {
            return this.redisKeys().size();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set<K> keys() {
            // Keys are rebuilt from the Redis key's string form minus the prefix, so
            // authorization:7 comes back as "7", a String whatever K was.
            return this.redisKeys().stream().map(key -> (K) key.toString().substring(this.prefix.length()))
                    .collect(Collectors.toSet());
        }

        @Override
        @SuppressWarnings("unchecked")
        public Collection<V> values() {
            // Values follow the order of the key set; a key that expired between the two calls
            // gives null.
            return (Collection<V>) redisTemplate.opsForValue().multiGet(this.redisKeys());
        }

        private Set<Serializable> redisKeys() {
            Set<Serializable> keys = redisTemplate.keys(this.prefix + "*");
            // A null from keys() counts as no entries, so clear, size, keys and values see an
            // empty cache.
            return keys == null ? new HashSet<>() : keys;
        }
    }
}
