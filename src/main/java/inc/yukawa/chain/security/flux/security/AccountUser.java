/*
 * Adapts an Account to Spring Security's User and also keeps the account's details map, so that
 * token creation can copy those details into claims.
 */
package inc.yukawa.chain.security.flux.security;

import inc.yukawa.chain.security.domain.Account;

import java.util.Map;

import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;

public class AccountUser extends User {

  private final Map<String, Object> details;

  public AccountUser(Account account) {
    // Only ACTIVE accounts are enabled; the non-expired, credentials-non-expired and non-locked
    // flags are always true. Role names become authorities unchanged, so ROLE_USER stays
    // ROLE_USER. User's constructor rejects a null username or password.
    super(account.getUsername(), account.getPassword(),
        account.getStatus() == Account.Status.ACTIVE, true, true, true,
        AuthorityUtils.createAuthorityList(account.getRoles()));
    this.details = account.getDetails();
  }

  public Map<String, Object> getDetails() {
    return details;
  }
}
