package org.velneria.ezsecurity.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTest {
    @Autowired
    private TestRestTemplate rest;

    @Test
    @SuppressWarnings("unchecked")
    void signsInAndCallsGuardedEndpoints() {
        Map<String, Object> signIn = this.rest.postForObject("/sign-in?user=alice&roles=admin", null, Map.class);
        String userToken = ((Map<String, String>) signIn.get("data")).get("userToken");

        assertThat(get("/api/admin/stats", "x-auth-token", userToken)).containsEntry("data", "admin stats");
        assertThat(get("/api/me", "x-auth-token", userToken).get("data").toString()).contains("id=alice");
        assertThat(get("/api/reports", "x-auth-token", userToken)).containsEntry("code", 1403);
        assertThat(get("/api/me", "X-Requested-With", "XMLHttpRequest")).containsEntry("code", 1203);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> get(String path, String header, String value) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(header, value);
        return this.rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
    }
}
