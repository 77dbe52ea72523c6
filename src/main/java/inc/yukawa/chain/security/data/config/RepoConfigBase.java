/*
 * Declares the two JPA repository beans, one for accounts and one for token revocations, each
 * built on the context's EntityManagerFactory. The class carries no @Configuration, so its @Bean
 * methods take effect only where a configuration class extends or registers it.
 */
package inc.yukawa.chain.security.data.config;

import inc.yukawa.chain.base.hibernate.repo.JpaRepo;
import inc.yukawa.chain.security.data.repo.AccountRepo;
import inc.yukawa.chain.security.domain.Revocation;
import inc.yukawa.chain.security.domain.RevocationFilter;

import jakarta.persistence.EntityManagerFactory;

import org.springframework.context.annotation.Bean;

public class RepoConfigBase {

  @Bean
  public AccountRepo accountRepo(EntityManagerFactory emf) {
    return new AccountRepo(emf);
  }

  @Bean
  public JpaRepo<Long, Revocation, RevocationFilter> revocationRepo(EntityManagerFactory emf) {
    return new JpaRepo<>(emf, Revocation.class);
  }
}
