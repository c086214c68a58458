package org.velneria.ezsecurity.shiro.security.client.impl.ezjwt;

import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;

/**
 * EzSecurity 生成的JWT格式Token 的Profile生成器
 */
public interface EzJwtProfileCreator extends ProfileCreator {
}
