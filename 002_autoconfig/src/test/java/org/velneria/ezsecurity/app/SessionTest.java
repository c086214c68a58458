/*
 * Checks, with session support on, that each token keeps one server session until logout, and that
 * the unauthenticated code and message come from configuration. An ez-security property sets the
 * code, and a test property read by TestApp's advice sets the message.
 */
package org.velneria.ezsecurity.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.velneria.ezsecurity.app.TestApp.T;
import static org.velneria.ezsecurity.app.TestApp.token;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = {"ez-security.enable-session=true", "ez-security.un-authenticated-code=4010",
        "test.unauthenticated-msg=请先登录"})
@AutoConfigureMockMvc
class SessionTest {
    @Autowired
    MockMvc mvc;

    String session(String token) throws Exception {
        return mvc.perform(get("/api/session").header(T, token)).andReturn().getResponse().getContentAsString();
    }

    @Test
    void oneSessionPerTokenUntilLogout() throws Exception {
        String a = token(60, "u1", "", "");
        String id = session(a);
        // The same token finds the same session again; a token for another id gets a different
        // one.
        assertEquals(id, session(a));
        assertNotEquals(id, session(token(60, "u2", "", "")));
        mvc.perform(get("/logout").header(T, a));
        // After /logout the same token no longer maps to the old session id.
        assertNotEquals(id, session(a));
    }

    @Test
    void unAuthenticatedCodeAndMessageAreConfigured() throws Exception {
        mvc.perform(WebTest.ajax("/api/me")).andExpect(content().json("{code:4010,msg:'请先登录'}"));
    }
}
