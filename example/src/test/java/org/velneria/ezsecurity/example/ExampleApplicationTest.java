package org.velneria.ezsecurity.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.velneria.stubs.oauth2.OAuth2StandInServer;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class ExampleApplicationTest {
    private static HttpServer standIn;
    private static int port;
    @Autowired
    private TestRestTemplate rest;

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS choose a free port, which is read and released so the application can
        // bind it; the browser tests need the real port in their URLs.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.load(ExampleApplicationTest.class.getResourceAsStream("/application.properties"));
        // Started with the same client id, secret and user private key the application is
        // configured with, read from the application's own properties file.
        standIn = OAuth2StandInServer.start(0, properties.getProperty("example.client-id"),
                properties.getProperty("example.client-secret"), properties.getProperty("example.user-private-key"));
        registry.add("server.port", () -> port);
        // The trailing slash is needed because ExampleApplication appends endpoint paths such as
        // oauth2/token directly.
        registry.add("example.stand-in-url", () -> "http://127.0.0.1:" + standIn.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stop() {
        standIn.stop(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void signsInAndCallsGuardedEndpoints() {
        // alice gets role admin and no permissions; only the user token from the response is used.
        Map<String, Object> signIn = this.rest.postForObject("/sign-in?user=alice&roles=admin", null, Map.class);
        String userToken = ((Map<String, String>) signIn.get("data")).get("userToken");

        assertThat(get("/api/admin/stats", "x-auth-token", userToken)).containsEntry("data", "admin stats");
        assertThat(get("/api/me", "x-auth-token", userToken).get("data").toString()).contains("id=alice");
        // An admin may read stats but is refused reports with 1403, and an ajax request without a
        // token gets 1203.
        assertThat(get("/api/reports", "x-auth-token", userToken)).containsEntry("code", 1403);
        assertThat(get("/api/me", "X-Requested-With", "XMLHttpRequest")).containsEntry("code", 1203);
    }

    @Test
    void signsInThroughTheGenericAndTheEzAuthOAuth2Logins() throws IOException {
        // Each auth type gets a fresh browser with its own cookies, so the second login cannot
        // reuse the first one's session.
        for (String authType : new String[]{"OAUTH2_USER", "EZ_AUTH_JWT_USER"}) {
            // LaxRedirectStrategy follows every redirect of the login round trip, and the standard
            // cookie spec keeps the cookies set along the way.
            try (CloseableHttpClient browser = HttpClients.custom().setRedirectStrategy(new LaxRedirectStrategy())
                    .setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build()).build()) {
                String me = "http://localhost:" + port + "/api/me?authType=" + authType + "&x=1";
                HttpClientContext context = HttpClientContext.create();
                assertThat(EntityUtils.toString(browser.execute(new HttpGet(me), context).getEntity()))
                        .contains("\"id\":\"alice\"", "\"authType\":\"" + authType + "\"");
                // After login the browser ends on the exact URL it first asked for, query
                // included.
                assertThat(context.getRedirectLocations()).last().hasToString(me);
                // The second request runs without the context but on the same client, whose cookie
                // store still holds the login, so the profile is returned without a new round
                // trip.
                assertThat(EntityUtils.toString(browser.execute(new HttpGet(me)).getEntity())).contains("\"id\":\"alice\"");
            }
        }
    }

    @Test
    void refusesACallbackWhoseStateThisBrowserWasNotGiven() throws IOException {
        String standInUrl = "http://127.0.0.1:" + standIn.getAddress().getPort();
        String callback = "http://localhost:" + port + "/ezauth/callback";
        try (CloseableHttpClient browser = HttpClients.custom().disableRedirectHandling().build()) {
            // Two states this browser was never handed, one bare and one with a suffix; the
            // callback must set no x-auth-token cookie for either.
            for (String state : new String[]{"EZ_OAUTH2_USER", "EZ_OAUTH2_USER.guessed"}) {
                // The OAuth2 server answers at once with a redirect to the callback carrying a
                // code; with redirect handling disabled, the Location header is read and followed
                // by hand.
                String withCode = browser.execute(new HttpGet(standInUrl + "/app/oauth2/authorize?response_type=code"
                        + "&client_id=example-app&user=mallory&redirect_uri=" + callback + "&state=" + state))
                        .getFirstHeader("Location").getValue();
                HttpResponse response = browser.execute(new HttpGet(withCode));
                EntityUtils.consume(response.getEntity());
                assertThat(response.getHeaders("Set-Cookie")).noneMatch(c -> c.getValue().startsWith("x-auth-token="));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> get(String path, String header, String value) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(header, value);
        return this.rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
    }
}
