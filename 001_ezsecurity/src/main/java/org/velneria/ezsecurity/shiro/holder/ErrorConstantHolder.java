package org.velneria.ezsecurity.shiro.holder;

/**
 * Supplies the error codes for unauthenticated and unauthorized requests and the message of a code.
 */
public interface ErrorConstantHolder {
    int getUnAuthenticated();

    int getUnAuthorized();

    String getErrorMsg(int code);
}
