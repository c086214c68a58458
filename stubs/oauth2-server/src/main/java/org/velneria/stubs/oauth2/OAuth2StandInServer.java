/*
 * Stand-in for the outside OAuth2 provider and the EzAuth server, for local tries and tests only.
 * No sign-in page: the user is authorize's "user" parameter (default alice). Codes and tokens
 * are random, a code is good once; tokens live as long as the server.
 * A) generic provider (DefaultOauth2Service): /oauth2/authorize, /oauth2/token, /oauth2/userinfo.
 * B) EzAuth (EzOauth2Service, feUrl = beUrl = http://127.0.0.1:PORT/): /app/oauth2/authorize,
 *    /api/oauth2/grantCodeDisplaceToken, /api/oauth2/getUserInfo.
 * Arguments: PORT [CLIENT_ID [CLIENT_SECRET [PRIVATE_KEY]]], defaulting to stub-client, stub-secret
 * and a fresh key pair (public key printed). PRIVATE_KEY (Ed25519, Base64 PKCS#8 as
 * Ed25519Utils.genStringKeyPair() makes) signs B's userToken.
 */
package org.velneria.stubs.oauth2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.velneria.ezsecurity.StringKeyPair;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.SignatureJwtTokenGenerator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.Ed25519Utils;

public class OAuth2StandInServer {
    private static final int EXPIRES_IN = 3600;
    private static final ObjectMapper JSON = new ObjectMapper();
    private String clientId, clientSecret, privateKey;
    // user by one-time code and user by access token, for A and for B
    private final Map<String, String> codesA = new ConcurrentHashMap<>(), tokensA = new ConcurrentHashMap<>();
    private final Map<String, String> codesB = new ConcurrentHashMap<>(), tokensB = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        StringKeyPair keys = args.length > 3 ? new StringKeyPair(args[3], null) : Ed25519Utils.genStringKeyPair();
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stub-client",
                args.length > 2 ? args[2] : "stub-secret", keys.getPrivateKey());
        System.out.println("Stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/"
                + (args.length > 3 ? "" : ", public key: " + keys.getPublicKey()));
    }

    /** Starts on 127.0.0.1:port (0: any free port); stop it with stop(0). */
    public static HttpServer start(int port, String clientId, String clientSecret, String privateKey)
            throws IOException {
        OAuth2StandInServer stub = new OAuth2StandInServer();
        stub.clientId = clientId;
        stub.clientSecret = clientSecret;
        stub.privateKey = privateKey;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            switch (route) {
                case "GET /oauth2/authorize": authorize(ex, p, codesA); break;
                case "GET /app/oauth2/authorize": authorize(ex, p, codesB); break;
                case "POST /oauth2/token": token(ex, p, false); break;
                case "POST /api/oauth2/grantCodeDisplaceToken": token(ex, p, true); break;
                case "GET /oauth2/userinfo": userinfo(ex, p, false); break;
                case "GET /api/oauth2/getUserInfo": userinfo(ex, p, true); break;
                default: send(ex, 404, map("error", "not_found: " + route));
            }
        } catch (RuntimeException e) {
            send(ex, 500, map("error", e.toString()));
        } finally {
            ex.close();
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> p, Map<String, String> codes) throws IOException {
        String redirect = p.get("redirect_uri"), state = p.get("state"), code = random();
        // Errors here get a 400 JSON answer. RFC 6749 instead sends them back to a valid
        // redirect_uri as error and state query parameters. The redirect_uri is also used as
        // given, not checked against a registered one.
        if (!"code".equals(p.get("response_type")) || !clientId.equals(p.get("client_id")) || redirect == null) {
            send(ex, 400, map("error", "invalid_request"));
            return;
        }
        codes.put(code, p.getOrDefault("user", "alice"));
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code="
                + code + (state == null ? "" : "&state=" + URLEncoder.encode(state, "UTF-8")));
        ex.sendResponseHeaders(302, -1);
    }

    /** A: snake_case, HTTP errors; B (ez): camelCase, Ret answers. */
    private void token(HttpExchange ex, Map<String, String> p, boolean ez) throws IOException {
        // Client credentials are read only from the parameters. The HTTP Basic Authorization
        // header, which RFC 6749 requires servers to support, is ignored here. The redirect_uri
        // sent with the code is also not compared with the one given to authorize.
        String error = null, user = null, code = p.get("code");
        if (!"authorization_code".equals(p.get(ez ? "grantType" : "grant_type"))) {
            error = "unsupported_grant_type";
        } else if (!clientId.equals(p.get(ez ? "clientId" : "client_id"))
                || !clientSecret.equals(p.get(ez ? "clientSecret" : "client_secret"))) {
            error = "invalid_client";
        } else if (code == null || (user = (ez ? codesB : codesA).remove(code)) == null) {
            error = "invalid_grant";
        }
        if (error != null) {
            fail(ex, ez, 400, error);
            return;
        }
        String token = random();
        (ez ? tokensB : tokensA).put(token, user);
        send(ex, 200, ez ? ret(0, "success", map("accessToken", token, "tokenType", "bearer", "expiresIn", EXPIRES_IN))
                : map("access_token", token, "token_type", "bearer", "expires_in", EXPIRES_IN));
    }

    private void userinfo(HttpExchange ex, Map<String, String> p, boolean ez) throws IOException {
        String token = !ez && p.containsKey("access_token") ? p.get("access_token") : bearer(ex);
        String user = token == null ? null : (ez ? tokensB : tokensA).get(token);
        if (user == null) {
            fail(ex, ez, 401, "invalid_token");
        } else if (!ez) {
            send(ex, 200, map("id", user, "name", user));
        } else {
            SubjectProfile profile = new SubjectProfile();
            profile.setId(user);
            profile.setAuthType("EZ_JWT_USER");
            profile.getAttributes().put("roles", Collections.singletonList("user"));
            profile.getAttributes().put("permissions", Collections.emptyList());
            String userToken = new SignatureJwtTokenGenerator(privateKey).generate(EXPIRES_IN, profile);
            send(ex, 200, ret(0, "success", map("userId", user, "userToken", userToken,
                    "userTokenExpiresIn", System.currentTimeMillis() + EXPIRES_IN * 1000L)));
        }
    }

    private static void fail(HttpExchange ex, boolean ez, int status, String error) throws IOException {
        send(ex, ez ? 200 : status, ez ? ret(4001, error, null) : map("error", error));
    }

    /** EzAuth's Ret envelope. */
    private static Map<String, Object> ret(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7) : h;
    }

    /** Query and form body parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String s : new String[] {ex.getRequestURI().getRawQuery(), body.hasNext() ? body.next() : null}) {
            for (String pair : s == null ? new String[0] : s.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
