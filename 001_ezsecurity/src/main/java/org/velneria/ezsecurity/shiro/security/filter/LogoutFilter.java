/*
 * Logout filter: reads the session profile, calls the client's before-hook, logs the Shiro subject
 * out, then calls the after-hook, and returns false so the chain stops.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.web.servlet.AdviceFilter;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.SubjectUtils;

/**
 * 登出: signs the subject out between the current client's sign-out hooks, which answer the request
 */
public class LogoutFilter extends AdviceFilter {

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        AuthClient currentClient = EzSecurityContent.getCurrentClient();
        // Read before logout() ends the session, so both hooks receive the same profile.
        SubjectProfile profile = SubjectUtils.getSessionProfile();
        currentClient.onSignOutBefore(profile, request, response);
        SecurityUtils.getSubject().logout();
        currentClient.onSignOutAfter(profile, request, response);
        return false;
    }
}
