/*
 * Answers a login request with the current client's authorization URL: AJAX callers get it as JSON
 * wrapped in Ret.success, and others are redirected to it.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.servlet.AdviceFilter;
import org.velneria.Ret;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.luava.servlet.HttpServletUtils;

/**
 * 跳转到登录地址,ajax请求时返回json格式的登录地址
 */
public class LoginFilter extends AdviceFilter {
    public static final String name = "login";

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        AuthClient currentClient = EzSecurityContent.getCurrentClient();
        // For an Oauth2Client this also binds a new state cookie, which is only written if the
        // context holds this response.
        String loginUrl = currentClient.getAuthUrl(request);
        if (HttpServletUtils.isAjax(httpServletRequest)) {
            HttpServletUtils.responseJson(httpServletRequest, (HttpServletResponse) response,
                    EzSecurityContent.getResponseRetConvert().convert(Ret.success(loginUrl), httpServletRequest));
        } else {
            ((HttpServletResponse) response).sendRedirect(loginUrl);
        }
        // Returning false stops the chain, so nothing runs after the redirect or JSON reply.
        return false;
    }
}
