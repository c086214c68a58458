/*
 * Reads credentials from one configured request header and returns null when the header is absent
 * or empty, so a caller can fall back to another source.
 */
package org.velneria.ezsecurity.shiro.security.credentials.extractor.impl;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.CredentialsExtractor;

/**
 * 从请求头提取凭证
 */
public class HeaderCredentialsExtractor implements CredentialsExtractor {
    private final String headerName;

    public HeaderCredentialsExtractor(String headerName) {
        this.headerName = headerName;
    }

    @Override
    public Credentials extract(ServletRequest request) {
        // Needs an HttpServletRequest; another ServletRequest type fails with ClassCastException.
        String value = ((HttpServletRequest) request).getHeader(this.headerName);
        return value == null || value.isEmpty() ? null : new Credentials(value);
    }
}
