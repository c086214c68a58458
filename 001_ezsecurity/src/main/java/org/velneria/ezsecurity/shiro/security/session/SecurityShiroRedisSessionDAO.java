package org.velneria.ezsecurity.shiro.security.session;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Shiro sessions kept in Redis under the prefix, each expiring with its session timeout. A key store
 * entry whose session has expired finds none here, so the next sign-in puts a new one.
 */
public class SecurityShiroRedisSessionDAO extends AbstractSessionDAO {
    private final RedisTemplate<Serializable, Object> redisTemplate;
    private final String keyPrefix;

    public SecurityShiroRedisSessionDAO(RedisTemplate<Serializable, Object> redisTemplate,
                                        SessionKeyStore sessionKeyStore, String prefix) {
        this.redisTemplate = redisTemplate;
        this.keyPrefix = (prefix == null ? "" : prefix) + "session:";
    }

    @Override
    protected Serializable doCreate(Session session) {
        Serializable sessionId = this.generateSessionId(session);
        this.assignSessionId(session, sessionId);
        this.update(session);
        return sessionId;
    }

    @Override
    protected Session doReadSession(Serializable sessionId) {
        return (Session) this.redisTemplate.opsForValue().get(this.keyPrefix + sessionId);
    }

    @Override
    public void update(Session session) {
        this.redisTemplate.opsForValue().set(this.keyPrefix + session.getId(), session, session.getTimeout(),
                TimeUnit.MILLISECONDS);
    }

    @Override
    public void delete(Session session) {
        this.redisTemplate.delete(this.keyPrefix + session.getId());
    }

    /**
     * Redis expires the sessions itself, so none is handed to the validation scheduler.
     */
    @Override
    public Collection<Session> getActiveSessions() {
        return Collections.emptyList();
    }
}
