/*
 * Binds the generic JPA repository to AccountEntity, keyed by the String userId and queried with
 * an AccountFilter that matches on username.
 */
package inc.yukawa.chain.security.data.repo;

import inc.yukawa.chain.base.hibernate.repo.JpaRepo;
import inc.yukawa.chain.security.domain.AccountEntity;
import inc.yukawa.chain.security.filter.AccountFilter;

import jakarta.persistence.EntityManagerFactory;

public class AccountRepo extends JpaRepo<String, AccountEntity, AccountFilter> {

  public AccountRepo(EntityManagerFactory emf) {
    super(emf, AccountEntity.class);
  }
}
