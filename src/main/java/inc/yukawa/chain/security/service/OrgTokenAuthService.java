/*
 * Issues tokens scoped to an organisation. login checks the password with the encoder, while
 * refresh needs only a valid token and keeps that token's orgId. Both paths then reload the user,
 * require an enabled account, and build the claims from the account's details plus an orgId before
 * JwsTokenFactory signs the token. Failures surface as BadCredentialsException.
 */
package inc.yukawa.chain.security.service;

import inc.yukawa.chain.security.flux.security.AccountUser;
import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;

import reactor.core.publisher.Mono;

public class OrgTokenAuthService {

  private final ReactiveUserDetailsService userDetailsService;
  private final JwsTokenFactory tokenFactory;
  private final PasswordEncoder encoder;

  public OrgTokenAuthService(ReactiveUserDetailsService userDetailsService,
      JwsTokenFactory tokenFactory, PasswordEncoder encoder) {
    this.userDetailsService = userDetailsService;
    this.tokenFactory = tokenFactory;
    this.encoder = encoder;
  }

  public Mono<String> login(String username, String password, String orgId) {
    // The raw password is matched against the stored encoded value, so "guest" matches
    // "{noop}guest".
    return createToken(username, user -> encoder.matches(password, user.getPassword()), orgId);
  }

  /**
   * The account is loaded again, so a disabled account cannot refresh, and the new token takes the
   * current details and roles rather than copies from the old one. The orgId is carried over, as
   * with org-b in the test.
   */
  public Mono<String> refresh(String token) {
    return tokenFactory.parseToken(token)
        .flatMap(claims -> createToken(claims.getSubject(), user -> true,
            claims.get("orgId", String.class)));
  }

  // Detail keys as AccountService's defaults.
  private Mono<String> createToken(String username, Predicate<UserDetails> check, String orgId) {
    // An unknown user (an empty Mono), a disabled account and a failed check all produce the same
    // "Bad credentials" error, so the response does not say which one occurred.
    return userDetailsService.findByUsername(username)
        .filter(user -> user.isEnabled() && check.test(user))
        .switchIfEmpty(Mono.error(new BadCredentialsException("Bad credentials")))
        .map(user -> {
          // The details are copied so the account's own map is left unchanged. The cast holds for
          // users from ReactiveAccountUserService, and a null details map throws at this point.
          Map<String, Object> claims = new HashMap<>(((AccountUser) user).getDetails());
          // Without an orgId, the token takes the details' defaultOrgId; in the test, admin gets
          // org-a.
          claims.put("orgId", orgId == null ? claims.get("defaultOrgId") : orgId);
          // An explicit orgId must be in the details' organisationIds collection, while the
          // default is not checked. Admin, with [org-a, org-b], may choose org-b, but user is
          // refused org-b.
          if (orgId != null && !(claims.get("organisationIds") instanceof Collection<?> ids
              && ids.contains(orgId))) {
            // Because it is thrown inside map, this exception becomes the error signal of the
            // returned Mono.
            throw new BadCredentialsException("Not a member of organisation " + orgId);
          }
          return tokenFactory.createToken(user, claims);
        });
  }
}
