/*
 * Contract for turning a profile endpoint's HTTP response into a typed user resource.
 */
package org.velneria.ezsecurity.oauth2.profile.extractor;

import org.apache.http.HttpResponse;
import org.velneria.ezsecurity.oauth2.profile.OauthResource;

public interface OAuth2ProfileExtractor<P extends OauthResource> {

    /**
     * 从Http响应中提取用户对象
     *
     * @param response Http响应
     * @return 用户对象
     */
    P extract(HttpResponse response);
}
