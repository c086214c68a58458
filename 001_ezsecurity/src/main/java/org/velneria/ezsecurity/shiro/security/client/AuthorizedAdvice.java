package org.velneria.ezsecurity.shiro.security.client;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;
import org.velneria.luava.servlet.HttpServletUtils;

/**
 * Default responses for unauthenticated requests. Both default paths throw rather than write to
 * the response.
 */
public interface AuthorizedAdvice {
    /**
     * 未认证的Ajax请求回调
     *
     * @param request  请求
     * @param response 响应
     */
    default void onAjaxUnAuthorized(ServletRequest request, ServletResponse response) {
        // The error code and message come from the global ErrorConstantHolder, so every client
        // reports the same unauthenticated code.
        ErrorConstantHolder errorConstantHolder = EzSecurityContent.getErrorConstantHolder();
        throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
    }

    /**
     * 对于未响应的非Ajax请求的回调
     *
     * @param request  请求
     * @param response 响应
     */
    default void onOtherUnAuthorized(ServletRequest request, ServletResponse response) {
        // With no override, non-Ajax requests get the same exception as Ajax ones.
        this.onAjaxUnAuthorized(request, response);
    }

    /**
     * 未认证的请求回调
     *
     * @param request  请求
     * @param response 响应
     */
    default void onUnauthorized(ServletRequest request, ServletResponse response) {
        // The cast requires an HttpServletRequest; any other ServletRequest throws
        // ClassCastException here.
        if (HttpServletUtils.isAjax((HttpServletRequest) request)) {
            this.onAjaxUnAuthorized(request, response);
        } else {
            this.onOtherUnAuthorized(request, response);
        }
    }

    /**
     * 自动认证异常回调
     *
     * @param exception 异常
     * @param request   请求
     * @param response  响应
     */
    default void onAutoAuthorizedException(Throwable exception, ServletRequest request, ServletResponse response) {
    }

    /**
     * 已认证回调
     *
     * @param request 请求
     */
    default void onAuthorized(ServletRequest request) {
    }
}
