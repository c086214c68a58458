package org.velneria.ezsecurity.shiro.content;

import org.velneria.ezsecurity.shiro.security.client.AuthClient;

//客户端用户
public class ClientContent {

    private static final ThreadLocal<AuthClient> clientThreadLocal = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> invokeLogin = new ThreadLocal<>();

    public static AuthClient getCurrentClient() {
        return clientThreadLocal.get();
    }

    public static void setCurrentClient(AuthClient client) {
        clientThreadLocal.set(client);
    }

    /**
     * Clears both values, so a reused thread does not keep the previous client or login flag.
     */
    public static void clean() {
        clientThreadLocal.remove();
        invokeLogin.remove();
    }

    /**
     * 调用登录方法
     */
    public static void needLogin() {
        invokeLogin.set(true);
    }

    public static boolean getInvokeLogin() {
        Boolean ret = invokeLogin.get();
        // An unset flag reads as false, so only needLogin() makes this true.
        return ret == null ? false : ret;
    }
}
