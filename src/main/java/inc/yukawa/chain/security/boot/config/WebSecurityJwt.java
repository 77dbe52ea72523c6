/*
 * Secures the service with JWT-based WebFlux security on top of the shared base setup. The
 * token-issuing endpoints are left open to callers, and everything else is restricted to admin
 * roles. The profile list matches when jwt is active or when open is not.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.security.jwt.config.WebFluxSecurityBase;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.config.annotation.method.configuration.EnableReactiveMethodSecurity;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.SecurityWebFilterChain;

@Configuration
@EnableWebFluxSecurity
@EnableReactiveMethodSecurity
@Profile({"jwt", "!open"})
public class WebSecurityJwt extends WebFluxSecurityBase {

  // Copies the base list into a new list and adds the four token endpoints, so callers without a
  // token can log in or refresh.
  @Override
  @Bean("security.PermitEndpoints")
  public List<String> permitAllEndpoints() {
    List<String> all = new ArrayList<>(super.permitAllEndpoints());
    all.add("/oauth/token");
    all.add("/auth/token");
    all.add("/auth/login");
    all.add("/auth/refresh");
    return all;
  }

  @Bean
  public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http) {
    return configureBase(http)
        .authorizeExchange(e -> e
            .pathMatchers("/auth/**").authenticated())
        .authorizeExchange(e -> e
            .anyExchange().hasAnyAuthority("ROLE_ADMIN", "ROLE_AUTH_ADMIN"))
        .build();
  }
}
