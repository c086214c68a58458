/*
 * BaseClient variant whose credentials come from a named request parameter through
 * ParamCredentialsExtractor. The constructor builds the extractor from paramName once, so calling
 * setParamName later does not change what the extractor reads. The no-arg constructor leaves the
 * extractor unset, and init rejects that.
 */
package org.velneria.ezsecurity.shiro.security.client.impl;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.shiro.util.Assert;
import org.velneria.ezsecurity.shiro.security.credentials.extractor.impl.ParamCredentialsExtractor;
import org.velneria.ezsecurity.shiro.security.profile.ProfileCreator;

@Getter
@Setter
@NoArgsConstructor
public class ParamClient extends BaseClient {
    private String paramName;

    public ParamClient(String name, String paramName, ProfileCreator profileCreator) {
        this.setName(name);
        this.paramName = paramName;
        super.setCredentialsExtractor(new ParamCredentialsExtractor(this.paramName));
        super.setProfileCreator(profileCreator);
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        super.init();
        // On top of BaseClient's checks, init also requires paramName.
        Assert.notNull(this.getAuthType(), "name can not be null");
        Assert.notNull(this.paramName, "paramName can not be null");
    }
}
