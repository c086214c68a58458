/*
 * Turns extracted credentials into the subject profile that later serves as principal.
 */
package org.velneria.ezsecurity.shiro.security.profile;

import org.velneria.ezsecurity.shiro.security.credentials.Credentials;

/**
 * 根据认证凭证构建主体配置
 */
public interface ProfileCreator {
    SubjectProfile create(Credentials credentials);
}
