/*
 * Reads credentials from one named request parameter, from the query string or a form field, and
 * returns null when it is missing or empty.
 */
package org.velneria.ezsecurity.shiro.security.credentials.extractor.impl;

import javax.servlet.ServletRequest;

import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.CredentialsExtractor;

/**
 * 从请求参数提取凭证
 */
public class ParamCredentialsExtractor implements CredentialsExtractor {
    private final String paramName;

    public ParamCredentialsExtractor(String paramName) {
        this.paramName = paramName;
    }

    @Override
    public Credentials extract(ServletRequest request) {
        // When the parameter repeats, getParameter gives the first value, e.g. ?t=a&t=b yields a.
        String value = request.getParameter(this.paramName);
        return value == null || value.isEmpty() ? null : new Credentials(value);
    }
}
