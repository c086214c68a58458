// Stand-in for the maker's own library class org.velneria.ErrorCodeException, written for this project's callers.
package org.velneria;

/**
 * An unchecked exception that carries an error code beside its message.
 */
public class ErrorCodeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final int code;

    public ErrorCodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
