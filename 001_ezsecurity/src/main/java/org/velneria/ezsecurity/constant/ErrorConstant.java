/*
 * Maps numeric security error codes to short messages, registered once when the class loads.
 */
package org.velneria.ezsecurity.constant;

import java.util.HashMap;
import java.util.Map;

public class ErrorConstant {
    public static final Map<Integer, String> CODE_MAP_MSG = new HashMap<>();
    //未认证
    public static int UN_AUTHENTICATED = 1203;
    //未授权
    public static int UN_AUTHORIZED = 1403;

    static {
        CODE_MAP_MSG.put(UN_AUTHENTICATED, "未认证");
        CODE_MAP_MSG.put(UN_AUTHORIZED, "未授权");
    }

    /**
     * Returns the registered message, or null for any code not put in the map.
     */
    public static String getMsg(int code) {
        return CODE_MAP_MSG.get(code);
    }
}
