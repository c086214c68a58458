/*
 * Turns the token endpoint's HTTP response into an OAuth2AccessToken. extract first requires
 * status 200 and a non-empty body, then applicationJsonExtract maps the snake_case JSON and
 * requires an access_token. A failed check raises OAuthException, and an I/O error is wrapped in
 * RuntimeException; either way the entity is consumed at the end.
 */
package org.velneria.ezsecurity.oauth2.accesstoken.extractor.impl;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.accesstoken.extractor.OAuth2AccessTokenExtractor;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.luava.json.JacksonUtils;

public class DefaultOAuth2AccessTokenExtractor implements OAuth2AccessTokenExtractor {

    /**
     * Reads a snake_case JSON body; a body without access_token is an error.
     */
    public OAuth2AccessToken applicationJsonExtract(String body) {
        OAuth2AccessToken accessToken = JacksonUtils.snakeCaseConversion(body, OAuth2AccessToken.class);
        // A body without access_token, or with an empty one, is rejected here, and the whole body
        // is quoted in the message.
        if (accessToken.getAccessToken() == null || accessToken.getAccessToken().isEmpty()) {
            throw new OAuthException(
                    "Response body is incorrect. Can't extract a 'access_token' from this: '" + body + "'");
        }
        return accessToken;
    }

    @Override
    public OAuth2AccessToken extract(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        try {
            // Any other status, including other 2xx codes such as 201, is rejected before the body
            // is read.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new OAuthException(
                        "Response code is not 200 but '" + response.getStatusLine().getStatusCode() + '\'');
            }
            String body = EntityUtils.toString(entity);
            if (body.isEmpty()) {
                throw new OAuthException("Response body is incorrect. Can't extract data from an empty string");
            }
            return this.applicationJsonExtract(body);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // Runs on success and on every exception so the entity's stream is released; an
                // error here is swallowed so it cannot replace the result or the original
                // exception.
                EntityUtils.consume(entity);
            } catch (IOException ignored) {
            }
        }
    }
}
