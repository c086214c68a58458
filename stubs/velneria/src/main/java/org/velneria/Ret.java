// Stand-in for the maker's own library class org.velneria.Ret, written for this project's callers.
package org.velneria;

/**
 * A response envelope: code 0 is success, any other code an error with its message.
 */
public class Ret<T> {
    public static final int SUCCESS_CODE = 0;
    private int code;
    private String msg;
    private T data;

    public Ret() {
    }

    public Ret(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> Ret<T> success(T data) {
        return new Ret<>(SUCCESS_CODE, "success", data);
    }

    public static <T> Ret<T> error(int code, String msg) {
        return new Ret<>(code, msg, null);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
