/*
 * Parses a WeChat token response body into a WeChatOAuth2AccessToken and rejects bodies without a
 * usable access token; extract narrows the inherited result to the WeChat type, so the cast holds
 * only when the inherited extract returns the object built by applicationJsonExtract.
 */
package org.velneria.ezsecurity.oauth2.accesstoken.extractor.impl;

import org.apache.http.HttpResponse;
import org.velneria.ezsecurity.oauth2.accesstoken.WeChatOAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.luava.json.JacksonUtils;

/**
 * 微信access token提取器
 */
public class WeChatOAuth2AccessTokenExtractor extends DefaultOAuth2AccessTokenExtractor {

    @Override
    public WeChatOAuth2AccessToken applicationJsonExtract(String body) {
        WeChatOAuth2AccessToken oAuth2AccessToken = JacksonUtils.snakeCaseConversion(body, WeChatOAuth2AccessToken.class);
        // A missing or empty token means the body was an error or malformed reply, so it is
        // rejected with an OAuthException that quotes the raw body.
        if (oAuth2AccessToken.getAccessToken() == null || oAuth2AccessToken.getAccessToken().isEmpty()) {
            throw new OAuthException(
                    "Response body is incorrect. Can't extract a 'access_token' from this: '" + body + "'");
        }
        return oAuth2AccessToken;
    }

    @Override
    public WeChatOAuth2AccessToken extract(HttpResponse response) throws RuntimeException {
        return (WeChatOAuth2AccessToken) super.extract(response);
    }
}
