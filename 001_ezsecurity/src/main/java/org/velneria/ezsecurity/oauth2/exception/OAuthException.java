package org.velneria.ezsecurity.oauth2.exception;

/**
 * An OAuth2 exchange with the provider failed.
 */
public class OAuthException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OAuthException(String message) {
        super(message);
    }
}
