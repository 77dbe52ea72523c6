/*
 * Issues and verifies HS256-signed JWTs with a single HMAC key that is fixed when the factory is
 * constructed. createToken applies the caller's claims first and then sets the subject, roles, a
 * random id, the issue time and the expiry, so these entries override caller claims of the same
 * name. parseToken checks the signature and the expiry and reports every failure as a
 * BadCredentialsException.
 */
package inc.yukawa.chain.security.jwt.token;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKey;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import reactor.core.publisher.Mono;

public class JwsTokenFactory {

  private final SecretKey key;
  private final Duration ttl;

  public JwsTokenFactory(String secret, Duration ttl) {
    // A null or empty secret yields a freshly generated key, so tokens verify only with this
    // instance and stop verifying after a restart. Otherwise the secret's UTF-8 bytes form the
    // key, and Keys.hmacShaKeyFor throws WeakKeyException if there are fewer than 32.
    this.key = secret == null || secret.isEmpty() ? Jwts.SIG.HS256.key().build()
        : Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    this.ttl = ttl;
  }

  public String createToken(UserDetails user, Map<String, ?> claims) {
    // A single instant serves as both iat and exp, so exp is always iat plus ttl: an issue time of
    // 10:00:00 with PT1H gives an expiry of 11:00:00.
    Instant now = Instant.now();
    // The roles claim lists authority names, which WebFluxSecurityBase turns back into
    // authorities. The random UUID becomes the token id, and revocations refer to tokens by that
    // id.
    return Jwts.builder()
        .claims(claims)
        .subject(user.getUsername())
        .claim("roles", user.getAuthorities().stream().map(GrantedAuthority::getAuthority).toList())
        .id(UUID.randomUUID().toString())
        .issuedAt(Date.from(now))
        .expiration(Date.from(now.plus(ttl)))
        .signWith(key, Jwts.SIG.HS256)
        .compact();
  }

  public Mono<Claims> parseToken(String token) {
    // fromCallable defers parsing, so an exception becomes an error signal instead of being thrown
    // to the caller. Every failure, including a bad signature, a malformed token or an expired
    // token, is mapped to a BadCredentialsException that keeps the cause.
    return Mono.fromCallable(() -> Jwts.parser().verifyWith(key).build().parseSignedClaims(token)
        .getPayload()).onErrorMap(e -> new BadCredentialsException("Invalid token", e));
  }
}
