package org.velneria.ezsecurity.oauth2.profile.impl;

import lombok.Getter;
import lombok.Setter;

/**
 * 微信用户资源; a non-zero errcode is an error.
 */
@Getter
@Setter
public class WeChatOauthResource extends DefaultOauthResource {
    private static final long serialVersionUID = 1L;
    private Integer errcode;
    private String errmsg;
}
