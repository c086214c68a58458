/*
 * Contract that turns a timeout and a SubjectProfile into a token string.
 */
package org.velneria.ezsecurity.shiro.security.client;

import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;

public interface TokenGenerator {
    String generate(long timeout, SubjectProfile profile);
}
