/*
 * Runs end-to-end tests against a server on a random port: WebTestClient drives the HTTP API and
 * the JwsTokenFactory bean decodes the issued tokens. The tests expect seeded accounts admin, user
 * and guest whose passwords equal their names, with admin a member of org-a and org-b. They cover
 * login and refresh, route guarding, an open profile, module info and Swagger, account requests,
 * revocation and the cleanup job.
 */
package inc.yukawa.chain.security.boot;

import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;
import inc.yukawa.chain.security.service.TokenRevocationCleanupJob;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import io.jsonwebtoken.Claims;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.reactive.server.WebTestClient;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItems;
import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureWebTestClient
class SecurityApplicationTest {

  @Autowired
  WebTestClient web;

  @Autowired
  JwsTokenFactory tokens;

  /**
   * Sends the body as JSON, with a bearer header only when a token is given; a null token sends no
   * Authorization header at all.
   */
  WebTestClient.ResponseSpec post(String uri, String token, Object body) {
    return web.post().uri(uri).headers(h -> Optional.ofNullable(token).ifPresent(h::setBearerAuth))
        .bodyValue(body).exchange();
  }

  /**
   * Returns the access_token field of the JSON reply without checking the status, so a failed call
   * shows up later as a null token.
   */
  String token(String uri, Map<String, String> body) {
    return (String) post(uri, null, body).expectBody(Map.class).returnResult()
        .getResponseBody().get("access_token");
  }

  /**
   * The test accounts use their username as their password.
   */
  String login(String username) {
    return token("/auth/login", Map.of("username", username, "password", username));
  }

  @Test
  void loginAndRefresh() {
    // With no orgId given, admin's token carries the default organisation, org-a.
    assertEquals("org-a", tokens.parseToken(login("admin")).block().get("orgId"));
    // /oauth/token also returns an access_token; this call asks for org-b explicitly.
    String token = token("/oauth/token", Map.of("username", "admin", "password", "admin",
        "orgId", "org-b"));
    // After a refresh, the token still carries org-b and also the organisationIds copied from
    // admin's details.
    Claims claims = tokens.parseToken(token("/auth/refresh", Map.of("token", token))).block();
    assertEquals("org-b", claims.get("orgId"));
    assertEquals(List.of("org-a", "org-b"), claims.get("organisationIds"));
    // Each of these cases expects 400: a tampered token, a wrong password, a user outside org-b,
    // and a login with no password.
    post("/auth/refresh", null, Map.of("token", token + "x")).expectStatus().isBadRequest();
    post("/auth/login", null, Map.of("username", "admin", "password", "x"))
        .expectStatus().isBadRequest();
    post("/auth/login", null, Map.of("username", "user", "password", "user", "orgId", "org-b"))
        .expectStatus().isBadRequest();
    post("/auth/login", null, Map.of("username", "user")).expectStatus().isBadRequest();
  }

  @Test
  void guard() {
    // With no token, the request passes authentication and authorization refuses it with 401. A
    // user token authenticates but lacks the rights, giving 403. A tampered token fails in the
    // bearer filter, giving 401.
    post("/module/loadModuleInfo", null, "").expectStatus().isUnauthorized();
    post("/module/loadModuleInfo", login("user"), "").expectStatus().isForbidden();
    post("/module/loadModuleInfo", login("admin") + "x", "").expectStatus().isUnauthorized();
  }

  /**
   * This nested context runs with the open and all-aspects profiles, and there any bearer string
   * is expected to reach the endpoint.
   */
  @Nested
  @ActiveProfiles({"open", "all-aspects"})
  class OpenProfile {

    @Test
    void anyBearerTokenIsLetThrough(@Autowired WebTestClient open) {
      open.post().uri("/module/loadModuleInfo").headers(h -> h.setBearerAuth("any")).exchange()
          .expectStatus().isOk();
    }
  }

  @Test
  void moduleInfoAndSwagger() {
    // RANDOM_PORT sets server.port to 0, which appears in the expected aspect URL; the request
    // names are expected to include both account and revocation requests.
    post("/module/loadModuleInfo", login("admin"), "").expectBody()
        .jsonPath("$.name").isEqualTo("Security Module")
        .jsonPath("$.aspects[*].url").value(hasItems("http://localhost:0/account"))
        .jsonPath("$.aspects[*].requests[*]").value(hasItems("queryAccounts", "revoke"));
    web.get().uri("/swagger-ui/index.html").exchange().expectStatus().isPermanentRedirect()
        .expectHeader().location("../webjars/swagger-ui/index.html");
  }

  @Test
  void accountRequests() {
    String admin = login("admin");
    // Three accounts are expected, and rows holds that count.
    post("/account/queryAccounts", admin, Map.of()).expectBody().jsonPath("$.rows").isEqualTo(3);
    // Looking up guest by username yields one account whose details userId is u-guest.
    post("/account/findAccounts", admin, Map.of("username", "guest")).expectBody()
        .jsonPath("$[*].details.userId").value(contains("u-guest"));
    // Only the username and status are sent, and the response is not checked.
    post("/account/editAccount", admin, Map.of("username", "guest", "status", "INACTIVE"));
    // The status has changed, while the password and roles keep their stored values.
    post("/account/loadAccount", admin, "guest").expectBody()
        .jsonPath("$.status").isEqualTo("INACTIVE")
        .jsonPath("$.password").isEqualTo("{noop}guest")
        .jsonPath("$.roles[0]").isEqualTo("ROLE_USER");
    // Once guest is INACTIVE, logging in is refused.
    post("/auth/login", null, Map.of("username", "guest", "password", "guest"))
        .expectStatus().isBadRequest();
    // Deleting guest is expected to end in a server error.
    post("/account/deleteAccount", admin, "guest").expectStatus().is5xxServerError();
  }

  @Test
  void revokedTokenIsRefused() {
    // Each login gets a random token id, so revoking the second token leaves the first one usable.
    String admin = login("admin");
    String revoked = login("admin");
    Claims claims = tokens.parseToken(revoked).block();
    // The revocation is stored under the token's id, with the token's own expiry.
    post("/revocation/revoke", admin, Map.of("tokenId", claims.getId(),
        "expires", claims.getExpiration().toInstant().toString()));
    post("/module/loadModuleInfo", revoked, "").expectStatus().isUnauthorized();
    post("/module/loadModuleInfo", admin, "").expectStatus().isOk();
  }

  @Test
  void cleanupJobDeletesExpiredRevocations(@Autowired TokenRevocationCleanupJob job) {
    String admin = login("admin");
    // One revocation is already expired and the other expires far in the future, so only the first
    // should be deleted.
    post("/revocation/revoke", admin, Map.of("tokenId", "old", "expires", "2020-01-01T00:00:00Z"));
    post("/revocation/revoke", admin, Map.of("tokenId", "new", "expires", "2100-01-01T00:00:00Z"));
    // The job is called directly instead of waiting for the schedule; it blocks until the
    // deletions are done.
    job.cleanup();
    post("/revocation/isRevoked", admin, "old").expectBody(Boolean.class).isEqualTo(false);
    post("/revocation/isRevoked", admin, "new").expectBody(Boolean.class).isEqualTo(true);
  }
}
