/*
 * Serves Spring Security's reactive user lookup from an account DAO and wraps each loaded Account
 * as an AccountUser; the name passed in is used directly as the DAO key.
 */
package inc.yukawa.chain.security.flux.security;

import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.security.domain.Account;

import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;

import reactor.core.publisher.Mono;

public class ReactiveAccountUserService implements ReactiveUserDetailsService {

  private final MonoLoadDao<String, Account> dao;

  public ReactiveAccountUserService(MonoLoadDao<String, Account> dao) {
    this.dao = dao;
  }

  @Override
  public Mono<UserDetails> findByUsername(String username) {
    return dao.load(username).map(AccountUser::new);
  }
}
