/*
 * Configures and runs an OAuth2 login client for this framework's own authorization server. init
 * checks the settings, builds an EzOauth2Service from them, and installs that service with an
 * EzOauth2ProfileCreator before the superclass init runs, so every field must be set before init
 * is called. After sign-in, signInAfter stores the profile's user token in a cookie. For normal
 * requests it then defers to the superclass, and for AJAX requests it answers with the profile
 * attributes as JSON.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.velneria.Ret;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.client.impl.oauth2.Oauth2Client;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.utils.Assert;
import org.velneria.luava.servlet.HttpServletUtils;

public class EzAuthOauth2Client extends Oauth2Client {
	/**
	 * 应用appId
	 */
	private String clientId;
	/**
	 * 应用秘钥
	 */
	private String clientSecret;
	/**
	 * 前端地址
	 */
	private String feUrl;
	/**
	 * 后端地址
	 */
	private String beUrl;
	/**
	 * 是否计算重定向url
	 */
	private boolean computeRedirectUrl = true;
	/**
	 * 应用上下文
	 */
	private String ctx = "";

	/**
	 * Sets the client name to the OAuth2 auth type constant; the four arguments are checked later,
	 * in init.
	 */
	public EzAuthOauth2Client(String clientId, String clientSecret, String feUrl, String beUrl) {
		this.setName(AuthConstant.USER_OAUTH2_AUTH_TYPE);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.feUrl = feUrl;
		this.beUrl = beUrl;
	}

	@Override
	public boolean signInAfter(SubjectProfile profile, ServletRequest request, ServletResponse response) {
		Map<String, Object> attributes = profile.getAttributes();
		Object userToken = attributes.get("userToken");
		if (userToken != null) {
			// The cookie is added only when the profile carries a userToken attribute, and its
			// path covers the whole site.
			Cookie cookie = new Cookie(AuthConstant.USER_AUTH_TOKEN_NAME, (String) userToken);
			cookie.setPath("/");
			// userTokenExpiresIn is an absolute time in milliseconds and must be a Long here.
			// Without it, no max age is set. For an expiry 3,600,000 ms from now, maxAge is 3600 s
			// minus 120, so the cookie lapses at 3480 s, two minutes before the token. With under
			// 120 s left the value is negative, which the Servlet API treats as a browser-session
			// cookie.
			Long userTokenExpiresIn = (Long) profile.getAttribute("userTokenExpiresIn");
			if (userTokenExpiresIn != null) {
				long maxAge = userTokenExpiresIn - System.currentTimeMillis();
				cookie.setMaxAge((int) (maxAge / 1000 - 120));
			}
			((HttpServletResponse) response).addCookie(cookie);
		}
		// AJAX requests receive all profile attributes wrapped in Ret.success and passed through
		// the configured response converter.
		if (!HttpServletUtils.isAjax((HttpServletRequest) request)) {
			super.signInAfter(profile, request, response);
		} else {
			HttpServletUtils.responseJson((HttpServletRequest) request, (HttpServletResponse) response,
					EzSecurityContent.getResponseRetConvert().convert(Ret.success(attributes), (HttpServletRequest) request));
		}
		// The superclass result is discarded; false is returned on both paths.
		return false;
	}

	@Override
	public void init() {
		Assert.notEmpty(this.clientId, "clientId can not be null");
		Assert.notEmpty(this.clientSecret, "clientSecret can not be null");
		Assert.notEmpty(this.feUrl, "feUrl can not be null");
		Assert.notEmpty(this.beUrl, "beUrl can not be null");
		// When the redirect URL is computed per request, ctx and redirectApi are required;
		// otherwise a fixed redirectUrl must be set.
		if (this.isComputeRedirectUrl()) {
			Assert.notNull(this.getCtx(), "ctx can not be null");
			Assert.notEmpty(this.getRedirectApi(), "redirectApi can not be null");
		} else {
			Assert.notEmpty(this.getRedirectUrl(), "redirectUrl can not be null");
		}
		// Scope defaults to base when none was configured.
		if (this.getScope() == null) {
			this.setScope("base");
		}
		// A new service is built on each init call and receives copies of these settings.
		EzOauth2Service oauth2Service = new EzOauth2Service(this.clientId, this.clientSecret, this.feUrl, this.beUrl);
		oauth2Service.setRedirectUri(this.getRedirectUrl());
		oauth2Service.setComputeCallbackUrl(this.isComputeRedirectUrl());
		oauth2Service.setCtx(this.getCtx());
		oauth2Service.setRedirectApi(this.getRedirectApi());
		oauth2Service.setScope(this.getScope());
		this.setOauth2Service(oauth2Service);
		this.setProfileCreator(new EzOauth2ProfileCreator(oauth2Service));
		// Runs only after the service and profile creator are installed on this client.
		super.init();
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setFeUrl(String feUrl) {
		this.feUrl = feUrl;
	}

	public void setBeUrl(String beUrl) {
		this.beUrl = beUrl;
	}

	public void setComputeRedirectUrl(boolean computeRedirectUrl) {
		this.computeRedirectUrl = computeRedirectUrl;
	}

	public void setCtx(String ctx) {
		this.ctx = ctx;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getFeUrl() {
		return feUrl;
	}

	public String getBeUrl() {
		return beUrl;
	}

	public boolean isComputeRedirectUrl() {
		return computeRedirectUrl;
	}

	public String getCtx() {
		return ctx;
	}
}
