/*
 * Turns the user-info HTTP response into an EzOauth2Resource. extract checks the status and the
 * body, then applicationJsonExtract unwraps the Ret envelope and copies its data map and three
 * known fields into the resource.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.velneria.Ret;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.profile.extractor.OAuth2ProfileExtractor;
import org.velneria.luava.json.JacksonUtils;

public class EzOAuth2ProfileExtractor implements OAuth2ProfileExtractor<EzOauth2Resource> {

	protected EzOauth2Resource applicationJsonExtract(String body) {
		EzOauth2Resource profile = new EzOauth2Resource();
		Ret<Map<String, Object>> ret = JacksonUtils.conversion(body,
				new TypeReference<Ret<Map<String, Object>>>() {
				});
		if (ret.getCode() != 0) {
			throw new OAuthException("Response body is incorrect. Can't extract data from " + body);
		}
		Map<String, Object> attributes = ret.getData();
		profile.setAttributes(attributes);
		// userId and userToken must be strings in the JSON, or these casts fail.
		profile.setUserId((String) attributes.get("userId"));
		profile.setUserToken((String) attributes.get("userToken"));
		// Going through toString accepts an Integer, a Long or a numeric string, so 1234 parses to
		// 1234L. A missing key throws NullPointerException.
		profile.setUserTokenExpiresIn(Long.parseLong(attributes.get("userTokenExpiresIn").toString()));
		return profile;
	}

	@Override
	public EzOauth2Resource extract(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		try {
			// Only status 200 is accepted; any other code, or an empty body, throws
			// OAuthException.
			if (response.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(entity);
				if (!body.isEmpty()) {
					return this.applicationJsonExtract(body);
				} else {
					throw new OAuthException("Response body is incorrect. Can't extract data from an empty string");
				}
			} else {
				throw new OAuthException(
						"Response code is not 200 but '" + response.getStatusLine().getStatusCode() + '\'');
			}
		} catch (IOException e) {
			// IO failures while reading the body are rethrown unchecked.
			throw new RuntimeException(e);
		} finally {
			// The entity is consumed whether parsing succeeded or threw, which releases the
			// response content. An error from consuming is ignored so that it cannot replace the
			// original outcome.
			try {
				EntityUtils.consume(entity);
			} catch (IOException ignored) {
			}

		}
	}

}
