/*
 * Role filter whose denial goes through the shared onDenied, which the permissions filter also
 * calls.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authz.RolesAuthorizationFilter;
import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;

/**
 * 角色过滤器: an unauthenticated request goes to the current client, an authenticated one without
 * the roles gets the unauthorized error
 */
public class CunstomRolesAuthorizationFilter extends RolesAuthorizationFilter {

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) {
        return onDenied(this.getSubject(request, response).isAuthenticated(), request, response);
    }

    /**
     * Not authenticated: the current client answers the request and false stops the chain.
     * Authenticated but lacking the roles: it throws ErrorCodeException with the holder's
     * unauthorized code and its message.
     */
    static boolean onDenied(boolean authenticated, ServletRequest request, ServletResponse response) {
        if (!authenticated) {
            // Relies on the current client having been set for this thread.
            EzSecurityContent.getCurrentClient().onUnauthorized(request, response);
            return false;
        }
        ErrorConstantHolder errorConstantHolder = EzSecurityContent.getErrorConstantHolder();
        throw new ErrorCodeException(errorConstantHolder.getUnAuthorized(),
                errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthorized()));
    }
}
