/*
 * Profile resource with a user id, a user token and that token's expiry; other JSON fields go into
 * the inherited attributes.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2;

import lombok.Getter;
import lombok.Setter;
import org.velneria.ezsecurity.oauth2.profile.impl.DefaultOauthResource;

/**
 * EzAuth用户资源
 */
@Getter
@Setter
public class EzOauth2Resource extends DefaultOauthResource {
    private static final long serialVersionUID = 1L;
    private String userId;
    private String userToken;
    private Long userTokenExpiresIn;
}
