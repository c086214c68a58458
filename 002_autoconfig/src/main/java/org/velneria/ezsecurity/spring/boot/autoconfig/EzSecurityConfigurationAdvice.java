/*
 * Extension points that the auto-configuration reads from the one application-supplied bean; every
 * method has a default, so an empty implementation keeps the built-in filters, clients, handler
 * and messages.
 */
package org.velneria.ezsecurity.spring.boot.autoconfig;

import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.velneria.ezsecurity.ResponseRetConvert;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.rootfilter.exception.handler.ShiroFilterExceptionHandler;
import org.velneria.ezsecurity.shiro.security.rootfilter.exception.handler.impl.DefaultShiroFilterExceptionHandler;

public interface EzSecurityConfigurationAdvice {
    /**
     * 自定义过滤器
     */
    default Map<String, Filter> getFilters() {
        return null;
    }

    /**
     * 自定义客户端鉴权方式
     *
     * @param clients 已存在的客户端鉴权方式
     */
    default List<AuthClient> getClients(List<AuthClient> clients) {
        // Receives the empty list created in init; the returned list is sorted afterwards, so it
        // must be mutable and non-null.
        return clients;
    }

    /**
     * 自定义过滤器异常处理
     */
    default ShiroFilterExceptionHandler getShiroFilterExceptionHandler() {
        return new DefaultShiroFilterExceptionHandler();
    }

    default String getUnAuthenticatedMsg() {
        return "未认证";
    }

    default String getUnAuthorizedMsg() {
        return "未授权";
    }

    default ResponseRetConvert getResponseRetConvert() {
        return new ResponseRetConvert() {
        };
    }
}
