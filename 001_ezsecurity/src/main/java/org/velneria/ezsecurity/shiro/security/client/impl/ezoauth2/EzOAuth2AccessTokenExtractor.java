/*
 * Reads the token endpoint's JSON reply as a Ret envelope whose data is the access token.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2;

import com.fasterxml.jackson.core.type.TypeReference;

import org.velneria.Ret;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.accesstoken.extractor.impl.DefaultOAuth2AccessTokenExtractor;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.luava.json.JacksonUtils;

/**
 * OAuth v2.0 access token extractors
 *
 */
public class EzOAuth2AccessTokenExtractor extends DefaultOAuth2AccessTokenExtractor {
	@Override
	public OAuth2AccessToken applicationJsonExtract(String body) {
		Ret<OAuth2AccessToken> ret = JacksonUtils.conversion(body, new TypeReference<Ret<OAuth2AccessToken>>() {
		});
		// Only code 0 counts as success; any other code throws OAuthException quoting the whole
		// body, and data is then never read.
		if (ret.getCode() != 0) {
			throw new OAuthException("Response body is incorrect. Can't extract a 'access_token' from this: '" + body + "'");
		}
		return ret.getData();
	}
}
