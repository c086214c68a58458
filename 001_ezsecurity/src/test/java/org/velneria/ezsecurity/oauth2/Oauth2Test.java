/*
 * Tests the OAuth2 service, response extractors and client against a loopback HTTP server and
 * hand-built responses. The first test runs the authorization-code flow: it builds authorization
 * URLs, trades a code for a token at /token and reads the profile from /me. Each handler answers
 * with an error status unless the request carries exactly the expected values. The remaining tests
 * feed extractors error and success bodies and check that the client reads the code parameter by
 * its configured name.
 */
package org.velneria.ezsecurity.oauth2;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.StreamUtils;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.accesstoken.extractor.impl.DefaultOAuth2AccessTokenExtractor;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.profile.extractor.impl.QQOAuth2ProfileExtractor;
import org.velneria.ezsecurity.oauth2.profile.extractor.impl.WeChatMpOAuth2ProfileExtractor;
import org.velneria.ezsecurity.oauth2.profile.extractor.impl.WeChatOAuth2ProfileExtractor;
import org.velneria.ezsecurity.oauth2.service.impl.DefaultOauth2Service;
import org.velneria.ezsecurity.shiro.security.client.impl.oauth2.Oauth2Client;

class Oauth2Test {

    @Test
    void authorizationCodeFlowAgainstLocalProvider() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, read back through
        // getAddress when building base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", ex -> {
            Map<String, String> form = parse(StreamUtils.copyToString(ex.getRequestBody(), StandardCharsets.UTF_8));
            // Any wrong method or form field gives 400 with the same body, so the token assertions
            // below pass only when the service posts all four fields as expected.
            boolean ok = "POST".equals(ex.getRequestMethod()) && "cid".equals(form.get("client_id"))
                    && "sec".equals(form.get("client_secret")) && "c0de".equals(form.get("code"))
                    && "authorization_code".equals(form.get("grant_type"));
            send(ex, ok ? 200 : 400, "{\"access_token\":\"at1\",\"expires_in\":7200}");
        });
        server.createContext("/me", ex -> {
            String at = parse(ex.getRequestURI().getRawQuery()).get("access_token");
            // The profile comes back with 200 only for the access token issued by /token, which
            // shows the service forwards it as a query parameter.
            send(ex, "at1".equals(at) ? 200 : 401, "{\"id\":\"u9\",\"name\":\"Ann\"}");
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            DefaultOauth2Service s = new DefaultOauth2Service();
            s.setClientId("cid");
            s.setClientSecret("sec");
            s.setScope("read");
            s.setState("st");
            s.setRedirectUri("http://app/cb?x=1");
            s.setAuthorizationBaseUrl(base + "/auth");
            s.setAccessTokenEndpoint(base + "/token");
            s.setResourceUrl(base + "/me");

            assertThat(s.getAuthorizationUrl()).isEqualTo(base + "/auth?response_type=code&client_id=cid"
                    + "&redirect_uri=http%3A%2F%2Fapp%2Fcb%3Fx%3D1&scope=read&state=st");
            // A scope passed in the extra map replaces the configured one, and its space is
            // form-encoded as a plus sign.
            assertThat(s.getAuthorizationUrl(Collections.singletonMap("scope", "a b")))
                    .contains("&scope=a+b&").doesNotContain("scope=read");

            OAuth2AccessToken token = s.getAccessToken("c0de");
            assertThat(token.getAccessToken()).isEqualTo("at1");
            assertThat(token.getExpiresIn()).isEqualTo(7200);
            assertThat(s.getOauthResource(token).getAttributes())
                    .containsEntry("id", "u9").containsEntry("name", "Ann");
        } finally {
            server.stop(0);
        }
    }

    @Test
    void extractorsRejectErrorResponses() {
        DefaultOAuth2AccessTokenExtractor tokens = new DefaultOAuth2AccessTokenExtractor();
        assertThatThrownBy(() -> tokens.extract(response(500, "{\"access_token\":\"a\"}")))
                .isInstanceOf(OAuthException.class).hasMessageContaining("500");
        // A 200 with an empty body is refused too, not only error statuses and bodies with an
        // error field.
        assertThatThrownBy(() -> tokens.extract(response(200, ""))).isInstanceOf(OAuthException.class);
        assertThatThrownBy(() -> tokens.extract(response(200, "{\"error\":\"invalid_grant\"}")))
                .isInstanceOf(OAuthException.class).hasMessageContaining("invalid_grant");
        assertThatThrownBy(() -> new WeChatOAuth2ProfileExtractor().extract(
                response(200, "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}")))
                .isInstanceOf(OAuthException.class).hasMessage("invalid openid");
        assertThatThrownBy(() -> new WeChatMpOAuth2ProfileExtractor().extract(
                response(200, "{\"errcode\":40001,\"errmsg\":\"bad token\"}")))
                .isInstanceOf(OAuthException.class).hasMessage("bad token");
        // The QQ body is wrapped in a callback(...) call, and the extractor must still reach the
        // error_description inside it.
        assertThatThrownBy(() -> new QQOAuth2ProfileExtractor().extract(response(200,
                "callback( {\"error\":100016,\"error_description\":\"token check failed\"} );")))
                .isInstanceOf(OAuthException.class).hasMessage("token check failed");
    }

    @Test
    void weChatResourceKeepsUnnamedFields() {
        // A zero errcode counts as success, and fields with no named property still appear among
        // the attributes.
        assertThat(new WeChatOAuth2ProfileExtractor().extract(response(200,
                "{\"errcode\":0,\"openid\":\"o1\",\"nickname\":\"Bo\"}")).getAttributes())
                .containsEntry("openid", "o1").containsEntry("nickname", "Bo");
    }

    @Test
    void oauth2ClientReadsTheCodeUnderTheNameSetLater() {
        Oauth2Client client = new Oauth2Client();
        // The code parameter name is set after construction; the extractor must read auth_code
        // under that name.
        client.setAuthCodeName("auth_code");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("auth_code", "c1");
        assertThat(client.getCredentialsExtractor().extract(request).get()).isEqualTo("c1");
    }

    private static HttpResponse response(int status, String body) {
        // Builds an HTTP/1.1 response with an empty reason phrase and a UTF-8 body, so extractors
        // can be tested without a network call.
        BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        r.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        return r;
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        // A null query gives an empty map; each pair splits at its first '=', so a=1&b yields a=1
        // and b with an empty value, and x=a%3Db decodes to x=a=b.
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        // The length is the UTF-8 byte count, not the character count, so multi-byte bodies are
        // declared correctly; closing the body stream in try-with-resources ends the exchange.
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
