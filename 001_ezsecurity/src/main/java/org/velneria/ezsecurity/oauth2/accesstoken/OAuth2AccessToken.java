/*
 * Serializable value for a token endpoint's answer: access token, refresh token, token type and
 * expires-in, filled by snake_case JSON mapping.
 */
package org.velneria.ezsecurity.oauth2.accesstoken;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * access token响应
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuth2AccessToken implements Serializable {
    private static final long serialVersionUID = 1L;
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private int expiresIn;
}
