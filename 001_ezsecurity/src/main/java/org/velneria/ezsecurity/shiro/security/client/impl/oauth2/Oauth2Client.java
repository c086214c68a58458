/*
 * Drives an OAuth2 authorization-code login for one client. getAuthUrl and getLoginUrl build the
 * provider's authorization URL, and each tags it with a fresh state from bindState that is also
 * written to a cookie. On the callback, isSupportByName routes the request here by that state's
 * prefix, and getSubjectProfile refuses a code whose state differs from the cookie. The base class
 * then builds the profile, by default through Oauth2ProfileCreator, and signInAfter sends the
 * browser to the page carried in the callback or to the home page. oauth2Service must be set
 * before init().
 */
package org.velneria.ezsecurity.shiro.security.client.impl.oauth2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.Assert;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.oauth2.exception.OAuthException;
import org.velneria.ezsecurity.oauth2.service.Oauth2Service;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.client.impl.BaseClient;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.impl.ParamCredentialsExtractor;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.ServletUtils;
import org.velneria.luava.servlet.HttpServletUtils;

public class Oauth2Client extends BaseClient {
    private static final String DEFAULT_AUTH_CODE_NAME = "code";
    private static final String DEFAULT_REDIRECT_API = "/callback";
    private static final String STATE_COOKIE_NAME = "oauth2-state";
    private Oauth2Service oauth2Service;
    /**
     * oauth重定向api
     */
    private String redirectApi;
    private String redirectUrl;
    /**
     * 授权码参数名
     */
    private String authCodeName;
    /**
     * 存放会话id的cookie名称
     */
    public String sessionIdName = AuthConstant.SESSION_ID_COOKIE_NAME;
    /**
     * 授权范围
     */
    private String scope;

    public Oauth2Client() {
        // This constructor leaves oauth2Service null, so setOauth2Service must be called before
        // init(), whose assertion would otherwise fail.
        this(null, DEFAULT_REDIRECT_API, DEFAULT_AUTH_CODE_NAME);
    }

    public Oauth2Client(Oauth2Service oauth2Service, String redirectApi, String authCodeName) {
        // The extractor reads the code from the request parameter named authCodeName;
        // setAuthCodeName replaces it so the two stay in step.
        this.setCredentialsExtractor(new ParamCredentialsExtractor(authCodeName));
        // Lazy auth lets CustomFormAuthenticationFilter accept an authenticated subject without
        // also requiring a SubjectProfile in the session.
        this.setLazyAuth(true);
        this.oauth2Service = oauth2Service;
        this.redirectApi = redirectApi;
        this.authCodeName = authCodeName;
    }

    /**
     * 覆盖此方法,将当前请求地址作为requestUrl参数加入回调地址
     */
    @Override
    public String getAuthUrl(ServletRequest request) {
        // The callback gets the path plus query as requestUrl. For example, redirect URI
        // "/callback" and request "/orders?id=5" give "/callback?requestUrl=%2Forders%3Fid%3D5",
        // encoded so that the query's own parameters stay in requestUrl.
        String requestUrl = ((HttpServletRequest) request).getRequestURI();
        String queryString = ((HttpServletRequest) request).getQueryString();
        if (queryString != null && !queryString.isEmpty()) {
            requestUrl += ("?" + queryString);
        }
        try {
            requestUrl = URLEncoder.encode(requestUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // requestUrl=登录成功后返回的url
        String callback = this.oauth2Service.getRedirectUri();
        // A redirect URI that already has a query gets the REQUEST_URL_PARAM name joined with "&".
        // For example, "/cb?x=1" becomes "/cb?x=1&" followed by that name and "=".
        if (callback.contains("?")) {
            // 如果重定向地址已经有传参,则增加参数
            callback += "&" + AuthConstant.REQUEST_URL_PARAM + "=" + requestUrl;
        } else {
            callback += "?" + AuthConstant.REQUEST_URL_PARAM + "=" + requestUrl;
        }
        Map<String, String> customParam = new HashMap<>();
        customParam.put("redirect_uri", callback);
        // Each call binds a new state and overwrites the cookie of the same name and path, so only
        // the most recently issued login URL can complete.
        customParam.put("state", this.bindState());
        return this.oauth2Service.getAuthorizationUrl(customParam);
    }

    @Override
    public void init() {
        Assert.notNull(this.oauth2Service, "oauth2Service can not be null");
        // A profile creator that was set beforehand is kept; only a missing one is replaced with
        // the OAuth2 default.
        if (this.getProfileCreator() == null) {
            this.setProfileCreator(new Oauth2ProfileCreator(this.oauth2Service));
        }
        super.init();
    }

    /**
     * 覆盖此方法,支持通过state参数匹配名称
     */
    @Override
    public boolean isSupportByName(ServletRequest request) {
        boolean ret = super.isSupportByName(request);
        if (!ret) {
            String state = request.getParameter("state");
            // This also matches when the provider echoes back a "state" that this client made,
            // which starts with its name.
            ret = state != null && state.startsWith(this.getName() + ".");
        }
        return ret;
    }


    /**
     * 当前处理方式不支持根据token方式验证,此方法默认为false
     */
    @Override
    public boolean isSupportByToken(ServletRequest request) {
        return false;
    }

    @Override
    public void onOtherUnAuthorized(ServletRequest request, ServletResponse response) {
        String loginUrl = this.getAuthUrl(request);
        // When the authorization URL is null or empty, nothing is written to the response.
        if (loginUrl != null && !loginUrl.isEmpty()) {
            ServletUtils.redirect(loginUrl, (HttpServletRequest) request, (HttpServletResponse) response);
        }
    }

    @Override
    public String getSessionIdKey(ServletRequest request) {
        return HttpServletUtils.getCookieValue((HttpServletRequest) request, this.sessionIdName);
    }

    @Override
    public String getLoginUrl() {
        // Unlike getAuthUrl, this URL carries no redirect_uri override and no requestUrl, so after
        // sign-in signInAfter falls back to the home page.
        return this.getOauth2Service().getAuthorizationUrl(Collections.singletonMap("state", this.bindState()));
    }

    /**
     * A random state after this client's name, kept in a cookie of the browser that starts the login.
     */
    private String bindState() {
        // The state is the client name, a dot, and 32 hex digits from a UUID with its hyphens
        // removed, the form that isSupportByName matches.
        String state = this.getName() + "." + UUID.randomUUID().toString().replace("-", "");
        Cookie cookie = new Cookie(STATE_COOKIE_NAME, state);
        // Path "/" makes the browser send the cookie on the callback path, whatever path the login
        // started from.
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        // With no response bound to the current context, no cookie is set, yet the state is still
        // returned.
        if (EzSecurityContent.getResponse() != null) {
            EzSecurityContent.getResponse().addCookie(cookie);
        }
        return state;
    }

    /**
     * An authorization code counts only with the state that this browser's cookie holds, so a
     * code from somebody else's login (login CSRF) is refused.
     */
    @Override
    public SubjectProfile getSubjectProfile(ServletRequest request) {
        String state = request.getParameter("state");
        // The check runs only when the extractor yields credentials. A request without them goes
        // straight to the base class, while a code with a missing or different state raises
        // OAuthException.
        if (this.getCredentialsExtractor().extract(request) != null && (state == null
                || !state.equals(HttpServletUtils.getCookieValue((HttpServletRequest) request, STATE_COOKIE_NAME)))) {
            throw new OAuthException("The state does not match the one this browser was given");
        }
        return super.getSubjectProfile(request);
    }

    @Override
    public boolean signInAfter(SubjectProfile profile, ServletRequest request, ServletResponse response) {
        HttpServletRequest servletRequest = (HttpServletRequest) request;
        String requestUrl = servletRequest.getParameter(AuthConstant.REQUEST_URL_PARAM);
        // getParameter decodes the value once, so "%2Forders%3Fid%3D5" arrives as "/orders?id=5".
        // Only a local path is followed, and anything else falls back to the home page.
        if (requestUrl == null || requestUrl.isEmpty() || !isLocalPath(requestUrl)) {
            requestUrl = this.getHomePage();
        }
        if (requestUrl != null && !requestUrl.isEmpty()) {
            ServletUtils.redirect(requestUrl, servletRequest, (HttpServletResponse) response);
        }
        // Returns false in every case, after any redirect has been written.
        return false;
    }

    private static boolean isLocalPath(String url) {
        if (!url.startsWith("/") || url.startsWith("//") || url.startsWith("/\\")) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            if (Character.isISOControl(url.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAccessAllowed(Subject subject) {
        HttpServletRequest request = EzSecurityContent.getRequest();
        // The match is on the exact request URI. On the callback URI access is always denied, so
        // each callback goes through the unauthorized path and a fresh sign-in.
        if (request.getRequestURI().equals(this.redirectApi)) {
            if (subject.isAuthenticated()) {
                //在登录跳转的接口,如果已登录则退出登录,再重新登录
                subject.logout();
            }
            return false;
        }
        return super.isAccessAllowed(subject);
    }

    @Override
    public boolean enableCookieSessionId() {
        return true;
    }

    public Oauth2Service getOauth2Service() {
        return this.oauth2Service;
    }

    public String getRedirectApi() {
        return this.redirectApi;
    }

    public String getRedirectUrl() {
        return this.redirectUrl;
    }

    public String getAuthCodeName() {
        return this.authCodeName;
    }

    public String getSessionIdName() {
        return this.sessionIdName;
    }

    public String getScope() {
        return this.scope;
    }

    public void setOauth2Service(Oauth2Service oauth2Service) {
        this.oauth2Service = oauth2Service;
    }

    public void setRedirectApi(String redirectApi) {
        this.redirectApi = redirectApi;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setAuthCodeName(String authCodeName) {
        this.authCodeName = authCodeName;
        this.setCredentialsExtractor(new ParamCredentialsExtractor(authCodeName));
    }

    public void setSessionIdName(String sessionIdName) {
        this.sessionIdName = sessionIdName;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
