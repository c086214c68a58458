/*
 * Reads the caller's identity from Shiro's current Subject. One lookup returns null for a caller
 * who has not logged in; the other turns that case into an ErrorCodeException carrying the
 * configured unauthenticated code.
 */
package org.velneria.ezsecurity.shiro.utils;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;

public class SubjectUtils {

    /**
     * 获取当前已认证的登录账号信息
     *
     * @return 登录账号信息
     */
    public static SubjectProfile getSessionProfile() {
        Subject subject = SecurityUtils.getSubject();
        // In Shiro, a subject known only through remember-me is not authenticated, so it also gets
        // null here. The cast expects the realm to have stored a SubjectProfile as the principal.
        if (subject.isAuthenticated()) {
            return (SubjectProfile) subject.getPrincipal();
        }
        return null;
    }

    /**
     * 获取当前已认证的登录账号信息,未登录则抛异常
     *
     * @return 登录账号信息
     */
    public static SubjectProfile getSessionProfileWithAuth() {
        SubjectProfile ret = getSessionProfile();
        if (ret == null) {
            ErrorConstantHolder errorConstantHolder = EzSecurityContent.getErrorConstantHolder();
            // The code and its message both come from the error holder, so callers receive the
            // configured unauthenticated error and not a generic exception.
            throw new ErrorCodeException(errorConstantHolder.getUnAuthenticated(),
                    errorConstantHolder.getErrorMsg(errorConstantHolder.getUnAuthenticated()));
        }
        return ret;
    }

    /**
     * 获取subject会话
     *
     * @return 系统主体
     */
    public static Subject getSessionSubject() {
        return SecurityUtils.getSubject();
    }
}
