/*
 * Replaces the root filter that Shiro's Spring factory bean builds with one that routes each
 * request through DefaultSecurityLogic. createInstance pairs the security manager with a
 * path-matching resolver over the configured filter chains. Shiro's AbstractShiroFilter then binds
 * the subject and calls executeChain, which hands the resolved chain to the security logic and
 * sends any IOException, ServletException or RuntimeException to the exception handler.
 */
package org.velneria.ezsecurity.shiro.spring;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.mgt.WebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.velneria.ezsecurity.shiro.security.rootfilter.exception.handler.ShiroFilterExceptionHandler;
import org.velneria.ezsecurity.shiro.security.rootfilter.secutirylogic.impl.DefaultSecurityLogic;

/**
 * Shiro's factory bean whose root filter runs each request through the security logic, inside the
 * bound subject, and hands a failure to the exception handler.
 */
public class ShiroFilterFactoryBean extends org.apache.shiro.spring.web.ShiroFilterFactoryBean {
    private DefaultSecurityLogic securityLogic;
    private ShiroFilterExceptionHandler exceptionHandler;

    /**
     * Both setters must run before createInstance, since the filter copies the values it finds at
     * that moment.
     */
    public void setSecurityLogic(DefaultSecurityLogic securityLogic) {
        this.securityLogic = securityLogic;
    }

    public void setExceptionHandler(ShiroFilterExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    protected AbstractShiroFilter createInstance() {
        PathMatchingFilterChainResolver chainResolver = new PathMatchingFilterChainResolver();
        // createFilterChainManager from the parent class supplies the filters and path definitions
        // the resolver matches against.
        chainResolver.setFilterChainManager(this.createFilterChainManager());
        return new SecurityShiroFilter((WebSecurityManager) this.getSecurityManager(), chainResolver,
                this.securityLogic, this.exceptionHandler);
    }

    private static final class SecurityShiroFilter extends AbstractShiroFilter {
        private final DefaultSecurityLogic securityLogic;
        private final ShiroFilterExceptionHandler exceptionHandler;

        private SecurityShiroFilter(WebSecurityManager securityManager, PathMatchingFilterChainResolver resolver,
                                    DefaultSecurityLogic securityLogic, ShiroFilterExceptionHandler exceptionHandler) {
            this.setSecurityManager(securityManager);
            this.setFilterChainResolver(resolver);
            this.securityLogic = securityLogic;
            this.exceptionHandler = exceptionHandler;
        }

        @Override
        protected void executeChain(ServletRequest request, ServletResponse response, FilterChain origChain)
                throws IOException, ServletException {
            try {
                // getExecutionChain returns the chain resolved for the request's path, or
                // origChain when no path matches, so perform wraps whichever chain applies.
                this.securityLogic.perform(request, response, this.getExecutionChain(request, response, origChain));
            } catch (IOException | ServletException | RuntimeException e) {
                this.exceptionHandler.handle(request, response, e);
            }
        }
    }
}
