/*
 * Builds a BaseClient whose credentials extractor tries three sources in a fixed order: the named
 * header, then the named request parameter, then the named cookie. The first non-empty value wins.
 * The name and profile creator go straight to BaseClient.
 */
package org.velneria.ezsecurity.shiro.security.client.impl;

import javax.servlet.http.HttpServletRequest;

import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.impl.HeaderCredentialsExtractor;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.impl.ParamCredentialsExtractor;
import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;
import org.velneria.luava.servlet.HttpServletUtils;

/**
 * Reads the credentials from the header, else the parameter, else the cookie.
 */
public class HeaderParamCookieClient extends BaseClient {

    public HeaderParamCookieClient(String name, String headerName, String paramName, String cookieName,
                                   ProfileCreator profileCreator) {
        HeaderCredentialsExtractor headerExtractor = new HeaderCredentialsExtractor(headerName);
        ParamCredentialsExtractor paramExtractor = new ParamCredentialsExtractor(paramName);
        this.setName(name);
        this.setProfileCreator(profileCreator);
        // Example: an empty header, parameter token=abc and cookie token=xyz give
        // Credentials("abc"); with none of them present the lambda returns null.
        this.setCredentialsExtractor(request -> {
            Credentials credentials = headerExtractor.extract(request);
            if (credentials == null) {
                credentials = paramExtractor.extract(request);
            }
            if (credentials == null) {
                // The cast expects an HTTP servlet request, as the header extractor does.
                String cookieValue = HttpServletUtils.getCookieValue((HttpServletRequest) request, cookieName);
                if (cookieValue != null && !cookieValue.isEmpty()) {
                    credentials = new Credentials(cookieValue);
                }
            }
            return credentials;
        });
    }
}
