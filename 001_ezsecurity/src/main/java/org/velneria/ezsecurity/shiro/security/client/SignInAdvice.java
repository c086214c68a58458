/*
 * Hooks around sign-in that receive the profile, request and response. Both default to returning
 * true, so an implementing client that overrides neither adds no extra check.
 */
package org.velneria.ezsecurity.shiro.security.client;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;

public interface SignInAdvice {
    default boolean signInBefore(SubjectProfile profile, ServletRequest request, ServletResponse response) {
        return true;
    }

    default boolean signInAfter(SubjectProfile profile, ServletRequest request, ServletResponse response) {
        return true;
    }
}
