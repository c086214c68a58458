/*
 * Configurable authorization-code client. getAuthorizationUrl builds the redirect URL from the
 * configured fields. getAccessToken sends the client credentials and the code to the token
 * endpoint and hands the response to accessTokenExtractor. getOauthResource calls the resource URL
 * with the token and hands that response to profileExtractor. The request shape comes from
 * accessTokenRequestScheme (method, query or body, form or JSON) and profileRequestScheme (header
 * or parameter, and its name). One static HttpClient and one ObjectMapper are shared by all
 * instances, while each provider's settings live in the bean fields set through the generated
 * setters.
 */
package org.velneria.ezsecurity.oauth2.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.velneria.ezsecurity.oauth2.accesstoken.AccessTokenRequestScheme;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.accesstoken.extractor.OAuth2AccessTokenExtractor;
import org.velneria.ezsecurity.oauth2.accesstoken.extractor.impl.DefaultOAuth2AccessTokenExtractor;
import org.velneria.ezsecurity.oauth2.constants.GrantTypeType;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.profile.OauthResource;
import org.velneria.ezsecurity.oauth2.profile.ProfileRequestScheme;
import org.velneria.ezsecurity.oauth2.profile.extractor.OAuth2ProfileExtractor;
import org.velneria.ezsecurity.oauth2.profile.extractor.impl.DefaultOAuth2ProfileExtractor;
import org.velneria.ezsecurity.oauth2.service.Oauth2Service;

/**
 * OAuth2授权码模式服务: 授权地址、授权码换取access token、access token换取用户资源
 */
@Getter
@Setter
public class DefaultOauth2Service implements Oauth2Service {
    /**
     * Shared by every instance, so all configured providers send their requests through this one
     * client.
     */
    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.createDefault();
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private String clientId;
    private String clientSecret;
    private String scope;
    private String state;
    private String redirectUri;
    /**
     * Sent as grant_type by getAccessToken; defaults to the authorization-code grant.
     */
    private String grantType = GrantTypeType.AUTHORIZATION_CODE;
    private String authorizationBaseUrl;
    private String accessTokenEndpoint;
    private String resourceUrl;
    /**
     * sendAccessTokenRequest reads three things from this scheme: the method, whether a body is
     * required, and whether that body is a form.
     */
    private AccessTokenRequestScheme accessTokenRequestScheme = new AccessTokenRequestScheme("POST", true, true);
    /**
     * Decides whether getOauthResource puts the token into a header or a query parameter, and
     * under which name.
     */
    private ProfileRequestScheme profileRequestScheme = ProfileRequestScheme.URL;
    private OAuth2AccessTokenExtractor accessTokenExtractor = new DefaultOAuth2AccessTokenExtractor();
    /**
     * Replaceable per provider; the resource class that getOauthResource returns depends on the
     * extractor set here.
     */
    private OAuth2ProfileExtractor<? extends OauthResource> profileExtractor = new DefaultOAuth2ProfileExtractor();

    @Override
    public String getAuthorizationUrl() {
        // Same as passing no overrides, so only the configured fields appear.
        return this.getAuthorizationUrl(null);
    }

    /**
     * base?response_type=code&client_id&redirect_uri&scope&state, URL-encoded; custom entries
     * override these and empty values are left out.
     */
    @Override
    public String getAuthorizationUrl(Map<String, String> custom) {
        // A LinkedHashMap keeps insertion order, so the query lists response_type, client_id,
        // redirect_uri, scope and state, then any new custom keys; a custom key that already
        // exists keeps its position but takes the new value.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("response_type", "code");
        params.put("client_id", this.clientId);
        // Goes through the getter, so a subclass overriding getRedirectUri changes both the
        // authorization URL and the token request.
        params.put("redirect_uri", this.getRedirectUri());
        params.put("scope", this.scope);
        params.put("state", this.state);
        if (custom != null) {
            params.putAll(custom);
        }
        StringBuilder url = new StringBuilder(this.authorizationBaseUrl);
        // Example: base /auth?a=1 starts with '&' and base /auth starts with '?'; after the first
        // appended pair the separator is '&'.
        char separator = this.authorizationBaseUrl.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null or empty values are skipped, so a custom entry mapped to "" removes a
                // default such as state; only values are URL-encoded, and keys are appended as
                // given.
                if (param.getValue() != null && !param.getValue().isEmpty()) {
                    url.append(separator).append(param.getKey()).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Turned into an unchecked exception so the method declares no checked one.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    @Override
    public OAuth2AccessToken getAccessToken(String code) {
        // Null values are passed on too; how a null is written depends on the encoding chosen in
        // sendAccessTokenRequest.
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", this.clientId);
        params.put("client_secret", this.clientSecret);
        params.put("code", code);
        params.put("redirect_uri", this.getRedirectUri());
        params.put("grant_type", this.grantType);
        // No extra headers are sent; the method and the form-or-JSON choice come from
        // accessTokenRequestScheme.
        CloseableHttpResponse response = this.sendAccessTokenRequest(this.accessTokenRequestScheme.getMethod(),
                this.accessTokenEndpoint, null, params, this.accessTokenRequestScheme.isUseFormData());
        // With the default extractor, a non-200 status or a missing access_token raises
        // OAuthException, and the entity is consumed there.
        return this.accessTokenExtractor.extract(response);
    }

    /**
     * Sends the parameters as a query string when the scheme has no body, else as a form or JSON
     * body.
     */
    public CloseableHttpResponse sendAccessTokenRequest(String method, String url, Map<String, String> headers,
                                                        Map<String, Object> params, boolean useFormData) {
        // The charset governs how parameters added with addParameter are encoded.
        RequestBuilder builder = RequestBuilder.create(method).setUri(url).setCharset(StandardCharsets.UTF_8);
        if (headers != null) {
            headers.forEach(builder::addHeader);
        }
        try {
            // When no body is required, the values become request parameters, which RequestBuilder
            // places on the URI for methods such as GET.
            if (!this.accessTokenRequestScheme.isRequiresBody()) {
                params.forEach((name, value) -> builder.addParameter(name, value == null ? null : value.toString()));
            } else if (useFormData) {
                List<NameValuePair> form = new ArrayList<>();
                params.forEach((name, value) -> form.add(new BasicNameValuePair(name, value == null ? null : value.toString())));
                builder.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
            } else {
                // JSON path: the params are serialized as one object; the HashMap gives no fixed
                // key order.
                builder.setEntity(new StringEntity(OBJECT_MAPPER.writeValueAsString(params), ContentType.APPLICATION_JSON));
            }
            // The response comes back unread; getAccessToken relies on its extractor to consume
            // the entity.
            return HTTP_CLIENT.execute(builder.build());
        } catch (IOException e) {
            // Connection and protocol failures become OAuthException, the same type the extractor
            // throws, so callers handle one exception type.
            throw new OAuthException("Access token request failed: " + e.getMessage());
        }
    }

    @Override
    public OauthResource getOauthResource(OAuth2AccessToken accessToken) {
        // Always a GET, and the token is added as-is with no scheme prefix.
        RequestBuilder builder = RequestBuilder.get(this.resourceUrl);
        if (this.profileRequestScheme.isInHeader()) {
            builder.addHeader(this.profileRequestScheme.getParamName(), accessToken.getAccessToken());
        } else {
            builder.addParameter(this.profileRequestScheme.getParamName(), accessToken.getAccessToken());
        }
        try {
            // An IOException from execute becomes OAuthException; parsing the body and judging
            // errors in it are left to the extractor.
            return this.profileExtractor.extract(HTTP_CLIENT.execute(builder.build()));
        } catch (IOException e) {
            throw new OAuthException("Profile request failed: " + e.getMessage());
        }
    }
}
