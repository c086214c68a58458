/*
 * Maps a WeChat profile body onto WeChatOauthResource; a non-null, non-zero errcode is treated as
 * a failure and its errmsg becomes the OAuthException message.
 */
package org.velneria.ezsecurity.oauth2.profile.extractor.impl;

import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.profile.impl.WeChatOauthResource;
import org.velneria.luava.json.JacksonUtils;

public class WeChatOAuth2ProfileExtractor extends DefaultOAuth2ProfileExtractor {
    @Override
    protected WeChatOauthResource applicationJsonExtract(String body) {
        WeChatOauthResource weChatProfile = JacksonUtils.conversion(body, WeChatOauthResource.class);
        if (weChatProfile.getErrcode() != null && weChatProfile.getErrcode() != 0) {
            throw new OAuthException(weChatProfile.getErrmsg());
        }
        return weChatProfile;
    }
}
