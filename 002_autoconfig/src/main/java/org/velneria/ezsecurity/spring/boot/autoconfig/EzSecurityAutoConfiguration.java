/*
 * Builds the Shiro security stack for a Spring Boot application from EzSecurityProperties and a
 * required EzSecurityConfigurationAdvice bean. setBeanFactory runs first: it installs the
 * error-code holder and response converter into EzSecurityContent, applies each
 * EzSecurityPropertiesCustomizer in order, then builds a Redis template only when Redis caching is
 * on and a bean named "redisTemplate" exists. init then collects and sorts the auth clients. Every
 * @Bean method branches on the shared redisTemplate field, so sessions, session keys and caches
 * either all use Redis or none do. delegatingFilterProxy joins the security manager, security
 * logic and named filters into one root filter on every URL.
 */
package org.velneria.ezsecurity.spring.boot.autoconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.Filter;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSessionStorageEvaluator;
import org.apache.shiro.mgt.DefaultSubjectDAO;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.SubjectContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.mgt.DefaultWebSubjectFactory;
import org.apache.shiro.web.servlet.Cookie;
import org.velneria.ezsecurity.constant.AuthConstant;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;
import org.velneria.ezsecurity.shiro.redis.cache.ShiroRedisCacheManager;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.client.ClientHolder;
import org.velneria.ezsecurity.shiro.security.filter.CorsFilter;
import org.velneria.ezsecurity.shiro.security.filter.CunstomRolesAuthorizationFilter;
import org.velneria.ezsecurity.shiro.security.filter.CustomFormAuthenticationFilter;
import org.velneria.ezsecurity.shiro.security.filter.CustomPermissionsAuthorizationFilter;
import org.velneria.ezsecurity.shiro.security.filter.HeartbeatRequestFilter;
import org.velneria.ezsecurity.shiro.security.filter.LoginFilter;
import org.velneria.ezsecurity.shiro.security.filter.LogoutFilter;
import org.velneria.ezsecurity.shiro.security.filter.RedirectionFilter;
import org.velneria.ezsecurity.shiro.security.interceptor.CustomAuthorizationAttributeSourceAdvisor;
import org.velneria.ezsecurity.shiro.security.realm.SecurityRealm;
import org.velneria.ezsecurity.shiro.security.rootfilter.secutirylogic.impl.DefaultSecurityLogic;
import org.velneria.ezsecurity.shiro.security.session.DefaultSessionKeyStore;
import org.velneria.ezsecurity.shiro.security.session.RedisSessionKeyStore;
import org.velneria.ezsecurity.shiro.security.session.SecurityShiroRedisSessionDAO;
import org.velneria.ezsecurity.shiro.security.session.SecurityWebSessionManager;
import org.velneria.ezsecurity.shiro.security.session.SessionKeyStore;
import org.velneria.ezsecurity.shiro.spring.ShiroFilterFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.lang.NonNull;

@Configuration
@ConditionalOnClass(value = {EzSecurityProperties.class})
@EnableConfigurationProperties(value = {EzSecurityProperties.class})
public class EzSecurityAutoConfiguration implements BeanFactoryAware {
    private static final Logger log = LoggerFactory.getLogger(EzSecurityAutoConfiguration.class);
    // Bound instance that customizers change in place; @Bean methods read it only after
    // setBeanFactory has run them.
    private final EzSecurityProperties ezSecurityProperties;
    private BeanFactory beanFactory;
    //请求鉴权客户端
    private List<AuthClient> clients;
    // Stays null unless initRedisTemplate found a usable connection factory; null selects
    // in-memory or Shiro default components everywhere below.
    private RedisTemplate<Serializable, Object> redisTemplate;

    public EzSecurityAutoConfiguration(EzSecurityProperties ezSecurityProperties) {
        this.ezSecurityProperties = ezSecurityProperties;
    }

    // getBean by type throws a BeansException when no advice bean exists or when several do, and
    // the wrapper turns that into a startup failure, so an application must define exactly one
    // advice bean.
    private EzSecurityConfigurationAdvice getConfigurationAdvice() {
        try {
            return this.beanFactory.getBean(EzSecurityConfigurationAdvice.class);
        } catch (BeansException e) {
            throw new RuntimeException(e);
        }
    }

    // Spring calls this Aware callback before the @PostConstruct init method, so the properties
    // are customized and the Redis template is settled before clients or beans are built.
    @Override
    public void setBeanFactory(@NonNull BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
        this.initEzSecurityContent();
        // Customizers run before initRedisTemplate, so enableRedisCache may be turned on here. The
        // @Bean methods below read the properties after customization.
        ObjectProvider<EzSecurityPropertiesCustomizer> customizerProvider = this.beanFactory.getBeanProvider(EzSecurityPropertiesCustomizer.class);
        // orderedStream sorts by Ordered or @Order; with no customizer beans the loop does
        // nothing.
        List<EzSecurityPropertiesCustomizer> customizers = customizerProvider.orderedStream().collect(Collectors.toList());
        for (EzSecurityPropertiesCustomizer customizer : customizers) {
            customizer.customize(this.ezSecurityProperties);
        }
        this.initRedisTemplate();
    }

    // The advice is looked up once, but the holder reads codes from the properties on every call,
    // so codes changed by the customizers that run afterwards are still seen.
    private void initEzSecurityContent() {
        EzSecurityConfigurationAdvice configurationAdvice = this.getConfigurationAdvice();

        EzSecurityContent.setErrorConstantHolder(new ErrorConstantHolder() {
            @Override
            public int getUnAuthenticated() {
                return ezSecurityProperties.getUnAuthenticatedCode();
            }

            @Override
            public int getUnAuthorized() {
                return ezSecurityProperties.getUnAuthorizedCode();
            }

            @Override
            public String getErrorMsg(int err) {
                // Any code other than the unauthenticated one, unknown codes included, gets the
                // unauthorized message; if both codes are configured equal, every error gets the
                // unauthenticated message.
                if (err == ezSecurityProperties.getUnAuthenticatedCode()) {
                    return configurationAdvice.getUnAuthenticatedMsg();
                } else {
                    return configurationAdvice.getUnAuthorizedMsg();
                }
            }
        });
        EzSecurityContent.setResponseRetConvert(configurationAdvice.getResponseRetConvert());
    }

    // Both the flag and a bean named exactly "redisTemplate" are required; otherwise the field
    // stays null without any log. The new template shares the existing bean's connection factory,
    // while keys and hash keys are written as strings and values keep RedisTemplate's default JDK
    // serialization.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void initRedisTemplate() {
        // 如果开启了redis缓存 则配置redis作为缓存
        if (ezSecurityProperties.isEnableRedisCache() && this.beanFactory.containsBean("redisTemplate")) {
            RedisTemplate redisTemplate = this.beanFactory.getBean("redisTemplate", RedisTemplate.class);
            RedisConnectionFactory redisConnectionFactory = redisTemplate.getConnectionFactory();
            // A template without a connection factory is skipped, which also leaves Redis off.
            if (redisConnectionFactory != null) {
                RedisTemplate<Serializable, Object> redisTemplate2 = new RedisTemplate<>();
                // 配置连接工厂
                redisTemplate2.setConnectionFactory(redisConnectionFactory);
                redisTemplate2.setKeySerializer(new StringRedisSerializer());
                redisTemplate2.setHashKeySerializer(new StringRedisSerializer());
                // 完成模板的初始化
                redisTemplate2.afterPropertiesSet();
                this.redisTemplate = redisTemplate2;
            }
        }

    }

    // The advice receives an empty mutable list and may fill it or return another list; the result
    // is sorted ascending by getOrder, e.g. orders 5 and 1 end up as 1 then 5. A null or
    // unmodifiable returned list fails at the sort.
    @PostConstruct
    public void init() {
        this.clients = new LinkedList<>();
        this.clients = this.getConfigurationAdvice().getClients(this.clients);
        this.clients.sort(Comparator.comparingInt(AuthClient::getOrder));
    }

    // The in-memory store gets the timeout in milliseconds: the default 7200 s becomes 7,200,000
    // ms.
    @Bean
    public SessionKeyStore sessionKeyStore() {
        // Redis only with a redisTemplate: without that bean the stores stay in memory
        if (this.redisTemplate != null) {
            return new RedisSessionKeyStore(this.redisTemplate);
        } else {
            return new DefaultSessionKeyStore(this.ezSecurityProperties.getSessionTimeout() * 1000L);
        }
    }

    /*
     * @return 返回SecurityRealm对象
     */
    @Bean
    public SecurityRealm securityRealm() {
        // The cache prefix is passed as configured and is null when the property is unset.
        return new SecurityRealm(this.ezSecurityProperties.getCachePrefix());
    }

    // A null or empty default auth type falls back to the user type. Because clients are already
    // sorted, the first match has the lowest order: two clients of that type with orders 2 and 1
    // yield the order-1 client. With no match the holder gets a null default client.
    @Bean
    public ClientHolder clientHolder() {
        AuthClient defaultAuthClient = null;
        String defaultAuthTypeName = this.ezSecurityProperties.getDefaultAuthType();
        if (defaultAuthTypeName == null || defaultAuthTypeName.isEmpty()) {
            defaultAuthTypeName = AuthConstant.USER_AUTH_TYPE;
        }
        for (AuthClient client : this.clients) {
            if (defaultAuthTypeName.equals(client.getAuthType())) {
                defaultAuthClient = client;
                break;
            }
        }
        return new ClientHolder(defaultAuthClient, this.clients);
    }

    // Calls to this.sessionKeyStore() and this.clientHolder() go through the @Configuration proxy
    // and return the container singletons, so the manager, DAO and security logic share one store
    // and holder. Without Redis the manager keeps its own default session DAO.
    @Bean
    public SessionManager shiroSessionManage() {
        //创建sessionManage对象
        SecurityWebSessionManager shiroSessionManage = new SecurityWebSessionManager(this.sessionKeyStore(),
                this.clientHolder());
        // 配置自定义session操作持久化实现
        if (this.redisTemplate != null) {
            SecurityShiroRedisSessionDAO sessionDAO = new SecurityShiroRedisSessionDAO(this.redisTemplate,
                    this.sessionKeyStore(), this.ezSecurityProperties.getCachePrefix());
            shiroSessionManage.setSessionDAO(sessionDAO);
        }
        // 配置全局session过期时间
        shiroSessionManage.setGlobalSessionTimeout(this.ezSecurityProperties.getSessionTimeout() * 1000L);
        // 配置sessionId法存储的cookie表现
        Cookie sessionIdCookie = shiroSessionManage.getSessionIdCookie();
        // The cookie name comes from the properties and path "/" makes the browser send it on
        // every request path.
        sessionIdCookie.setName(this.ezSecurityProperties.getSessionIdName());
        sessionIdCookie.setPath("/");
        // The two branches together leave the validation scheduler running only when sessions are
        // enabled and Redis is absent.
        if (this.ezSecurityProperties.getEnableSession() && this.redisTemplate != null) {
            // 关闭session刷新
            shiroSessionManage.setSessionValidationSchedulerEnabled(false);
        } else if (!this.ezSecurityProperties.getEnableSession()) {
            // 关闭session刷新
            shiroSessionManage.setSessionValidationSchedulerEnabled(false);
        }
        return shiroSessionManage;
    }

    // One realm is registered. With Redis, cached entries expire after cacheTimeout converted to
    // milliseconds, e.g. the default 120 s becomes 120,000 ms.
    @Bean
    public org.apache.shiro.mgt.SecurityManager shiroSecurityManager() {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();

        List<Realm> realms = new ArrayList<>(3);
        realms.add(this.securityRealm());
        securityManager.setRealms(realms);
        //注入session管理器
        securityManager.setSessionManager(this.shiroSessionManage());
        //如果开启了redis缓存 则配置redis作为缓存
        if (this.redisTemplate != null) {
            securityManager.setCacheManager(new ShiroRedisCacheManager(this.redisTemplate,
                    this.ezSecurityProperties.getCacheTimeout() * 1000L));
        }
        // Session creation is set on each subject context, so with sessions disabled a subject
        // never opens a session.
        securityManager.setSubjectFactory(new DefaultWebSubjectFactory() {
            @Override
            public Subject createSubject(SubjectContext context) {
                //根据配置决定是否创建session
                context.setSessionCreationEnabled(ezSecurityProperties.getEnableSession());
                return super.createSubject(context);
            }
        });
        // Registering globally lets SecurityUtils.getSubject work even on threads where no subject
        // is bound by the filter.
        SecurityUtils.setSecurityManager(securityManager);
        //根据配置决定是否存储shiro的session
        DefaultSubjectDAO subjectDAO = (DefaultSubjectDAO) securityManager.getSubjectDAO();
        // The casts rely on the manager's default subject DAO and evaluator; with sessions
        // disabled, subject state is not written to any session.
        DefaultSessionStorageEvaluator sessionStorageEvaluator = (DefaultSessionStorageEvaluator) subjectDAO
                .getSessionStorageEvaluator();
        sessionStorageEvaluator.setSessionStorageEnabled(this.ezSecurityProperties.getEnableSession());
        return securityManager;
    }

    /**
     * 该方法是为了使权限注解生效。
     *
     * @return 返回AuthorizationAttributeSourceAdvisor对象
     */
    @Bean
    @ConditionalOnMissingBean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(org.apache.shiro.mgt.SecurityManager securityManager) {
        // Skipped when the application defines its own advisor; the custom subclass uses the same
        // security manager singleton.
        AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor =
                new CustomAuthorizationAttributeSourceAdvisor();
        authorizationAttributeSourceAdvisor.setSecurityManager(securityManager);
        return authorizationAttributeSourceAdvisor;
    }

    // Built-in filters are registered first and custom ones after, so a custom filter with the
    // same name replaces the built-in one.
    @Bean
    public FilterRegistrationBean delegatingFilterProxy() throws Exception {
        ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
        // 设置登录的url
        shiroFilterFactoryBean.setLoginUrl(this.ezSecurityProperties.getLoginUrl());
        // 不设置未授权的URL
        shiroFilterFactoryBean.setUnauthorizedUrl(null);
        // Neither a success URL nor an unauthorized URL is set, so only the login URL is
        // configured.
        shiroFilterFactoryBean.setSuccessUrl(null);
        shiroFilterFactoryBean.setSecurityManager(shiroSecurityManager());
        //设置拦截逻辑
        DefaultSecurityLogic securityLogic = new DefaultSecurityLogic();
        // The logic gets the same session flag, client holder and key store singletons as the
        // session manager, keeping filter-level and session-level decisions consistent.
        securityLogic.setEnableSession(this.ezSecurityProperties.getEnableSession());
        securityLogic.setClientHolder(this.clientHolder());
        securityLogic.setSessionKeyStore(this.sessionKeyStore());
        shiroFilterFactoryBean.setSecurityLogic(securityLogic);
        // 访问拦截器
        Map<String, Filter> filters = new HashMap<>();
        // 跨域处理
        filters.put("cors", new CorsFilter());
        // 心跳请求处理
        filters.put("heartbeat", new HeartbeatRequestFilter());
        // 重定向处理
        filters.put("redirection", new RedirectionFilter(this.ezSecurityProperties.getRedirections()));
        // 登出处理
        filters.put("logout", new LogoutFilter());
        // 登录处理
        filters.put(LoginFilter.name, new LoginFilter());
        // 验证处理
        filters.put(AuthConstant.DEFAULT_AUTHC_FILTER_NAME, new CustomFormAuthenticationFilter());
        // 角色认证
        filters.put(AuthConstant.DEFAULT_ROLE_FILTER_NAME, new CunstomRolesAuthorizationFilter());
        // 权限认证
        filters.put(AuthConstant.DEFAULT_PERMISSION_FILTER_NAME, new CustomPermissionsAuthorizationFilter());
        //自定义过滤器
        Map<String, Filter> customFilters = this.getConfigurationAdvice().getFilters();
        // A null or empty map from the advice keeps only the built-in filters.
        if (customFilters != null && !customFilters.isEmpty()) {
            filters.putAll(customFilters);
        }
        shiroFilterFactoryBean.setFilters(filters);
        if (log.isDebugEnabled()) {
            log.debug(String.format("配置拦截器的url:%s", this.ezSecurityProperties.getFilterChainDefinitions()));
        }
        // Chain definitions are handed over as bound; their order decides which pattern matches
        // first.
        shiroFilterFactoryBean.setFilterChainDefinitionMap(this.ezSecurityProperties.getFilterChainDefinitions());
        // The default advice creates a DefaultShiroFilterExceptionHandler here.
        shiroFilterFactoryBean.setExceptionHandler(this.getConfigurationAdvice().getShiroFilterExceptionHandler());
        FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean();
        // getObject builds the root filter now; a null result stops startup.
        filterRegistrationBean.setFilter(Objects.requireNonNull(shiroFilterFactoryBean.getObject()));
        filterRegistrationBean.addUrlPatterns("/*"); // 设置匹配模式
        filterRegistrationBean.setName("ezSecurityFilter"); // 设置过滤器名称
        // Lower values run earlier; the default Integer.MIN_VALUE + 6 places this filter ahead of
        // most servlet filters.
        filterRegistrationBean.setOrder(this.ezSecurityProperties.getRootFilterOrder());
        filterRegistrationBean.setEnabled(true);
        return filterRegistrationBean;
    }
}
