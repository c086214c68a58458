/*
 * Contract for the root filter's failure handling: given the request, response and caught
 * exception, an implementation either writes a response or rethrows.
 */
package org.velneria.ezsecurity.shiro.security.rootfilter.exception.handler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 根过滤器异常处理: answers the exception, or rethrows it
 */
public interface ShiroFilterExceptionHandler {
    void handle(ServletRequest request, ServletResponse response, Exception exception)
            throws IOException, ServletException;
}
