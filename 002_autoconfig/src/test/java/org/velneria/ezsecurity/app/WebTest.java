/*
 * End-to-end checks, through MockMvc and the TestApp setup, of how the autoconfigured filters
 * answer: where a token may be carried, how missing, expired and tampered tokens fail for ajax and
 * page requests, how role and permission rules apply in the chain and in annotations, and what the
 * login, logout, CORS, heartbeat, redirection and custom filters return. Ajax requests are marked
 * with the X-Requested-With header and get JSON; other requests are redirected.
 */
package org.velneria.ezsecurity.app;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.velneria.ezsecurity.app.TestApp.T;
import static org.velneria.ezsecurity.app.TestApp.token;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class WebTest {
    /**
     * Default unauthenticated answer, as no code or message is overridden in this test.
     */
    static final String UNAUTHENTICATED = "{code:1203,msg:'未认证'}";
    /**
     * Token for u1 with role user and no permissions, valid for a minute; enough for /api/me but
     * not for admin or permission paths.
     */
    final String user = token(60, "u1", "user", "");
    @Autowired
    MockMvc mvc;

    static MockHttpServletRequestBuilder ajax(String path) {
        return get(path).header("X-Requested-With", "XMLHttpRequest");
    }

    /**
     * A null token sends the request with no token at all.
     */
    static MockHttpServletRequestBuilder withToken(MockHttpServletRequestBuilder request, String token) {
        return token == null ? request : request.header(T, token);
    }

    @Test
    void validTokenInHeaderParamOrCookieGivesItsProfile() throws Exception {
        mvc.perform(get("/api/me").header(T, user)).andExpect(content().string("u1"));
        mvc.perform(get("/api/me").param(T, user)).andExpect(content().string("u1"));
        mvc.perform(get("/api/me").cookie(new Cookie(T, user))).andExpect(content().string("u1"));
    }

    @Test
    void missingExpiredOrTamperedTokenIsUnauthenticated() throws Exception {
        String other = token(60, "u2", "", "");
        String tampered = user.substring(0, user.indexOf('.')) + other.substring(other.indexOf('.'));
        // Each bad token is tried twice: an ajax request gets the JSON answer, and a plain request
        // is redirected to the user client's login URL.
        for (String bad : new String[]{null, token(-10, "u1", "", ""), tampered}) {
            mvc.perform(withToken(ajax("/api/me"), bad)).andExpect(content().json(UNAUTHENTICATED));
            mvc.perform(withToken(get("/api/me"), bad)).andExpect(redirectedUrl("/sign-in"));
        }
        // EZ_JWT_APP has no loginUrl
        mvc.perform(get("/api/me").param("authType", "EZ_JWT_APP")).andExpect(content().json(UNAUTHENTICATED));
    }

    @Test
    void rolesAndPermissionsInChainAndAnnotations() throws Exception {
        String admin = token(60, "u2", "admin", "user:write");
        // Every path refuses the user token with the unauthorized answer and serves a token with
        // role admin and permission user:write, for chain rules and annotations alike.
        for (String path : new String[]{"/api/admin/x", "/api/perm/x", "/api/ann/role", "/api/ann/perm"}) {
            mvc.perform(get(path).header(T, user)).andExpect(content().json("{code:1403,msg:'未授权'}"));
            mvc.perform(get(path).header(T, admin)).andExpect(content().string("u2"));
        }
    }

    @Test
    void loginAndLogoutFilters() throws Exception {
        // Login answers ajax with the login URL in data and redirects page requests to it; logout
        // answers ajax with success and redirects pages to the root.
        mvc.perform(ajax("/login")).andExpect(content().json("{code:0,data:'/sign-in'}"));
        mvc.perform(get("/login")).andExpect(redirectedUrl("/sign-in"));
        mvc.perform(ajax("/logout").header(T, user)).andExpect(content().json("{code:0}"));
        mvc.perform(get("/logout").header(T, user)).andExpect(redirectedUrl("/"));
    }

    @Test
    void corsHeartbeatAndRedirectionFilters() throws Exception {
        String origin = "http://a.test";
        // The request's origin is echoed back with credentials allowed, alongside the normal
        // response body.
        mvc.perform(get("/api/me").header(T, user).header("Origin", origin)).andExpect(content().string("u1"))
                .andExpect(header().string("Access-Control-Allow-Origin", origin))
                .andExpect(header().string("Access-Control-Allow-Credentials", "true"));
        // answered by cors before authc sees the missing token
        mvc.perform(options("/api/me").header("Origin", origin).header("Access-Control-Request-Method", "GET"))
                .andExpect(status().isOk()).andExpect(content().string(""))
                .andExpect(header().string("Access-Control-Allow-Origin", origin));
        // Heartbeat answers success without any token, and /old is redirected to /new by the
        // redirection filter.
        mvc.perform(get("/heartbeat")).andExpect(content().json("{code:0}"));
        mvc.perform(get("/old")).andExpect(redirectedUrl("/new"));
    }

    @Test
    void adviceFilterAndConverterAndPropertiesCustomizer() throws Exception {
        // "/custom=mine" is added by the customizer, "mine" comes from the advice
        mvc.perform(get("/custom")).andExpect(content().string("mine"));
        // The wrap parameter makes TestApp's converter nest the heartbeat's Ret under "wrapped".
        mvc.perform(get("/heartbeat").param("wrap", "1")).andExpect(content().json("{wrapped:{code:0}}"));
    }
}
