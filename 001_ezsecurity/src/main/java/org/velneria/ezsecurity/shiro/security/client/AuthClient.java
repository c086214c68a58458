package org.velneria.ezsecurity.shiro.security.client;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletRequest;

import org.apache.shiro.subject.Subject;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;

/**
 * One authentication scheme; ClientHolder picks the client for a request by name or by token.
 */
public interface AuthClient extends SignInAdvice, SignOutAdvice, AuthorizedAdvice {
    /**
     * 初始化
     */
    void init();

    /**
     * 获取认证类型
     *
     * @return 认证类型
     */
    String getAuthType();

    /**
     * 返回此客户端是否由请求的参数定义
     *
     * @param request 请求
     * @return 是否由请求的参数定义
     */
    boolean isSupportByName(ServletRequest request);

    /**
     * 返回此客户端是否由请求的凭证定义
     *
     * @param request 请求
     * @return 是否由请求的凭证定义
     */
    boolean isSupportByToken(ServletRequest request);

    /**
     * 根据参数构建主体配置
     *
     * @param request 请求
     * @return 主体配置
     */
    SubjectProfile getSubjectProfile(ServletRequest request);

    /**
     * 获取认证地址
     *
     * @param request 请求
     * @return String 认证地址
     */
    String getAuthUrl(ServletRequest request);

    /**
     * 获取sessionIdKey
     *
     * @param request 请求
     * @return sessionIdKey
     */
    String getSessionIdKey(ServletRequest request);

    /**
     * 是否需要登录, 如果为false, 则会把一些可以获取到登录凭证基本信息的请求当成已登录处理
     *
     * @return 是否需要登录
     */
    boolean lazyAuth();

    /**
     * The default gives no roles: a new, empty, mutable set on every call.
     */
    default Set<String> getRoles(SubjectProfile profile) {
        return new HashSet<>();
    }

    default Set<String> getPermissions(SubjectProfile profile) {
        return new HashSet<>();
    }

    /**
     * Among clients, 0 is the default order; BaseClient's Lombok getter for its order field
     * replaces it.
     */
    default int getOrder() {
        return 0;
    }


    /**
     * 是否允许访问
     *
     * @param subject 主体
     * @return 是否允许访问
     */
    boolean isAccessAllowed(Subject subject);


    /**
     * 是否使用cookie的方式保存sessionId
     *
     * @return 是否使用cookie的方式保存sessionId
     */
    boolean enableCookieSessionId();
}
