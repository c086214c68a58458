/*
 * Permission filter that reuses the role filter's denial handling, so missing permissions and
 * missing roles lead to the same responses.
 */
package org.velneria.ezsecurity.shiro.security.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authz.PermissionsAuthorizationFilter;

/**
 * 权限过滤器, denied as CunstomRolesAuthorizationFilter is
 */
public class CustomPermissionsAuthorizationFilter extends PermissionsAuthorizationFilter {

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) {
        return CunstomRolesAuthorizationFilter.onDenied(this.getSubject(request, response).isAuthenticated(),
                request, response);
    }
}
