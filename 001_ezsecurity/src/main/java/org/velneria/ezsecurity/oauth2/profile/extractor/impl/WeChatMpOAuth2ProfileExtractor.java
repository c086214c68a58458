/*
 * Maps a WeChat official-account profile body straight onto WeChatMpOauthResource and raises the
 * reported message as an OAuthException when the body carries an error code.
 */
package org.velneria.ezsecurity.oauth2.profile.extractor.impl;

import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.profile.impl.WeChatMpOauthResource;
import org.velneria.luava.json.JacksonUtils;

/**
 * 微信公众号用户信息提取器
 */
public class WeChatMpOAuth2ProfileExtractor extends DefaultOAuth2ProfileExtractor {

    @Override
    protected WeChatMpOauthResource applicationJsonExtract(String body) {
        WeChatMpOauthResource profile = JacksonUtils.conversion(body, WeChatMpOauthResource.class);
        // A missing errcode or errcode 0 both count as success.
        if (profile.getErrcode() != null && profile.getErrcode() != 0) {
            throw new OAuthException(profile.getErrmsg());
        }
        return profile;
    }

}
