/*
 * Base AuthClient that builds a SubjectProfile from request data in two steps: a
 * CredentialsExtractor pulls Credentials from the request, and a ProfileCreator turns them into a
 * profile tagged with this client's name as its auth type. The same extractor also drives
 * token-based client selection and the session id key, and each of these calls extracts from the
 * request again. Non-Ajax unauthorized requests and sign-outs are handled by redirects.
 * Unauthorized requests fall back to the Ajax error when no login URL is set. init must pass
 * before the client is used, and ClientHolder calls it when the client is added.
 */
package org.velneria.ezsecurity.shiro.security.client.impl;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.Assert;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.credentials.Credentials;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.CredentialsExtractor;
import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.ServletUtils;

@Getter
@Setter
@NoArgsConstructor
public abstract class BaseClient implements AuthClient {
    private CredentialsExtractor credentialsExtractor;
    private ProfileCreator profileCreator;
    /**
     * 延迟认证,表示只有在需要获取用户信息才验证用户是否登录
     */
    private boolean lazyAuth = false;
    /**
     * 登出后跳转路径
     */
    private String signOutAfterUrl = "/";
    /**
     * 首页
     */
    private String homePage;
    /**
     * 客户端名称
     */
    private String name;
    /**
     * 登录地址
     */
    private String loginUrl;
    /**
     * 排序
     */
    private int order;

    /**
     * Sets only the two collaborators; name must still be set before init.
     */
    public BaseClient(CredentialsExtractor credentialsExtractor, ProfileCreator profileCreator) {
        this.credentialsExtractor = credentialsExtractor;
        this.profileCreator = profileCreator;
    }

    /**
     * 根据参数构建主体配置
     *
     * @param request 请求
     * @return 主体配置
     */
    @Override
    public SubjectProfile getSubjectProfile(ServletRequest request) {
        // A null extraction means the request carries nothing for this client, so no profile is
        // built and the ProfileCreator is never called.
        Credentials credentials = this.credentialsExtractor.extract(request);
        if (credentials == null) {
            return null;
        }
        SubjectProfile subjectProfile = this.profileCreator.create(credentials);
        // The creator may return null. Only a built profile gets the auth type, which is the
        // client name; for example, the name "header" gives authType "header".
        if (subjectProfile != null) {
            subjectProfile.setAuthType(this.getAuthType());
        }
        return subjectProfile;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // ClientHolder calls init at registration, so a client missing any of these three settings
        // fails then rather than on a request.
        Assert.notNull(this.credentialsExtractor, "credentialsExtractor can not be null");
        Assert.notNull(this.profileCreator, "profileCreator can not be null");
        Assert.notNull(this.name, "name can not be null");
    }

    /**
     * 返回此客户端是否由请求的参数定义
     *
     * @param request 请求
     * @return 是否由请求的参数定义
     */
    @Override
    public boolean isSupportByName(ServletRequest request) {
        // Matches only when the auth type parameter equals this client's name exactly and
        // case-sensitively; an absent parameter never matches.
        String clientName = request.getParameter(AuthConstant.AUTH_TYPE_PARAM);
        return clientName != null && clientName.equals(getAuthType());
    }

    /**
     * 返回此客户端是否由请求的凭证定义
     *
     * @param request 请求
     * @return 是否由请求的凭证定义
     */
    @Override
    public boolean isSupportByToken(ServletRequest request) {
        // Runs a full extraction just to test for presence, so the extractor runs again in later
        // calls such as getSubjectProfile.
        return this.getCredentialsExtractor().extract(request) != null;
    }

    /**
     * 获取sessionIdKey
     *
     * @param request 请求
     * @return String sessionKey
     */
    @Override
    public String getSessionIdKey(ServletRequest request) {
        Credentials credentials = this.getCredentialsExtractor().extract(request);
        // A missing credential and an empty credentials value both give no key.
        if (credentials == null || credentials.getCredentialsValue().isEmpty()) {
            return null;
        }
        // The key is the 32-character lowercase MD5 hex of credentials.get(), so the same
        // credential always maps to the same key.
        return DigestUtils.md5Hex(credentials.get());
    }

    /**
     * 是否需要登录, 如果为false, 则会把一些可以获取到登录凭证基本信息的请求当成已登录处理
     *
     * @return 是否需要登录
     */
    @Override
    public boolean lazyAuth() {
        return this.lazyAuth;
    }

    /**
     * 对于其它请求登出后回调
     *
     * @param subjectProfile 主体配置
     * @param request        请求
     * @param response       响应
     */
    @Override
    public void onOtherSignOutAfter(SubjectProfile subjectProfile, ServletRequest request, ServletResponse response) {
        // With a null or empty signOutAfterUrl nothing is written to the response; the field
        // starts as "/".
        if (this.signOutAfterUrl != null && !this.signOutAfterUrl.isEmpty()) {
            ServletUtils.redirect(this.signOutAfterUrl, (HttpServletRequest) request, (HttpServletResponse) response);
        }
    }

    /**
     * 获取认证类型
     *
     * @return 认证类型
     */
    @Override
    public String getAuthType() {
        // The client name doubles as the auth type, which isSupportByName compares against and
        // getSubjectProfile stamps onto profiles.
        return this.name;
    }

    /**
     * 获取认证地址
     *
     * @param request 请求
     * @return String 认证地址
     */
    @Override
    public String getAuthUrl(ServletRequest request) {
        return this.loginUrl;
    }

    /**
     * 对未认证请求的重定向
     *
     * @param request  请求
     * @param response 响应
     */
    @Override
    public void onOtherUnAuthorized(ServletRequest request, ServletResponse response) {
        // Non-Ajax unauthorized requests are redirected to the login URL. Without one, they fall
        // back to onAjaxUnAuthorized, which by default throws an ErrorCodeException.
        String authUrl = this.getAuthUrl(request);
        if (authUrl != null && !authUrl.isEmpty()) {
            ServletUtils.redirect(authUrl, (HttpServletRequest) request, (HttpServletResponse) response);
        } else {
            this.onAjaxUnAuthorized(request, response);
        }
    }

    @Override
    public boolean isAccessAllowed(Subject subject) {
        // Requires both an authenticated subject and lazyAuth set to true; with lazyAuth at its
        // initial false this returns false.
        return subject.isAuthenticated() && this.lazyAuth();
    }

    /**
     * 是否使用cookie的方式保存sessionId
     *
     * @return 是否使用cookie的方式保存sessionId
     */
    @Override
    public boolean enableCookieSessionId() {
        // Session ids are not kept in a cookie unless a subclass overrides this.
        return false;
    }
}
