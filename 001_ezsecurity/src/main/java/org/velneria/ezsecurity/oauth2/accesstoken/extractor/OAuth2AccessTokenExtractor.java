package org.velneria.ezsecurity.oauth2.accesstoken.extractor;

import org.apache.http.HttpResponse;
import org.velneria.ezsecurity.oauth2.accesstoken.OAuth2AccessToken;

/**
 * Turns a token endpoint's HTTP response into an OAuth2AccessToken.
 */
public interface OAuth2AccessTokenExtractor {

    /**
     * 从Http响应中提取access token对象
     *
     * @param response Http响应
     * @return access token对象
     */
    OAuth2AccessToken extract(HttpResponse response);
}
