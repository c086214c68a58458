/*
 * Says where the access token goes when requesting a user profile: as a named parameter, or in a
 * header when inHeader is true.
 */
package org.velneria.ezsecurity.oauth2.profile;

public class ProfileRequestScheme {
    /**
     * Token sent as the access_token parameter rather than a header.
     */
    public static final ProfileRequestScheme URL = new ProfileRequestScheme("access_token", false);
    /**
     * Token sent in the Authorization header.
     */
    public static final ProfileRequestScheme HEAD = new ProfileRequestScheme("Authorization", true);
    private final String paramName;
    private final boolean inHeader;

    public ProfileRequestScheme(String paramName, boolean inHeader) {
        this.paramName = paramName;
        this.inHeader = inHeader;
    }

    public boolean isInHeader() {
        return this.inHeader;
    }

    public String getParamName() {
        return this.paramName;
    }
}
