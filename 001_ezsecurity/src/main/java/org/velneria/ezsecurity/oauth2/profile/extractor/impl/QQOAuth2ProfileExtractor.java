/*
 * Profile extractor for QQ responses, which may wrap JSON in other text; it cuts out the JSON
 * object, raises errors it reports, and returns a QQOauthResource carrying the openid plus all
 * attributes.
 */
package org.velneria.ezsecurity.oauth2.profile.extractor.impl;

import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.profile.impl.DefaultOauthResource;
import org.velneria.ezsecurity.oauth2.profile.impl.QQOauthResource;

public class QQOAuth2ProfileExtractor extends DefaultOAuth2ProfileExtractor {

    @Override
    protected QQOauthResource applicationJsonExtract(String body) {
        // Keeps from the first '{' to the first '}' inclusive, e.g. callback( {"openid":"x"} );
        // becomes {"openid":"x"}; a body lacking either brace makes substring throw.
        body = body.substring(body.indexOf("{"), body.indexOf("}") + 1);
        DefaultOauthResource defaultProfile = super.applicationJsonExtract(body);
        Object error = defaultProfile.getAttributes().get("error");
        // Comparing via toString treats numeric 0 and string "0" alike as success.
        if (error != null && !"0".equals(error.toString())) {
            throw new OAuthException((String) defaultProfile.getAttributes().get("error_description"));
        }
        QQOauthResource profile = new QQOauthResource();
        profile.setOpenId((String) defaultProfile.getAttributes().get("openid"));
        profile.setAttributes(defaultProfile.getAttributes());
        return profile;
    }
}
