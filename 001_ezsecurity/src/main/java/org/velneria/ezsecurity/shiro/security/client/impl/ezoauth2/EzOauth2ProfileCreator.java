/*
 * Builds the subject profile for an OAuth2 login. For an unauthenticated subject with credentials,
 * the code is exchanged for an access token through the Oauth2Service, and the user-info resource
 * then fills the profile. An authenticated subject reuses the profile kept in its session.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.Assert;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.service.Oauth2Service;
import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.SubjectUtils;

public class EzOauth2ProfileCreator implements ProfileCreator {
	/**
	 * oauth服务
	 */
	private Oauth2Service oauth2Service;

	public EzOauth2ProfileCreator(Oauth2Service oauth2Service) {
		this.oauth2Service = oauth2Service;
	}

	@Override
	public SubjectProfile create(Credentials credentials) {
		// The service is normally supplied by the constructor and can be replaced through the
		// setter.
		Assert.notNull(this.oauth2Service, "oauth2Service can not be null");
		SubjectProfile subjectProfile = null;
		Subject subject = SecurityUtils.getSubject();
		if (!subject.isAuthenticated()) {
			// Without a credentials value, the method returns null.
			if (credentials != null && credentials.getCredentialsValue() != null) {
				OAuth2AccessToken accessToken;
				try {
					// Any failure of the token exchange is rethrown wrapped in RuntimeException.
					accessToken = this.oauth2Service.getAccessToken(credentials.get());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				subjectProfile = new SubjectProfile();
				// The service must return an EzOauth2Resource, as EzOauth2Service does. Its
				// attributes become the profile attributes and its userId becomes the profile id.
				EzOauth2Resource oauthResource = (EzOauth2Resource) this.oauth2Service.getOauthResource(accessToken);
				subjectProfile.getAttributes().putAll(oauthResource.getAttributes());
				subjectProfile.setId(oauthResource.getUserId());
			}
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
