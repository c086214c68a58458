/*
 * Wraps a SubjectProfile as a Shiro AuthenticationToken, with the profile itself serving as the
 * principal.
 */
package org.velneria.ezsecurity.shiro.security.authc;

import org.apache.shiro.authc.AuthenticationToken;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;

public class SecurityToken implements AuthenticationToken {
    private static final long serialVersionUID = 216609319386173039L;
    private SubjectProfile profile;

    public SecurityToken(SubjectProfile profile) {
        this.profile = profile;
    }

    @Override
    public Object getPrincipal() {
        return this.profile;
    }

    @Override
    public Object getCredentials() {
        // The credentials are the profile's hashCode, boxed to an Integer, so they depend on how
        // SubjectProfile computes it.
        return this.profile.hashCode();
    }
}
