/*
 * Redirect helper over Shiro's WebUtils.issueRedirect that rethrows its IOException as
 * UncheckedIOException, keeping the original as cause, so callers need not declare it.
 */
package org.velneria.ezsecurity.shiro.utils;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.util.WebUtils;

public class ServletUtils {

    /**
     * 重定向, IO异常以非受检异常抛出
     */
    public static void redirect(String url, HttpServletRequest request, HttpServletResponse response) {
        try {
            WebUtils.issueRedirect(request, response, url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
