/*
 * Reads a profile endpoint response and turns its JSON body into a DefaultOauthResource whose
 * attributes are the parsed map. extract checks the status and body, then hands the body to
 * applicationJsonExtract, which subclasses override to build their own resource type and error
 * checks.
 */
package org.velneria.ezsecurity.oauth2.profile.extractor.impl;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.profile.extractor.OAuth2ProfileExtractor;
import org.velneria.ezsecurity.oauth2.profile.impl.DefaultOauthResource;
import org.velneria.luava.json.JacksonUtils;

public class DefaultOAuth2ProfileExtractor implements OAuth2ProfileExtractor<DefaultOauthResource> {

    /**
     * Parses the whole body as a JSON object into a string-keyed map and stores it unchanged as
     * the attributes.
     */
    protected DefaultOauthResource applicationJsonExtract(String body) {
        DefaultOauthResource profile = new DefaultOauthResource();
        profile.setAttributes(JacksonUtils.conversion(body, new TypeReference<Map<String, Object>>() {
        }));
        return profile;
    }

    @Override
    public DefaultOauthResource extract(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        try {
            // Any status other than 200, including other 2xx codes, is rejected before the body is
            // read.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new OAuthException(
                        "Response code is not 200 but '" + response.getStatusLine().getStatusCode() + '\'');
            }
            String body = EntityUtils.toString(entity);
            // An empty body would give no attributes, so it fails here with an OAuthException
            // instead of reaching the parser.
            if (body.isEmpty()) {
                throw new OAuthException("Response body is incorrect. Can't extract data from an empty string");
            }
            return this.applicationJsonExtract(body);
        } catch (IOException e) {
            // Read failures are rethrown unchecked so callers need not declare IOException.
            throw new RuntimeException(e);
        } finally {
            // Runs even when the status check throws, so the entity is always consumed and the
            // connection can be released; errors while consuming are ignored so they cannot hide
            // the real result or exception.
            try {
                EntityUtils.consume(entity);
            } catch (IOException ignored) {
            }
        }
    }
}
