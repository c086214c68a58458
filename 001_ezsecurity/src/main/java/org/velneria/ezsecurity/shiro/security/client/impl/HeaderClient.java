/*
 * BaseClient variant whose credentials come from a named request header through
 * HeaderCredentialsExtractor. The constructor builds the extractor from headerName once, so
 * calling setHeaderName later does not change what the extractor reads. The no-arg constructor
 * leaves the extractor unset, and init rejects that.
 */
package org.velneria.ezsecurity.shiro.security.client.impl;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.shiro.util.Assert;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.impl.HeaderCredentialsExtractor;
import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;

@Getter
@Setter
@NoArgsConstructor
public class HeaderClient extends BaseClient {
    private String headerName;

    public HeaderClient(String name, String headerName, ProfileCreator profileCreator) {
        this.setName(name);
        this.headerName = headerName;
        super.setCredentialsExtractor(new HeaderCredentialsExtractor(this.headerName));
        super.setProfileCreator(profileCreator);
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        super.init();
        // On top of BaseClient's checks, init also requires headerName.
        Assert.notNull(this.getAuthType(), "name can not be null");
        Assert.notNull(this.headerName, "headerName can not be null");
    }
}
