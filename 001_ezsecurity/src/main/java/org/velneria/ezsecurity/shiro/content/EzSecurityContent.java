/*
 * Per-thread holder for the current authenticating client, the request, the response and a login
 * flag, plus two process-wide settings: the error code holder and the Ret converter. The filters,
 * the realm and the advisor read the current client and the error holder from here. The client
 * must therefore be set on the thread before they run, and clean() must follow each request on
 * pooled threads. Both global settings start with defaults and can be replaced through their
 * setters.
 */
package org.velneria.ezsecurity.shiro.content;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.velneria.ezsecurity.ResponseRetConvert;
import org.velneria.ezsecurity.constant.ErrorConstant;
import org.velneria.ezsecurity.shiro.holder.ErrorConstantHolder;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;

//客户端用户
public class EzSecurityContent {

    /**
     * Read by the realm and by the logout and authorization filters; null until setCurrentClient
     * runs on this thread.
     */
    private static final ThreadLocal<AuthClient> clientThreadLocal = new ThreadLocal<>();
    /**
     * Boxed so that an unset flag stays distinguishable; getInvokeLogin maps it to false.
     */
    private static final ThreadLocal<Boolean> invokeLogin = new ThreadLocal<>();
    private static final ThreadLocal<HttpServletRequest> requestThreadLocal = new ThreadLocal<>();
    private static final ThreadLocal<HttpServletResponse> responseThreadLocal = new ThreadLocal<>();
    /**
     * ErrorConstant's codes and messages until an auto-configuration sets its own.
     */
    private static ErrorConstantHolder errorConstantHolder = new ErrorConstantHolder() {
        @Override
        public int getUnAuthenticated() {
            return ErrorConstant.UN_AUTHENTICATED;
        }

        @Override
        public int getUnAuthorized() {
            return ErrorConstant.UN_AUTHORIZED;
        }

        @Override
        public String getErrorMsg(int code) {
            return ErrorConstant.getMsg(code);
        }
    };
    /**
     * An anonymous class with no overrides, so it relies on the interface's default methods; the
     * field is static and not per thread, so a replacement applies to every thread.
     */
    private static ResponseRetConvert responseRetConvert = new ResponseRetConvert() {
    };

    public static AuthClient getCurrentClient() {
        return clientThreadLocal.get();
    }

    /**
     * Must run before any filter or realm code on this thread reads the client, or that code gets
     * null.
     */
    public static void setCurrentClient(AuthClient client) {
        clientThreadLocal.set(client);
    }

    public static HttpServletRequest getRequest() {
        return requestThreadLocal.get();
    }

    public static void setRequest(HttpServletRequest request) {
        requestThreadLocal.set(request);
    }

    public static HttpServletResponse getResponse() {
        return responseThreadLocal.get();
    }

    public static void setResponse(HttpServletResponse response) {
        responseThreadLocal.set(response);
    }

    public static ErrorConstantHolder getErrorConstantHolder() {
        return errorConstantHolder;
    }

    /**
     * Replaces the holder for all threads at once; call it at startup, before requests use the
     * default.
     */
    public static void setErrorConstantHolder(ErrorConstantHolder errorConstantHolder) {
        EzSecurityContent.errorConstantHolder = errorConstantHolder;
    }

    public static ResponseRetConvert getResponseRetConvert() {
        return responseRetConvert;
    }

    public static void setResponseRetConvert(ResponseRetConvert responseRetConvert) {
        EzSecurityContent.responseRetConvert = responseRetConvert;
    }

    /**
     * Clears every per-request value, so a reused thread does not keep the previous client, login
     * flag, request or response.
     */
    public static void clean() {
        // The two global settings are left as they are.
        clientThreadLocal.remove();
        invokeLogin.remove();
        requestThreadLocal.remove();
        responseThreadLocal.remove();
    }

    /**
     * 调用登录方法
     */
    public static void needLogin() {
        // Only sets the flag; whatever reads getInvokeLogin performs the login, and clean() resets
        // it.
        invokeLogin.set(true);
    }

    public static boolean getInvokeLogin() {
        Boolean ret = invokeLogin.get();
        // An unset flag reads as false, so only needLogin() makes this true.
        return ret == null ? false : ret;
    }
}
