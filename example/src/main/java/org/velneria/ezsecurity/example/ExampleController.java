/*
 * REST endpoints of the example: a sign-in that mints a user and an application token from request
 * parameters, and guarded resources protected by the starter's rules and Shiro annotations. Both
 * tokens carry the same kind of profile, with id, roles and permissions, and are built with
 * private keys from example.* properties; ExampleApplication reads the public keys from the
 * corresponding properties.
 */
package org.velneria.ezsecurity.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.velneria.Ret;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.EncryptionJwtTokenGenerator;
import org.velneria.ezsecurity.shiro.security.client.impl.ezjwt.SignatureJwtTokenGenerator;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.utils.SubjectUtils;

@RestController
public class ExampleController {
    private final SignatureJwtTokenGenerator userTokenGenerator;
    private final EncryptionJwtTokenGenerator applicationTokenGenerator;

    public ExampleController(@Value("${example.user-private-key}") String userPrivateKey,
                             @Value("${example.application-private-key}") String applicationPrivateKey) {
        // One generator per token kind, built once from the configured keys and reused for every
        // sign-in.
        this.userTokenGenerator = new SignatureJwtTokenGenerator(userPrivateKey);
        this.applicationTokenGenerator = new EncryptionJwtTokenGenerator(applicationPrivateKey);
    }

    /**
     * Issues a user token and an application token for the user, roles and permissions given; there is
     * no password, as the example has no user store.
     */
    @PostMapping("/sign-in")
    public Ret<Map<String, String>> signIn(@RequestParam String user,
                                           @RequestParam(defaultValue = "") List<String> roles,
                                           @RequestParam(defaultValue = "") List<String> permissions,
                                           @RequestParam(defaultValue = "3600") long expiresIn) {
        Map<String, String> tokens = new HashMap<>();
        // expiresIn is passed as the lifetime in seconds, one hour unless given; each token gets
        // its own freshly built profile.
        tokens.put("userToken", this.userTokenGenerator.generate(expiresIn, profile(user, roles, permissions)));
        tokens.put("applicationToken",
                this.applicationTokenGenerator.generate(expiresIn, profile(user, roles, permissions)));
        return Ret.success(tokens);
    }

    private static SubjectProfile profile(String user, List<String> roles, List<String> permissions) {
        SubjectProfile profile = new SubjectProfile();
        profile.setId(user);
        // Roles and permissions are stored as lists, the only shape
        // ExampleApplication.attributeSet turns into rights.
        profile.getAttributes().put("roles", roles);
        profile.getAttributes().put("permissions", permissions);
        return profile;
    }

    @GetMapping("/api/me")
    public Ret<SubjectProfile> me() {
        // Returns the authenticated profile with its id and attributes; the tests look for the id
        // in it.
        return Ret.success(SubjectUtils.getSessionProfileWithAuth());
    }

    /**
     * No annotation here: access to this path and /api/reports is left to the filter chain rules,
     * which the test shows admit an admin to stats but refuse reports with 1403.
     */
    @GetMapping("/api/admin/stats")
    public Ret<String> adminStats() {
        return Ret.success("admin stats");
    }

    @GetMapping("/api/reports")
    public Ret<List<String>> reports() {
        return Ret.success(Arrays.asList("report-1", "report-2"));
    }

    /**
     * Checked by Shiro at the method, on top of whatever the chain rules require for the path.
     */
    @RequiresRoles("admin")
    @GetMapping("/api/annotated/admin")
    public Ret<String> annotatedAdmin() {
        return Ret.success("admin by annotation");
    }

    @RequiresPermissions("report:write")
    @PostMapping("/api/annotated/reports")
    public Ret<String> annotatedWrite() {
        return Ret.success("report written");
    }
}
