/*
 * Lets the current client in EzSecurityContent decide both whether a request passes and how a
 * refusal is answered. It layers that client's lazy or eager rule on Shiro's
 * FormAuthenticationFilter check and hands denials to the client.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.utils.SubjectUtils;

/**
 * 自定义的FormAuthenticationFilter，覆盖isAccessAllowed方法：
 * 没有当前认证客户端时拒绝访问，非延迟认证的客户端还要求会话中存在SubjectProfile；
 * 拒绝访问时交由当前认证客户端处理
 */
public class CustomFormAuthenticationFilter extends FormAuthenticationFilter {

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        //获取当前认证客户端
        AuthClient currentClient = EzSecurityContent.getCurrentClient();
        if (currentClient == null) {
            return false;
        }
        // Shiro's own check runs first; its result stands alone only for lazy clients.
        boolean superResult = super.isAccessAllowed(request, response, mappedValue);
        if (currentClient.lazyAuth()) {
            return superResult;
        } else {
            // Eager clients also need a profile in the session, so an authenticated subject
            // without one is sent through onAccessDenied.
            return superResult && SubjectUtils.getSessionProfile() != null;
        }
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        AuthClient currentClient = EzSecurityContent.getCurrentClient();
        if (currentClient == null) {
            // Without a client the request is denied with the unauthenticated error.
            ErrorConstantHolder errorConstantHolder = EzSecurityContent.getErrorConstantHolder();
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        // The client uses the request and response held in EzSecurityContent rather than the
        // arguments. For Oauth2Client this can redirect to the provider.
        currentClient.onUnauthorized(EzSecurityContent.getRequest(), EzSecurityContent.getResponse());
        // Returning false stops the filter chain, so the client's response is final.
        return false;
    }
}
