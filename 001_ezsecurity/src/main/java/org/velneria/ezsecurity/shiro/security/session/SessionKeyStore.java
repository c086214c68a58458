package org.velneria.ezsecurity.shiro.security.session;

import java.io.Serializable;

/**
 * Maps a client's session key (see AuthClient.getSessionIdKey) to a Shiro session id.
 */
public interface SessionKeyStore {
    void put(String sessionIdKey, Serializable sessionId);

    Serializable get(String sessionIdKey);
}
