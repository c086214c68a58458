/*
 * Serializable user profile exposed as a map of attributes.
 */
package org.velneria.ezsecurity.oauth2.profile;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户资源
 */
public interface OauthResource extends Serializable {

    Map<String, Object> getAttributes();
}
