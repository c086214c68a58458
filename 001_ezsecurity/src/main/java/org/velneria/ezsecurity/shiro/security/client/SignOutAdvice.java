package org.velneria.ezsecurity.shiro.security.client;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.velneria.Ret;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.luava.servlet.HttpServletUtils;

/**
 * Default responses after sign-out. Non-Ajax requests fall back to the Ajax JSON reply unless
 * overridden.
 */
public interface SignOutAdvice {
    /**
     * 登出前回调
     *
     * @param subjectProfile 主体配置
     * @param request        请求
     * @param response       响应
     */
    default void onSignOutBefore(SubjectProfile subjectProfile, ServletRequest request, ServletResponse response) throws Exception {

    }

    /**
     * 对Ajax登出后回调
     *
     * @param subjectProfile 主体配置
     * @param request        请求
     * @param response       响应
     */
    default void onAjaxSignOutAfter(SubjectProfile subjectProfile, ServletRequest request, ServletResponse response) {
        // Writes a success Ret with null data, passed through the global response converter, as
        // JSON.
        HttpServletUtils.responseJson((HttpServletRequest) request, (HttpServletResponse) response, EzSecurityContent
                .getResponseRetConvert().convert(Ret.success(null), (HttpServletRequest) request));
    }

    /**
     * 对于其它请求登出后回调
     *
     * @param subjectProfile 主体配置
     * @param request        请求
     * @param response       响应
     */
    default void onOtherSignOutAfter(SubjectProfile subjectProfile, ServletRequest request, ServletResponse response) {
        this.onAjaxSignOutAfter(subjectProfile, request, response);
    }

    /**
     * 登出后回调
     *
     * @param subjectProfile 主体配置
     * @param request        请求
     * @param response       响应
     */
    default void onSignOutAfter(SubjectProfile subjectProfile, ServletRequest request, ServletResponse response) throws Exception {
        // Both casts require HTTP request and response objects.
        if (HttpServletUtils.isAjax((HttpServletRequest) request)) {
            this.onAjaxSignOutAfter(subjectProfile, request, response);
        } else {
            this.onOtherSignOutAfter(subjectProfile, request, response);
        }
    }
}
