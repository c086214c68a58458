/*
 * Argument checks that throw IllegalArgumentException with the given message; notEmpty rejects
 * null and the zero-length string but accepts whitespace.
 */
package org.velneria.ezsecurity.utils;

public class Assert {
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notEmpty(String text, String message) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
