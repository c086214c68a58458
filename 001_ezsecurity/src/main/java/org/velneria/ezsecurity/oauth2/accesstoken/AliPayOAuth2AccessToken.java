/*
 * Access token from an Alipay OAuth token response, copying the user ID, access and refresh
 * tokens, token type and expiry into the shared token fields.
 */
package org.velneria.ezsecurity.oauth2.accesstoken;

import com.alipay.api.response.AlipaySystemOauthTokenResponse;

/**
 * 支付宝授权响应
 */
public class AliPayOAuth2AccessToken extends OAuth2AccessToken {

    private static final long serialVersionUID = -7186505762172299617L;

    /**
     * 用户ID
     */
    private String userId;

    public AliPayOAuth2AccessToken(AlipaySystemOauthTokenResponse oauthTokenResponse) {
        this.setUserId(oauthTokenResponse.getUserId());
        this.setAccessToken(oauthTokenResponse.getAccessToken());
        this.setRefreshToken(oauthTokenResponse.getRefreshToken());
        this.setTokenType(oauthTokenResponse.getAuthTokenType());
        // Expiry arrives as a string; Integer.parseInt throws NumberFormatException if it is null
        // or not a whole number, so construction fails rather than storing a bad expiry.
        this.setExpiresIn(Integer.parseInt(oauthTokenResponse.getExpiresIn()));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AliPayOAuth2AccessToken() {
    }
}
