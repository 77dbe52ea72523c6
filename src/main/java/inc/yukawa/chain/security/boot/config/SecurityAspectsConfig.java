/*
 * Wires the account, token-auth and revocation services into the Spring context, with each group
 * switched on by profiles, so that default or all-aspects turns everything on. Account lookups
 * pass from AccountService through a method-reference load DAO into the reactive user-details
 * service, which the token-auth service then uses to check logins. Scheduled task processing is
 * switched on for the context, next to the revocation cleanup job bean.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.base.hibernate.repo.JpaRepo;
import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.security.boot.service.AccountService;
import inc.yukawa.chain.security.data.repo.AccountRepo;
import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.domain.Revocation;
import inc.yukawa.chain.security.domain.RevocationFilter;
import inc.yukawa.chain.security.flux.security.ReactiveAccountUserService;
import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;
import inc.yukawa.chain.security.service.OrgTokenAuthService;
import inc.yukawa.chain.security.service.RevocationAspect;
import inc.yukawa.chain.security.service.RevocationService;
import inc.yukawa.chain.security.service.TokenRevocationCleanupJob;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@EnableScheduling
public class SecurityAspectsConfig {

  /**
   * The user-details service injected here is the one built by userDetailsService below, so login
   * checks find accounts through AccountService.
   */
  @Bean("security.TokenAuthAspect")
  @Profile({"token-auth-aspect", "all-aspects", "default"})
  public OrgTokenAuthService tokenAuthService(ReactiveUserDetailsService userDetailsService,
      JwsTokenFactory tokenFactory, PasswordEncoder encoder) {
    return new OrgTokenAuthService(userDetailsService,
        tokenFactory, encoder);
  }

  @Bean("security.AccountAspect")
  @Profile({"token-auth-aspect", "all-aspects", "default"})
  public AccountService accountEntityService(AccountRepo repo,
      PasswordEncoder encoder) {
    return new AccountService(repo, encoder);
  }

  /**
   * This bean has no profile. The DAO hands each key to AccountService.loadAccount, so it depends
   * on that bean existing.
   */
  @Bean("security.AccountLoadDao")
  public MonoLoadDao<String, Account> loadDao(AccountService service) {
    return service::loadAccount;
  }

  /**
   * The qualifier picks the account DAO by name, so the right bean is injected even if other
   * MonoLoadDao beans exist.
   */
  @Bean
  public ReactiveUserDetailsService userDetailsService(
      @Qualifier("security.AccountLoadDao") MonoLoadDao<String, Account> dao) {
    return new ReactiveAccountUserService(dao);
  }

  @Bean("security.RevocationAspect")
  @Profile({"revocations-aspect", "all-aspects", "default"})
  public RevocationService tokenRevocationService(
      JpaRepo<Long, Revocation, RevocationFilter> repo) {
    return new RevocationService(repo);
  }

  /**
   * The service is injected by the type RevocationAspect, not by the bean name used above.
   */
  @Bean("security.RevocationCleanupJob")
  @Profile({"revocations-aspect", "all-aspects", "default"})
  public TokenRevocationCleanupJob revocationCleanupJob(RevocationAspect service) {
    return new TokenRevocationCleanupJob(service);
  }
}
