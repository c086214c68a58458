/*
 * Authorization-code flow: build the authorization URL, exchange the returned code with
 * getAccessToken, then pass that token to getOauthResource to get the profile.
 */
package org.velneria.ezsecurity.oauth2.service;

import java.util.Map;

import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.profile.OauthResource;

/**
 * OAuth2授权码流程: 授权地址, 授权码换取access token, access token换取用户资源
 */
public interface Oauth2Service {
    String getRedirectUri();

    String getAuthorizationUrl();

    /**
     * @param custom 覆盖或追加的授权地址参数
     */
    String getAuthorizationUrl(Map<String, String> custom);

    OAuth2AccessToken getAccessToken(String code);

    OauthResource getOauthResource(OAuth2AccessToken accessToken);
}
