package org.velneria.ezsecurity.shiro.security.credentials.extractor;

import javax.servlet.ServletRequest;

import org.velneria.ezsecurity.shiro.security.credentials.Credentials;

/**
 * 凭证提取器,从当前请求提取认证鉴证
 */
public interface CredentialsExtractor {
    /**
     * 从当前请求提取认证鉴证
     *
     * @param request
     */
    Credentials extract(ServletRequest request);
}
