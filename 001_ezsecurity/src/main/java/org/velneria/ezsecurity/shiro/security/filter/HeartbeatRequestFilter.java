/*
 * Filter that answers each request it sees with a success Ret, passed through the configured
 * converter and written as JSON, then stops the chain so no controller runs.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.servlet.AdviceFilter;
import org.velneria.Ret;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.luava.servlet.HttpServletUtils;

/**
 * 心跳请求: answers a success Ret as JSON and stops the chain
 */
public class HeartbeatRequestFilter extends AdviceFilter {

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) {
        HttpServletUtils.responseJson((HttpServletRequest) request, (HttpServletResponse) response,
                EzSecurityContent.getResponseRetConvert().convert(Ret.success(null), (HttpServletRequest) request));
        // Returning false ends the chain after the body has been written.
        return false;
    }
}
