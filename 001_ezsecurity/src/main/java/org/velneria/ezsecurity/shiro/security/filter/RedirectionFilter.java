/*
 * Redirects a request whose application-relative path is an exact key of the map to that key's
 * target; all other requests continue down the chain.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.servlet.AdviceFilter;
import org.apache.shiro.web.util.WebUtils;
import org.velneria.ezsecurity.shiro.utils.ServletUtils;

/**
 * 重定向: a request path that the map holds is redirected to its target
 */
public class RedirectionFilter extends AdviceFilter {
    private final Map<String, String> redirections;

    public RedirectionFilter(Map<String, String> redirections) {
        this.redirections = redirections;
    }

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) {
        // The path excludes the context path, e.g. /app/login under context /app is looked up as
        // /login; a null map redirects nothing.
        String target = this.redirections == null ? null
                : this.redirections.get(WebUtils.getPathWithinApplication(WebUtils.toHttp(request)));
        if (target == null) {
            return true;
        }
        ServletUtils.redirect(target, (HttpServletRequest) request, (HttpServletResponse) response);
        return false;
    }
}
