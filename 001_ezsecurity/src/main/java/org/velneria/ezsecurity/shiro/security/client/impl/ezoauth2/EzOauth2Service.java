/*
 * Points the generic OAuth2 service at this framework's server. Authorization uses the front-end
 * URL, while token exchange and user info use the back-end URL, and both replies are Ret-enveloped
 * JSON parsed by the Ez extractors. getAccessToken posts the code with camel-case parameter names,
 * and getRedirectUri can rebuild the callback URL from the current request's origin.
 */
package org.velneria.ezsecurity.shiro.security.client.impl.ezoauth2;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.oauth2.accesstoken.AccessTokenRequestScheme;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;
import org.velneria.ezsecurity.oauth2.profile.ProfileRequestScheme;
import org.velneria.ezsecurity.oauth2.service.impl.DefaultOauth2Service;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.luava.servlet.HttpServletUtils;

public class EzOauth2Service extends DefaultOauth2Service {
	/**
	 * 系统前端页面地址
	 */
	private String feUrl;
	/**
	 * 系统后端地址
	 */
	private String beUrl;
	/**
	 * 是否计算回调地址
	 */
	private boolean computeCallbackUrl = false;
	/**
	 * 应用上下文
	 */
	private String ctx = "";
	/**
	 * 回调接口路径
	 */
	private String redirectApi = "/callback";


	/**
	 * feUrl and beUrl must be non-null for the endsWith checks; EzAuthOauth2Client.init asserts
	 * this before calling. Scope starts as base and state is the OAuth2 auth type constant.
	 */
	public EzOauth2Service(String clientId, String clientSecret, String feUrl, String beUrl) {
		this.setClientId(clientId);
		this.setClientSecret(clientSecret);
		this.setScope("base");
		this.setState(AuthConstant.USER_OAUTH2_AUTH_TYPE);
		this.feUrl = feUrl;
		this.beUrl = beUrl;
		// The slash check joins paths with exactly one slash: a base of X or X/ both give
		// X/app/oauth2/authorize, never X//app.
		if (this.feUrl.endsWith("/")) {
			this.setAuthorizationBaseUrl(feUrl + "app/oauth2/authorize");
		} else {
			this.setAuthorizationBaseUrl(feUrl + "/app/oauth2/authorize");
		}
		if (this.beUrl.endsWith("/")) {
			this.setAccessTokenEndpoint(beUrl + "api/oauth2/grantCodeDisplaceToken");
			this.setResourceUrl(beUrl + "api/oauth2/getUserInfo");
		} else {
			this.setAccessTokenEndpoint(beUrl + "/api/oauth2/grantCodeDisplaceToken");
			this.setResourceUrl(beUrl + "/api/oauth2/getUserInfo");
		}
		this.setAccessTokenRequestScheme(new AccessTokenRequestScheme("POST", true, true));
		this.setProfileRequestScheme(new ProfileRequestScheme("Authorization", true));
		// Both extractors expect the server's Ret envelope, where code 0 means success.
		this.setAccessTokenExtractor(new EzOAuth2AccessTokenExtractor());
		this.setProfileExtractor(new EzOAuth2ProfileExtractor());
	}

	@Override
	public OAuth2AccessToken getAccessToken(String code) {
		// A null or empty code throws IllegalArgumentException before any request is sent.
		if (code != null && !code.isEmpty()) {
			Map<String, Object> params = new HashMap<>();
			params.put("clientId", this.getClientId());
			params.put("clientSecret", this.getClientSecret());
			params.put("code", code);
			// With computed callbacks, this value depends on the request being served, so it
			// matches the URL the browser was sent back to.
			params.put("redirectUri", this.getRedirectUri());
			params.put("grantType", this.getGrantType());
			params.put("scope", this.getScope());
			// No extra headers are passed; the HTTP method and the form-data choice come from the
			// token request scheme.
			CloseableHttpResponse response = this.sendAccessTokenRequest(
					this.getAccessTokenRequestScheme().getMethod(),
					this.getAccessTokenEndpoint(), null,
					params, this.getAccessTokenRequestScheme().isUseFormData());
			return this.getAccessTokenExtractor().extract(response);
		} else {
			throw new IllegalArgumentException("code can not be null");
		}
	}

	@Override
	public EzOauth2Resource getOauthResource(OAuth2AccessToken accessToken) {
		// Narrows the superclass result, which EzOAuth2ProfileExtractor produces.
		return (EzOauth2Resource) super.getOauthResource(accessToken);
	}


	@Override
	public String getRedirectUri() {
		HttpServletRequest request = EzSecurityContent.getRequest();
		// The URL is computed only when enabled and a request is bound; otherwise the configured
		// redirect URI is used.
		if (this.isComputeCallbackUrl() && request != null) {
			/*计算获取redirectUrl*/
			String useCtx = this.getCtx();
			// ctx must not be null. It is normalised to have no trailing slash, and redirectApi to
			// have a leading one. For ctx /app/ and redirectApi callback, the result is the origin
			// plus /app/callback; ctx / gives the origin plus /callback.
			if (useCtx.equals("/")) {
				useCtx = "";
			}
			if (useCtx.endsWith("/")) {
				useCtx = useCtx.substring(0, useCtx.length() - 1);
			}
			String userRedirectApi = this.getRedirectApi();
			if (!userRedirectApi.startsWith("/")) {
				userRedirectApi = "/" + userRedirectApi;
			}
			return HttpServletUtils.getOrigin(request) + useCtx + userRedirectApi;
		} else {
			return super.getRedirectUri();
		}
	}

	public String getFeUrl() {
		return this.feUrl;
	}

	public String getBeUrl() {
		return this.beUrl;
	}

	public boolean isComputeCallbackUrl() {
		return this.computeCallbackUrl;
	}

	public String getCtx() {
		return this.ctx;
	}

	public String getRedirectApi() {
		return this.redirectApi;
	}

	public void setFeUrl(String feUrl) {
		this.feUrl = feUrl;
	}

	public void setBeUrl(String beUrl) {
		this.beUrl = beUrl;
	}

	public void setComputeCallbackUrl(boolean computeCallbackUrl) {
		this.computeCallbackUrl = computeCallbackUrl;
	}

	public void setCtx(String ctx) {
		this.ctx = ctx;
	}

	public void setRedirectApi(String redirectApi) {
		this.redirectApi = redirectApi;
	}
}
