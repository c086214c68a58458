/*
 * Shared string constants for the authentication layer: the token field and header names, the auth
 * type markers for users, OAuth2 users and applications, the filter names for authentication,
 * roles and permissions, the session cookie name and the user and application role codes.
 */
package org.velneria.ezsecurity.constant;

public class AuthConstant {
    /**
     * 令牌字段
     */
    public static final String TOKEN_KEY = "token";
    /**
     * 用户认证类型
     */
    public static final String USER_AUTH_TYPE = "EZ_JWT_USER";
    /**
     * 用户OAuth2认证类型
     */
    public static final String USER_OAUTH2_AUTH_TYPE = "EZ_OAUTH2_USER";
    /**
     * 用户认证token名称
     */
    public static final String USER_AUTH_TOKEN_NAME = "x-auth-token";
    /**
     * 应用认证类型
     */
    public static final String APPLICATION_AUTH_TYPE = "EZ_JWT_APPLICATION";
    /**
     * 应用认证token名称
     */
    public static final String APPLICATION_AUTH_TOKEN_NAME = "x-auth-access-token";
    /**
     * 认证过滤器权限名称
     */
    public static final String DEFAULT_AUTHC_FILTER_NAME = "authc";
    /**
     * 角色过滤器名称
     */
    public static final String DEFAULT_ROLE_FILTER_NAME = "roles";
    /**
     * 权限过滤器名称
     */
    public static final String DEFAULT_PERMISSION_FILTER_NAME = "perms";
    /**
     * sessionId 的cookie名称
     */
    public static final String SESSION_ID_COOKIE_NAME = "JSESSIONID";

    /**
     * Parameter name under which an authentication type value is passed along.
     */
    public static final String AUTH_TYPE_PARAM = "authType";
    /**
     * Parameter name under which the requested URL is passed along.
     */
    public static final String REQUEST_URL_PARAM = "requestUrl";

    /**
     * 用户角色编码
     */
    public static final String USER_ROLE_CODE = "user";

    /**
     * 应用角色编码
     */
    public static final String APPLICATION_ROLE_CODE = "application";
}
