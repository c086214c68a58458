/*
 * Starts the app with sessions and the Redis cache switched on but Redis auto-configuration
 * excluded, so no RedisTemplate bean exists. It then checks that sessions and role checks still
 * work in memory.
 */
package org.velneria.ezsecurity.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.velneria.ezsecurity.app.TestApp.T;
import static org.velneria.ezsecurity.app.TestApp.token;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = {"ez-security.enable-session=true", "ez-security.enable-redis-cache=true",
        "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration"})
@AutoConfigureMockMvc
class NoRedisTemplateTest {
    @Autowired
    MockMvc mvc;

    @Test
    void withoutRedisTemplateSessionsAndRolesStayInMemory() throws Exception {
        String t = token(60, "m1", "admin", "");
        String session = mvc.perform(get("/api/session").header(T, t)).andReturn().getResponse().getContentAsString();
        // The same token must see the same session on a second request, so its session key was
        // stored and looked up without Redis.
        assertEquals(session, mvc.perform(get("/api/session").header(T, t)).andReturn().getResponse().getContentAsString());
        // The admin path answers with the token's subject id m1.
        assertEquals("m1", mvc.perform(get("/api/admin/x").header(T, t)).andReturn().getResponse().getContentAsString());
    }
}
