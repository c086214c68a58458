/*
 * Settings bound from keys under "ez-security", which customizers may change before any security
 * bean reads them. Times are given in seconds and multiplied by 1000 where they are used.
 */
package org.velneria.ezsecurity.spring.boot.autoconfig;

import java.util.Map;

import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.constant.ErrorConstant;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.Ordered;

@ConfigurationProperties(prefix = "ez-security")
public class EzSecurityProperties {
    // 过滤链定义，从上向下顺序执行，一般将 /**放在最为下边
    private Map<String, String> filterChainDefinitions;
    // 超时时间单位s
    private long sessionTimeout = 7200L;
    // 缓存过期时间单位s
    private long cacheTimeout = 120L;
    // 是否启用session
    private Boolean enableSession = false;
    // 是否启用redis缓存
    private boolean enableRedisCache = false;
    // 登录路径
    private String loginUrl; // 设置登录的url
    // 重定向
    private Map<String, String> redirections;
    // 缓存key前缀
    private String cachePrefix;
    // 默认鉴权方式
    private String defaultAuthType;
    // 未认证错误码
    private int unAuthenticatedCode = ErrorConstant.UN_AUTHENTICATED;
    // 未授权错误码
    private int unAuthorizedCode = ErrorConstant.UN_AUTHORIZED;
    // 安全框架过滤器执行顺序
    private int rootFilterOrder = Ordered.HIGHEST_PRECEDENCE + 6;
    //sessionid字段名
    public String sessionIdName = AuthConstant.SESSION_ID_COOKIE_NAME;

    public Map<String, String> getFilterChainDefinitions() {
        return filterChainDefinitions;
    }

    /**
     * Used in seconds for both the in-memory session key store and the global session timeout; the
     * default 7200 s is two hours.
     */
    public long getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Only takes effect when Redis caching is active, as the expiry of the Redis cache manager.
     */
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    /**
     * Drives session creation, session storage, the validation scheduler and the security logic;
     * the default is false.
     */
    public Boolean getEnableSession() {
        return enableSession;
    }

    /**
     * Read once in initRedisTemplate during startup; changing it later has no effect on the beans
     * built.
     */
    public boolean isEnableRedisCache() {
        return enableRedisCache;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public Map<String, String> getRedirections() {
        return redirections;
    }

    /**
     * Null by default and passed unchanged to the realm and the Redis session DAO.
     */
    public String getCachePrefix() {
        return cachePrefix;
    }

    /**
     * A null or empty value makes clientHolder fall back to the user auth type.
     */
    public String getDefaultAuthType() {
        return defaultAuthType;
    }

    /**
     * getErrorMsg compares error codes against this value to choose the unauthenticated message.
     */
    public int getUnAuthenticatedCode() {
        return unAuthenticatedCode;
    }

    public int getUnAuthorizedCode() {
        return unAuthorizedCode;
    }

    public int getRootFilterOrder() {
        return rootFilterOrder;
    }

    /**
     * The field is public, so it can also be written without this setter.
     */
    public String getSessionIdName() {
        return sessionIdName;
    }

    public void setFilterChainDefinitions(Map<String, String> filterChainDefinitions) {
        this.filterChainDefinitions = filterChainDefinitions;
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setCacheTimeout(long cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public void setEnableSession(Boolean enableSession) {
        this.enableSession = enableSession;
    }

    public void setEnableRedisCache(boolean enableRedisCache) {
        this.enableRedisCache = enableRedisCache;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setRedirections(Map<String, String> redirections) {
        this.redirections = redirections;
    }

    public void setCachePrefix(String cachePrefix) {
        this.cachePrefix = cachePrefix;
    }

    public void setDefaultAuthType(String defaultAuthType) {
        this.defaultAuthType = defaultAuthType;
    }

    public void setUnAuthenticatedCode(int unAuthenticatedCode) {
        this.unAuthenticatedCode = unAuthenticatedCode;
    }

    public void setUnAuthorizedCode(int unAuthorizedCode) {
        this.unAuthorizedCode = unAuthorizedCode;
    }

    public void setRootFilterOrder(int rootFilterOrder) {
        this.rootFilterOrder = rootFilterOrder;
    }

    public void setSessionIdName(String sessionIdName) {
        this.sessionIdName = sessionIdName;
    }
}
