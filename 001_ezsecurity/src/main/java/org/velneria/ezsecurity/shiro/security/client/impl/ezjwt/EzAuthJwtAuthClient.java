/*
 * A header, parameter and cookie client for EzSecurity JWT tokens. When an EzAuthOauth2Client is
 * attached, login and authorization URL requests go to it instead of the superclass. That client
 * may be given at construction or later through the setter, and until then the superclass URLs are
 * used.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezjwt;

import javax.servlet.ServletRequest;

import org.velneria.ezsecurity.shiro.security.client.impl.HeaderParamCookieClient;
import org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2.EzAuthOauth2Client;

public class EzAuthJwtAuthClient extends HeaderParamCookieClient {
    private EzAuthOauth2Client ezAuthOauth2Client;

    public EzAuthJwtAuthClient(String name, String paramName, EzJwtProfileCreator profileCreator,
                               EzAuthOauth2Client ezAuthOauth2Client) {
        // The same paramName is passed for all three name arguments of the superclass constructor.
        super(name, paramName, paramName, paramName, profileCreator);
        this.ezAuthOauth2Client = ezAuthOauth2Client;
    }

    public EzAuthJwtAuthClient(String name, String paramName, EzJwtProfileCreator profileCreator) {
        super(name, paramName, paramName, paramName, profileCreator);
    }

    @Override
    public String getLoginUrl() {
        // Checked on each call, so a client set later through the setter takes over at once.
        if (this.ezAuthOauth2Client != null) {
            return this.ezAuthOauth2Client.getLoginUrl();
        }
        return super.getLoginUrl();
    }

    @Override
    public String getAuthUrl(ServletRequest request) {
        if (this.ezAuthOauth2Client != null) {
            return this.ezAuthOauth2Client.getAuthUrl(request);
        }
        return super.getAuthUrl(request);
    }

    public EzAuthOauth2Client getEzAuthOauth2Client() {
        return ezAuthOauth2Client;
    }

    public void setEzAuthOauth2Client(EzAuthOauth2Client ezAuthOauth2Client) {
        this.ezAuthOauth2Client = ezAuthOauth2Client;
    }
}
