/*
 * Turns a failure from the root filter into either a JSON error body or the original exception. It
 * walks the exception's cause chain for the first ErrorCodeException. When one is found, its code
 * and message become a Ret error, which goes through the configured response converter and is
 * written as JSON, and nothing is rethrown.
 */
package org.velneria.ezsecurity.shiro.security.rootfilter.exception.handler.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.velneria.ErrorCodeException;
import org.velneria.Ret;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.rootfilter.exception.handler.ShiroFilterExceptionHandler;
import org.velneria.luava.servlet.HttpServletUtils;

/**
 * An ErrorCodeException anywhere in the cause chain is answered as a JSON Ret error; anything else
 * is rethrown.
 */
public class DefaultShiroFilterExceptionHandler implements ShiroFilterExceptionHandler {

    @Override
    public void handle(ServletRequest request, ServletResponse response, Exception exception)
            throws IOException, ServletException {
        // Example: a ServletException wrapping a RuntimeException wrapping an ErrorCodeException
        // stops after two getCause steps, at the ErrorCodeException. An exception that is itself
        // one matches at depth zero.
        Throwable cause = exception;
        while (cause != null && !(cause instanceof ErrorCodeException)) {
            cause = cause.getCause();
        }
        if (cause == null) {
            if (exception instanceof IOException) {
                throw (IOException) exception;
            }
            if (exception instanceof ServletException) {
                throw (ServletException) exception;
            }
            throw (RuntimeException) exception;
        }
        ErrorCodeException error = (ErrorCodeException) cause;
        HttpServletUtils.responseJson((HttpServletRequest) request, (HttpServletResponse) response,
                EzSecurityContent.getResponseRetConvert().convert(Ret.error(error.getCode(), error.getMessage()),
                        (HttpServletRequest) request));
    }
}
