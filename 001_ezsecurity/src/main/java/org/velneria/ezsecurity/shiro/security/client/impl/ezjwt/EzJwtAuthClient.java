/*
 * A HeaderParamCookieClient that uses one paramName for all three name arguments, with a given
 * EzJwtProfileCreator.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezjwt;

import org.velneria.ezsecurity.shiro.security.client.impl.HeaderParamCookieClient;

public class EzJwtAuthClient extends HeaderParamCookieClient {
    public EzJwtAuthClient(String name, String paramName, EzJwtProfileCreator profileCreator) {
        super(name, paramName, paramName, paramName, profileCreator);
    }
}
