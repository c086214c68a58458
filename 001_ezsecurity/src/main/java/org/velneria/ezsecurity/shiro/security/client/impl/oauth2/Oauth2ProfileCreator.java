/*
 * Turns an authorization code into a SubjectProfile. For a subject that is not yet authenticated,
 * it exchanges the code for an access token through Oauth2Service, fetches the provider's resource
 * and copies its attributes into a new profile. An authenticated subject gets the profile already
 * stored in its session.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.oauth2;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.Assert;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.profile.OauthResource;
import org.velneria.ezsecurity.oauth2.service.Oauth2Service;
import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.SubjectUtils;

public class Oauth2ProfileCreator implements ProfileCreator {
    private Oauth2Service oauth2Service;

    public Oauth2ProfileCreator(Oauth2Service oauth2Service) {
        this.oauth2Service = oauth2Service;
    }

    @Override
    public SubjectProfile create(Credentials credentials) {
        Assert.notNull(this.oauth2Service, "oauth2Service can not be null");
        SubjectProfile subjectProfile = null;
        Subject subject = SecurityUtils.getSubject();
        if (!subject.isAuthenticated()) {
            // No code means no profile; null is returned instead of an error.
            if (credentials == null || credentials.getCredentialsValue() == null) {
                return null;
            }
            OAuth2AccessToken accessToken;
            try {
                // The value under Credentials.DEFAULT_KEY is the code sent for exchange. Any
                // failure is rethrown unchecked.
                accessToken = this.oauth2Service.getAccessToken(credentials.get());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            subjectProfile = new SubjectProfile();
            OauthResource oauthResource = this.oauth2Service.getOauthResource(accessToken);
            subjectProfile.getAttributes().putAll(oauthResource.getAttributes());
            // The profile id is the provider attribute "id"; all other attributes are copied too.
            subjectProfile.setId((String) oauthResource.getAttributes().get("id"));
        } else {
            subjectProfile = SubjectUtils.getSessionProfile();
        }
        return subjectProfile;
    }


    public Oauth2Service getOauth2Service() {
        return this.oauth2Service;
    }

    public void setOauth2Service(Oauth2Service oauth2Service) {
        this.oauth2Service = oauth2Service;
    }
}
