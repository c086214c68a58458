/*
 * Keeps Shiro's annotation matching but wraps its authorizing interceptor, so authorization
 * failures are rethrown as ErrorCodeException with codes and messages from the holder in
 * EzSecurityContent.
 */
package org.velneria.ezsecurity.shiro.security.interceptor;

import org.aopalliance.intercept.MethodInterceptor;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.spring.security.interceptor.AopAllianceAnnotationsAuthorizingMethodInterceptor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;

/**
 * Shiro's annotation advisor whose failures become ErrorCodeException with the unauthenticated or
 * unauthorized code.
 */
public class CustomAuthorizationAttributeSourceAdvisor extends AuthorizationAttributeSourceAdvisor {
    private static final long serialVersionUID = 1L;

    public CustomAuthorizationAttributeSourceAdvisor() {
        // Shiro's interceptor performs the annotation checks; the advice lambda only translates
        // their exceptions.
        MethodInterceptor interceptor = new AopAllianceAnnotationsAuthorizingMethodInterceptor();
        this.setAdvice((MethodInterceptor) invocation -> {
            try {
                return interceptor.invoke(invocation);
            } catch (AuthorizationException e) {
                ErrorConstantHolder errorConstantHolder = EzSecurityContent.getErrorConstantHolder();
                // UnauthenticatedException maps to the unauthenticated code; any other
                // AuthorizationException, such as a missing role or permission, maps to the
                // unauthorized code.
                int code = e instanceof UnauthenticatedException ? errorConstantHolder.getUnAuthenticated()
                        : errorConstantHolder.getUnAuthorized();
                throw new ErrorCodeException(code, errorConstantHolder.getErrorMsg(code));
            }
        });
    }
}
