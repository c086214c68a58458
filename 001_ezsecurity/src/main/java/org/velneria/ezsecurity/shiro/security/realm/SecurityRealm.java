/*
 * Shiro realm that accepts only SecurityToken and returns the token's own principal and
 * credentials as the authentication info. For authorization it asks the thread's current client
 * for the roles and permissions of the profile principal. The results are cached under the prefix
 * plus "authorization", keyed by the profile's authType and id.
 */
package org.velneria.ezsecurity.shiro.security.realm;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.authc.SecurityToken;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;

/**
 * Authenticates a SecurityToken by its profile; roles and permissions come from the current client.
 */
public class SecurityRealm extends AuthorizingRealm {
    private final String cachePrefix;

    public SecurityRealm(String cachePrefix) {
        // A null prefix becomes empty, so the cache name is plain authorization.
        this.cachePrefix = cachePrefix == null ? "" : cachePrefix;
        this.setAuthenticationTokenClass(SecurityToken.class);
        this.setAuthorizationCacheName(this.cachePrefix + "authorization");
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        return new SimpleAuthenticationInfo(token.getPrincipal(), token.getCredentials(), this.getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // The primary principal has to be a SubjectProfile; any other type fails with
        // ClassCastException.
        SubjectProfile profile = (SubjectProfile) principals.getPrimaryPrincipal();
        // Relies on the current client being set on this thread when authorization is first
        // computed; cached results skip this call.
        AuthClient client = EzSecurityContent.getCurrentClient();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo(client.getRoles(profile));
        info.setStringPermissions(client.getPermissions(profile));
        return info;
    }

    @Override
    protected Object getAuthorizationCacheKey(PrincipalCollection principals) {
        SubjectProfile profile = (SubjectProfile) principals.getPrimaryPrincipal();
        // Example: prefix app:, authType wechat and id 42 give app:wechat:42, so the same id under
        // two auth types is cached separately.
        return this.cachePrefix + profile.getAuthType() + ":" + profile.getId();
    }
}
