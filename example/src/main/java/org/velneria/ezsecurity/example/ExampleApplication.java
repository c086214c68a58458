/*
 * Starts the example service and registers its authentication clients through an
 * EzSecurityConfigurationAdvice built from example.* properties. Two JWT clients read roles and
 * permissions from list attributes in the token, one using the signature creator and one the
 * encryption creator, each with its own public key. A generic OAuth2 client and an EzAuth OAuth2
 * client log users in through the configured OAuth2 server, and an EzAuth JWT client reads the
 * user token together with the EzAuth client. Role lookups go through attributeSet, so a profile
 * without list attributes has no roles.
 */
package org.velneria.ezsecurity.example;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.oauth2.service.impl.DefaultOauth2Service;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.EncryptionJwtProfileCreator;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.EzAuthJwtAuthClient;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.EzJwtAuthClient;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.EzJwtProfileCreator;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.SignatureJwtProfileCreator;
import org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2.EzAuthOauth2Client;
import org.velneria.ezsecurity.shiro.security.client.impl.oauth2.Oauth2Client;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.spring.boot.autoconfig.EzSecurityConfigurationAdvice;

/**
 * An application that uses the starter: JWT clients for users and applications, a generic OAuth2
 * client and the EzAuth client, both pointed at the stand-in servers of stubs/oauth2-server.
 */
@SpringBootApplication
public class ExampleApplication {
    /**
     * Auth type names a request can pick with the authType parameter; the tests use the same
     * strings.
     */
    public static final String OAUTH2_AUTH_TYPE = "OAUTH2_USER";
    public static final String EZ_AUTH_JWT_AUTH_TYPE = "EZ_AUTH_JWT_USER";

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public EzSecurityConfigurationAdvice ezSecurityConfigurationAdvice(
            @Value("${example.base-url}") String baseUrl, @Value("${example.stand-in-url}") String standInUrl,
            @Value("${example.client-id}") String clientId, @Value("${example.client-secret}") String clientSecret,
            @Value("${example.user-public-key}") String userPublicKey,
            @Value("${example.application-public-key}") String applicationPublicKey) {
        return new EzSecurityConfigurationAdvice() {
            @Override
            public List<AuthClient> getClients(List<AuthClient> clients) {
                // Clients are appended after whatever the list already holds, and the same list is
                // returned.
                clients.add(new AttributeRolesJwtClient(AuthConstant.USER_AUTH_TYPE, AuthConstant.USER_AUTH_TOKEN_NAME,
                        new SignatureJwtProfileCreator(userPublicKey)));
                clients.add(new AttributeRolesJwtClient(AuthConstant.APPLICATION_AUTH_TYPE,
                        AuthConstant.APPLICATION_AUTH_TOKEN_NAME, new EncryptionJwtProfileCreator(applicationPublicKey)));

                // The service's endpoints are formed by appending paths to standInUrl with no
                // separator, so that property must end with a slash.
                DefaultOauth2Service oauth2Service = new DefaultOauth2Service();
                oauth2Service.setClientId(clientId);
                oauth2Service.setClientSecret(clientSecret);
                oauth2Service.setScope("profile");
                // The redirect URI is baseUrl plus /oauth2/callback, the same path given to the
                // client below, so the server sends the browser back to a path this client
                // handles.
                oauth2Service.setRedirectUri(baseUrl + "/oauth2/callback");
                oauth2Service.setAuthorizationBaseUrl(standInUrl + "oauth2/authorize");
                oauth2Service.setAccessTokenEndpoint(standInUrl + "oauth2/token");
                oauth2Service.setResourceUrl(standInUrl + "oauth2/userinfo");
                Oauth2Client oauth2Client = new Oauth2Client(oauth2Service, "/oauth2/callback", "code");
                oauth2Client.setName(OAUTH2_AUTH_TYPE);
                oauth2Client.setHomePage("/api/me");
                clients.add(oauth2Client);

                // Receives the same client id, secret and server URL as the generic client, the
                // URL passed for both of its URL parameters.
                EzAuthOauth2Client ezAuthOauth2Client = new EzAuthOauth2Client(clientId, clientSecret, standInUrl,
                        standInUrl);
                ezAuthOauth2Client.setRedirectApi("/ezauth/callback");
                ezAuthOauth2Client.setHomePage("/api/me");
                clients.add(ezAuthOauth2Client);
                // Uses the same token name and public key as the user JWT client but is linked to
                // the EzAuth client; only roles are overridden, so permissions keep the base
                // class's lookup.
                clients.add(new EzAuthJwtAuthClient(EZ_AUTH_JWT_AUTH_TYPE, AuthConstant.USER_AUTH_TOKEN_NAME,
                        new SignatureJwtProfileCreator(userPublicKey), ezAuthOauth2Client) {
                    @Override
                    public Set<String> getRoles(SubjectProfile profile) {
                        return attributeSet(profile, "roles");
                    }
                });
                return clients;
            }
        };
    }

    /**
     * A JWT client whose roles and permissions travel in the token, as lists in the profile's attributes.
     */
    static class AttributeRolesJwtClient extends EzJwtAuthClient {
        AttributeRolesJwtClient(String name, String paramName, EzJwtProfileCreator profileCreator) {
            super(name, paramName, profileCreator);
        }

        /**
         * The sign-in endpoint stores roles and permissions as lists, which is the shape
         * attributeSet accepts.
         */
        @Override
        public Set<String> getRoles(SubjectProfile profile) {
            return attributeSet(profile, "roles");
        }

        @Override
        public Set<String> getPermissions(SubjectProfile profile) {
            return attributeSet(profile, "permissions");
        }
    }

    /**
     * Builds a new set by calling toString on each element of a collection attribute; any other
     * value, or a missing attribute, gives an empty set. Example: ["admin","ops"] gives {admin,
     * ops}, while the plain string "admin" gives {}.
     */
    static Set<String> attributeSet(SubjectProfile profile, String key) {
        Set<String> values = new HashSet<>();
        Object attribute = profile.getAttribute(key);
        if (attribute instanceof Collection) {
            ((Collection<?>) attribute).forEach(value -> values.add(value.toString()));
        }
        return values;
    }
}
