/*
 * String values for the four OAuth2 grant types; note that implicit maps to "token".
 */
package org.velneria.ezsecurity.oauth2.constants;

public interface GrantTypeType {
    /**
     * 授权码模式
     */
    String AUTHORIZATION_CODE = "authorization_code";
    /**
     * 隐式模式
     */
    String IMPLICIT = "token";
    /**
     * 密码模式
     */
    String PASSWORD = "password";

    /**
     * 客户端模式
     */
    String CLIENT_CREDENTIALS = "client_credentials";

}
