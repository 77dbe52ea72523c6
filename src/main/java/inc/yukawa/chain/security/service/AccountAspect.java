/*
 * Lists the account requests the module exposes, each marked @ChainRequest and taking one
 * argument. The tests call each as POST /account/<method name> with that argument as the JSON
 * body. Loading and deleting go by username, finding and querying take an AccountFilter, and
 * editing takes a whole Account.
 */
package inc.yukawa.chain.security.service;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.filter.AccountFilter;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface AccountAspect {

  @ChainRequest
  Mono<Account> loadAccount(String username);

  @ChainRequest
  Flux<Account> findAccounts(AccountFilter filter);

  @ChainRequest
  Mono<QueryResult<Account>> queryAccounts(AccountFilter filter);

  /**
   * The test sends only a username and a status here, then expects the stored password and roles
   * to be unchanged.
   */
  @ChainRequest
  Mono<EditResult> editAccount(Account acc);

  @ChainRequest
  Mono<EditResult> deleteAccount(String username);
}
