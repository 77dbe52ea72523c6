/*
 * Provides the shared WebFlux security setup. It builds the password encoder and the JWT factory
 * from the configured secret and lifetime, and configureBase wires a bearer-token
 * AuthenticationWebFilter into a ServerHttpSecurity that subclasses go on to finish. For each
 * request carrying an Authorization header, the manager verifies the token through
 * JwsTokenFactory, rejects ids that the optional RevocationAspect reports as revoked, and turns
 * the subject and roles claims into an authenticated token.
 */
package inc.yukawa.chain.security.jwt.config;

import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;
import inc.yukawa.chain.security.service.RevocationAspect;

import java.time.Duration;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.web.server.SecurityWebFiltersOrder;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.server.authentication.AuthenticationWebFilter;

import reactor.core.publisher.Mono;

public class WebFluxSecurityBase {

  /**
   * Empty by default, and JwsTokenFactory then generates a random key of its own.
   */
  @Value("${chain.security.jwt.secret:}")
  private String secret;

  /**
   * The token lifetime, given as an ISO-8601 duration; it is one hour unless configured.
   */
  @Value("${chain.security.jwt.ttl:PT1H}")
  private Duration ttl;

  /**
   * This bean is optional; without a RevocationAspect no revocation lookup is made, and every
   * validly signed, unexpired token passes.
   */
  @Autowired(required = false)
  private RevocationAspect revocations;

  @Bean
  public PasswordEncoder passwordEncoder() {
    // Delegating encoder: each stored hash begins with an id prefix that selects the algorithm, as
    // in the test's {noop}guest.
    return PasswordEncoderFactories.createDelegatingPasswordEncoder();
  }

  @Bean
  public JwsTokenFactory tokenFactory() {
    return new JwsTokenFactory(secret, ttl);
  }

  /**
   * These paths open without authentication are Swagger UI, its webjars and the OpenAPI docs;
   * subclasses can override the method to return more paths.
   */
  public List<String> permitAllEndpoints() {
    return List.of("/swagger-ui/**", "/webjars/**", "/v3/api-docs/**");
  }

  /**
   * This manager is not a bean; it is created here for the bearer filter that configureBase
   * builds.
   */
  public ReactiveAuthenticationManager authenticationManager() {
    JwsTokenFactory tokenFactory = tokenFactory();
    // The credentials hold the raw token string. If filterWhen rejects a revoked id, the Mono is
    // left empty and switchIfEmpty turns that into the "Token revoked" error. Surviving claims
    // become a token whose principal is the subject and whose authorities come from the roles
    // list. A parse failure already arrives as a BadCredentialsException from parseToken.
    return auth -> tokenFactory.parseToken((String) auth.getCredentials())
        .filterWhen(claims -> revocations == null ? Mono.just(true)
            : revocations.isRevoked(claims.getId()).map(revoked -> !revoked))
        .switchIfEmpty(Mono.error(new BadCredentialsException("Token revoked")))
        .map(claims -> new UsernamePasswordAuthenticationToken(claims.getSubject(),
            auth.getCredentials(), AuthorityUtils.createAuthorityList(claims.get("roles", List.class))));
  }

  /**
   * Subclasses call this method and then add their own rules. CSRF, HTTP Basic and form login are
   * disabled, which leaves the bearer filter as the only authentication set up here.
   */
  protected ServerHttpSecurity configureBase(ServerHttpSecurity http) {
    AuthenticationWebFilter bearer = new AuthenticationWebFilter(authenticationManager());
    // The converter accepts only headers starting with "Bearer " and strips those 7 characters:
    // "Bearer abc" gives "abc" as both principal and credentials. Other schemes yield an empty
    // result, and the filter then passes the request on without authenticating it.
    bearer.setServerAuthenticationConverter(exchange -> Mono
        .justOrEmpty(exchange.getRequest().getHeaders().getFirst(HttpHeaders.AUTHORIZATION))
        .filter(header -> header.startsWith("Bearer "))
        .map(header -> new UsernamePasswordAuthenticationToken(header.substring(7), header.substring(7))));
    // Only the permitAllEndpoints paths get a rule here; rules for every other path are left to
    // the caller.
    return http
        .csrf(ServerHttpSecurity.CsrfSpec::disable)
        .httpBasic(ServerHttpSecurity.HttpBasicSpec::disable)
        .formLogin(ServerHttpSecurity.FormLoginSpec::disable)
        // Without a token, pass the filter by: it answers 401 to a failed login too.
        .addFilterAt((exchange, chain) -> exchange.getRequest().getHeaders()
            .containsKey(HttpHeaders.AUTHORIZATION) ? bearer.filter(exchange, chain)
            : chain.filter(exchange), SecurityWebFiltersOrder.AUTHENTICATION)
        .authorizeExchange(e -> e
            .pathMatchers(permitAllEndpoints().toArray(String[]::new)).permitAll());
  }
}
