/*
 * Runs the per-request security steps around the filter chain. perform stores the request and
 * response in EzSecurityContent and gets the client for the request from the ClientHolder. When
 * that client refuses the current subject, signIn builds a profile from the request and logs the
 * subject in; with sessions enabled, it also records the session id under the client's session
 * key. The chain runs unless a sign-in hook ends the request.
 */
package org.velneria.ezsecurity.shiro.security.rootfilter.secutirylogic.impl;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.content.SecurityExceptionContent;
import org.velneria.ezsecurity.shiro.security.authc.SecurityToken;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.client.ClientHolder;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.security.session.SessionKeyStore;

/**
 * 请求安全逻辑: picks the request's client, signs its profile in when the client does not allow the
 * subject as it is, then runs the filter chain.
 */
public class DefaultSecurityLogic {
    /**
     * When false, no session id is recorded in sessionKeyStore, even for clients that return a
     * session key.
     */
    private boolean enableSession;
    private ClientHolder clientHolder;
    private SessionKeyStore sessionKeyStore;

    public void perform(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        try {
            EzSecurityContent.setRequest((HttpServletRequest) request);
            EzSecurityContent.setResponse((HttpServletResponse) response);
            AuthClient client = this.clientHolder.find(request);
            Subject subject = SecurityUtils.getSubject();
            // signIn runs only when the client refuses the subject; false from it returns without
            // running the chain, leaving the response to the client's hook.
            if (!client.isAccessAllowed(subject) && !this.signIn(client, subject, request, response)) {
                return;
            }
            if (subject.isAuthenticated()) {
                client.onAuthorized(request);
            }
            chain.doFilter(request, response);
        } finally {
            // Runs even when the chain throws, so nothing stored for this call outlives it.
            EzSecurityContent.clean();
            SecurityExceptionContent.removeException();
        }
    }

    /**
     * @return false when a sign-in hook ends the request
     */
    private boolean signIn(AuthClient client, Subject subject, ServletRequest request, ServletResponse response) {
        try {
            SubjectProfile profile = client.getSubjectProfile(request);
            // Without a profile the chain still runs, with the subject unauthenticated.
            if (profile == null) {
                return true;
            }
            if (!client.signInBefore(profile, request, response)) {
                return false;
            }
            subject.login(new SecurityToken(profile));
            String sessionIdKey = this.enableSession ? client.getSessionIdKey(request) : null;
            if (sessionIdKey != null) {
                this.sessionKeyStore.put(sessionIdKey, subject.getSession().getId());
            }
            return client.signInAfter(profile, request, response);
        } catch (Exception e) {
            // Any failure, from the hooks or the login, is reported to the client and stored for
            // the chain, which still runs.
            client.onAutoAuthorizedException(e, request, response);
            SecurityExceptionContent.setException(e);
            return true;
        }
    }

    public void setEnableSession(boolean enableSession) {
        this.enableSession = enableSession;
    }

    public void setClientHolder(ClientHolder clientHolder) {
        this.clientHolder = clientHolder;
    }

    public void setSessionKeyStore(SessionKeyStore sessionKeyStore) {
        this.sessionKeyStore = sessionKeyStore;
    }
}
