/*
 * QQ profile resource exposing openId; other profile fields land in the inherited attributes.
 */
package org.velneria.ezsecurity.oauth2.profile.impl;

import lombok.Getter;
import lombok.Setter;

/**
 * QQ用户资源
 */
@Getter
@Setter
public class QQOauthResource extends DefaultOauthResource {
    private static final long serialVersionUID = 1L;
    private String openId;
}
