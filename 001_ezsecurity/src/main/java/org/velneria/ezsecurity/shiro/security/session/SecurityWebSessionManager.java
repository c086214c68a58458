package org.velneria.ezsecurity.shiro.security.session;

import java.io.Serializable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionContext;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.apache.shiro.web.util.WebUtils;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.client.ClientHolder;

/**
 * A client with enableCookieSessionId() keeps the session id in the cookie as usual; for any other
 * the id comes from the key store by the client's session key, and no cookie is written.
 */
public class SecurityWebSessionManager extends DefaultWebSessionManager {
    private final SessionKeyStore sessionKeyStore;
    private final ClientHolder clientHolder;

    public SecurityWebSessionManager(SessionKeyStore sessionKeyStore, ClientHolder clientHolder) {
        this.sessionKeyStore = sessionKeyStore;
        this.clientHolder = clientHolder;
    }

    @Override
    protected Serializable getSessionId(ServletRequest request, ServletResponse response) {
        AuthClient client = this.clientHolder.find(request);
        if (client.enableCookieSessionId()) {
            return super.getSessionId(request, response);
        }
        String sessionIdKey = client.getSessionIdKey(request);
        return sessionIdKey == null ? null : this.sessionKeyStore.get(sessionIdKey);
    }

    @Override
    protected void onStart(Session session, SessionContext context) {
        if (WebUtils.isHttp(context) && this.clientHolder.find(WebUtils.getRequest(context)).enableCookieSessionId()) {
            super.onStart(session, context);
        }
    }
}
