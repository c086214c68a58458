/*
 * Checks, against a live Redis, that a request authenticated with a signed token leaves three keys
 * behind: the token's session key, the session itself and the authorization cache entry for the
 * client and profile id. The test properties switch on session support and the Redis cache, and
 * requests run through MockMvc.
 */
package org.velneria.ezsecurity.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.velneria.ezsecurity.app.TestApp.T;
import static org.velneria.ezsecurity.app.TestApp.token;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;

// needs a Redis on 127.0.0.1:6379 (.ci/run starts one)
@SpringBootTest(properties = {"ez-security.enable-session=true", "ez-security.enable-redis-cache=true",
        "spring.redis.host=127.0.0.1"})
@AutoConfigureMockMvc
class RedisTest {
    @Autowired
    MockMvc mvc;
    @Autowired
    StringRedisTemplate redis;

    @Test
    void keyStoreSessionsAndAuthorizationCacheAreInRedis() throws Exception {
        // A fresh id per run keeps the authorization key from matching one left by an earlier run
        // against the same Redis.
        String id = "r" + System.nanoTime();
        String t = token(60, id, "admin", "");
        // The admin path needs role admin, so this call proves the token's roles are honoured and
        // fills the authorization cache checked below.
        assertEquals(id, mvc.perform(get("/api/admin/x").header(T, t)).andReturn().getResponse().getContentAsString());
        String session = mvc.perform(get("/api/session").header(T, t)).andReturn().getResponse().getContentAsString();
        // The session key is stored under the MD5 hex of the whole token string, not under the
        // token itself.
        assertEquals(Boolean.TRUE, redis.hasKey("ez-security:session-key:" + DigestUtils.md5Hex(t)));
        assertEquals(Boolean.TRUE, redis.hasKey("session:" + session));
        assertEquals(Boolean.TRUE, redis.hasKey("authorization:EZ_JWT_USER:" + id));
    }
}
