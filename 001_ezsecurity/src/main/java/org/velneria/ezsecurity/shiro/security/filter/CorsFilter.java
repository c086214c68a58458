/*
 * Shiro filter that adds CORS headers echoing the caller's Origin and requested headers, and ends
 * OPTIONS requests with status 200 before later filters run.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.servlet.AdviceFilter;

/**
 * 跨域处理: allows the request's Origin with credentials and answers an OPTIONS preflight itself
 */
public class CorsFilter extends AdviceFilter {

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        String origin = httpRequest.getHeader("Origin");
        // Without an Origin header no CORS header is written, but an OPTIONS request still gets
        // its 200 below.
        if (origin != null) {
            httpResponse.setHeader("Access-Control-Allow-Origin", origin);
            httpResponse.setHeader("Access-Control-Allow-Credentials", "true");
            httpResponse.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, PATCH, DELETE, OPTIONS");
            String requestHeaders = httpRequest.getHeader("Access-Control-Request-Headers");
            if (requestHeaders != null) {
                httpResponse.setHeader("Access-Control-Allow-Headers", requestHeaders);
            }
            // Vary: Origin tells caches that the answer differs per Origin, since the allowed
            // origin is echoed back.
            httpResponse.addHeader("Vary", "Origin");
        }
        if ("OPTIONS".equalsIgnoreCase(httpRequest.getMethod())) {
            httpResponse.setStatus(HttpServletResponse.SC_OK);
            // Returning false stops the chain, so a preflight never reaches the authentication
            // filters.
            return false;
        }
        return true;
    }
}
