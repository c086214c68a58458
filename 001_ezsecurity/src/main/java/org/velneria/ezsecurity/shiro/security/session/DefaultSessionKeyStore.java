package org.velneria.ezsecurity.shiro.security.session;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory session key store whose entries expire timeoutMs after they are put.
 */
public class DefaultSessionKeyStore implements SessionKeyStore {
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final long timeoutMs;

    public DefaultSessionKeyStore(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void put(String sessionIdKey, Serializable sessionId) {
        long now = System.currentTimeMillis();
        // A token signs in again on each of its requests; only a new key sweeps the expired ones.
        if (this.entries.put(sessionIdKey, new Entry(sessionId, now + this.timeoutMs)) == null) {
            this.entries.values().removeIf(entry -> entry.expiresAt < now);
        }
    }

    @Override
    public Serializable get(String sessionIdKey) {
        Entry entry = this.entries.get(sessionIdKey);
        if (entry == null || entry.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return entry.sessionId;
    }

    private static final class Entry {
        private final Serializable sessionId;
        private final long expiresAt;

        private Entry(Serializable sessionId, long expiresAt) {
            this.sessionId = sessionId;
            this.expiresAt = expiresAt;
        }
    }
}
