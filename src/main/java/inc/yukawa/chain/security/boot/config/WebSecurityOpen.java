/*
 * Replaces the JWT access rules when the open profile is active, keeping the inherited base setup
 * and endpoint list. Every authentication attempt succeeds and is granted the ROLE_ADMIN
 * authority, so the authenticated rule below admits every request that reaches the manager.
 */
package inc.yukawa.chain.security.boot.config;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.method.configuration.EnableReactiveMethodSecurity;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.web.server.SecurityWebFilterChain;

import reactor.core.publisher.Mono;

@Configuration
@EnableWebFluxSecurity
@EnableReactiveMethodSecurity
@Profile("open")
public class WebSecurityOpen extends WebSecurityJwt {

  /**
   * Drops the parent's role rule, so any exchange only needs to be authenticated, which the
   * manager below always grants.
   */
  @Override
  @Bean
  public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http) {
    return configureBase(http)
        .authorizeExchange(e -> e
            .anyExchange().authenticated())
        .build();
  }

  @Override
  public ReactiveAuthenticationManager authenticationManager() {
    return auth -> Mono.just(new UsernamePasswordAuthenticationToken(auth.getName(), "Anonymous",
        Collections.singletonList(new SimpleGrantedAuthority("ROLE_ADMIN"))));
  }

}
