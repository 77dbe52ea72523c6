/*
 * The concrete JPA entity for accounts; the one-argument constructor sets only the id.
 */
package inc.yukawa.chain.security.domain;

import jakarta.persistence.Entity;

@Entity
public class AccountEntity extends Account {

  public AccountEntity() {
  }

  public AccountEntity(String userId) {
    setUserId(userId);
  }
}
