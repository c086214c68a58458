/*
 * Keeps one Exception per thread, so a failure stored by one step can be read later on the same
 * thread.
 */
package org.velneria.ezsecurity.shiro.content;

public class SecurityExceptionContent {
    private static final ThreadLocal<Exception> exceptionThreadLocal = new ThreadLocal<>();

    public static Exception getException() {
        return exceptionThreadLocal.get();
    }

    public static void setException(Exception exception) {
        exceptionThreadLocal.set(exception);
    }

    /**
     * Clear after use, or a pooled thread keeps the old exception for its next task.
     */
    public static void removeException() {
        exceptionThreadLocal.remove();
    }
}
