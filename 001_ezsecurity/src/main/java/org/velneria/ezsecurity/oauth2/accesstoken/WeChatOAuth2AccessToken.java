/*
 * Token response that also carries an openid, read alongside the inherited token fields.
 */
package org.velneria.ezsecurity.oauth2.accesstoken;

import lombok.Getter;
import lombok.Setter;

/**
 * 微信access token响应
 */
@Getter
@Setter
public class WeChatOAuth2AccessToken extends OAuth2AccessToken {
    private static final long serialVersionUID = 1L;
    private String openid;
}
