/*
 * Defines the revocation requests. revoke and isRevoked are marked @ChainRequest; cleanup is not,
 * and TokenRevocationCleanupJob calls it.
 */
package inc.yukawa.chain.security.service;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.security.domain.Revocation;

import reactor.core.publisher.Mono;

public interface RevocationAspect {

  @ChainRequest
  Mono<Revocation> revoke(Revocation revocation);

  @ChainRequest
  Mono<Boolean> isRevoked(String tokenId);

  Mono<Long> cleanup();
}
