/*
 * Spring Boot application that the autoconfig tests start. It generates one Ed25519 key pair per
 * JVM, signs test tokens with the private key, and registers, through an
 * EzSecurityConfigurationAdvice, two JWT clients that verify with the public key. The user client
 * reads roles and permissions from comma-separated profile attributes, so a test grants a subject
 * its rights just through the strings it passes to token. The advice also adds a named filter, the
 * unauthenticated message and a response converter, while a properties customizer maps a path to
 * that filter; Api exposes the endpoints the tests call.
 */
package org.velneria.ezsecurity.app;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.velneria.Ret;
import org.velneria.ezsecurity.ResponseRetConvert;
import org.velneria.ezsecurity.StringKeyPair;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.EzJwtAuthClient;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.SignatureJwtProfileCreator;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.SignatureJwtTokenGenerator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.Ed25519Utils;
import org.velneria.ezsecurity.shiro.utils.SubjectUtils;
import org.velneria.ezsecurity.spring.boot.autoconfig.EzSecurityConfigurationAdvice;
import org.velneria.ezsecurity.spring.boot.autoconfig.EzSecurityPropertiesCustomizer;

@SpringBootApplication
public class TestApp {
    /**
     * Name under which the user client looks for its token; the tests send it as a header, a
     * parameter or a cookie.
     */
    static final String T = "x-auth-token";
    /**
     * Generated once when the class loads, so tokens signed here verify only within the same JVM
     * run.
     */
    static final StringKeyPair KEYS = Ed25519Utils.genStringKeyPair();

    /**
     * A negative seconds value yields a token that has already expired; WebTest passes -10 for
     * that case.
     */
    static String token(long seconds, String id, String roles, String perms) {
        SubjectProfile p = new SubjectProfile();
        p.setId(id);
        p.getAttributes().put("roles", roles);
        p.getAttributes().put("perms", perms);
        return new SignatureJwtTokenGenerator(KEYS.getPrivateKey()).generate(seconds, p);
    }

    /**
     * An empty attribute gives a set holding one empty string, not an empty set, since
     * "".split(",") returns [""]; a missing attribute becomes the string "null".
     */
    static Set<String> split(SubjectProfile p, String key) {
        return new HashSet<>(Arrays.asList(String.valueOf(p.getAttribute(key)).split(",")));
    }

    @Bean
    EzSecurityConfigurationAdvice advice(@Value("${test.unauthenticated-msg:未认证}") String msg) {
        return new EzSecurityConfigurationAdvice() {
            @Override
            public List<AuthClient> getClients(List<AuthClient> clients) {
                SignatureJwtProfileCreator creator = new SignatureJwtProfileCreator(KEYS.getPublicKey());
                // EZ_JWT_USER is the auth type that appears in the authorization cache key
                // RedisTest looks for.
                EzJwtAuthClient user = new EzJwtAuthClient("EZ_JWT_USER", T, creator) {
                    @Override
                    public Set<String> getRoles(SubjectProfile p) {
                        return split(p, "roles");
                    }

                    @Override
                    public Set<String> getPermissions(SubjectProfile p) {
                        return split(p, "perms");
                    }
                };
                // Only this client has a login URL, so unauthenticated non-ajax requests handled
                // by it redirect to /sign-in, while the app client answers with JSON.
                user.setLoginUrl("/sign-in");
                clients.add(user);
                // Shares the key with the user client but reads x-app-token and keeps the default
                // role and permission lookups.
                clients.add(new EzJwtAuthClient("EZ_JWT_APP", "x-app-token", creator));
                return clients;
            }

            @Override
            public Map<String, Filter> getFilters() {
                // The lambda writes its body and never calls the chain, so a path mapped to "mine"
                // answers only with that text.
                return Collections.singletonMap("mine", (req, res, chain) -> res.getWriter().write("mine"));
            }

            @Override
            public String getUnAuthenticatedMsg() {
                return msg;
            }

            @Override
            public ResponseRetConvert getResponseRetConvert() {
                return new ResponseRetConvert() {
                    @Override
                    public Object convert(Ret<?> ret, HttpServletRequest req) {
                        // A request with a wrap parameter gets its Ret nested under "wrapped";
                        // without one the Ret is returned unchanged.
                        return req.getParameter("wrap") == null ? ret : Collections.singletonMap("wrapped", ret);
                    }
                };
            }
        };
    }

    @Bean
    EzSecurityPropertiesCustomizer customizer() {
        // Binds /custom to the advice's "mine" filter, so the two extension points are used
        // together.
        return p -> p.getFilterChainDefinitions().put("/custom", "mine");
    }

    @RestController
    static class Api {
        /**
         * One handler serves three paths, so any difference in who may reach them comes from the
         * filter chain, not the handler; role and perm test the same rules through Shiro
         * annotations.
         */
        @GetMapping({"/api/me", "/api/admin/x", "/api/perm/x"})
        String me() {
            return SubjectUtils.getSessionProfileWithAuth().getId();
        }

        @RequiresRoles("admin")
        @GetMapping("/api/ann/role")
        String role() {
            return me();
        }

        @RequiresPermissions("user:write")
        @GetMapping("/api/ann/perm")
        String perm() {
            return me();
        }

        @GetMapping("/api/session")
        Object session() {
            // Returns the Shiro session id, creating a session if the subject has none;
            // SessionTest and RedisTest compare this value.
            return SecurityUtils.getSubject().getSession().getId();
        }
    }
}
