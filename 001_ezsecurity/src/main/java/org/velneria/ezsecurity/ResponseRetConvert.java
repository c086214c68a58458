package org.velneria.ezsecurity;

import javax.servlet.http.HttpServletRequest;

import org.velneria.Ret;

/**
 * Converts a Ret for the given request; the default returns the Ret itself unchanged.
 */
public interface ResponseRetConvert {

    /**
     * 转换结果数据
     * @param ret     结果对象
     * @param request 请求对象
     * @return 转换后的数据
     */
    default Object convert(Ret<?> ret, HttpServletRequest request) {
        return ret;
    }
}
