/*
 * Stores and looks up token revocations through the generic JPA repo, and deletes those whose
 * expiry has passed.
 */
package inc.yukawa.chain.security.service;

import inc.yukawa.chain.base.hibernate.repo.JpaRepo;
import inc.yukawa.chain.security.domain.Revocation;
import inc.yukawa.chain.security.domain.RevocationFilter;

import java.time.Instant;

import reactor.core.publisher.Mono;

public class RevocationService implements RevocationAspect {

  private final JpaRepo<Long, Revocation, RevocationFilter> repo;

  public RevocationService(JpaRepo<Long, Revocation, RevocationFilter> repo) {
    this.repo = repo;
  }

  @Override
  public Mono<Revocation> revoke(Revocation revocation) {
    return repo.merge(revocation);
  }

  @Override
  public Mono<Boolean> isRevoked(String tokenId) {
    // Returns true when at least one revocation matches the id, so duplicate records for the same
    // id give the same answer.
    return repo.find(new RevocationFilter(tokenId)).hasElements();
  }

  @Override
  public Mono<Long> cleanup() {
    // Loads every revocation, keeps those that expired before now and deletes them one at a time;
    // the count is the number deleted. A revocation whose expires is null throws in the filter.
    Instant now = Instant.now();
    return repo.find(new RevocationFilter(null))
        .filter(r -> r.getExpires().isBefore(now))
        .concatMap(r -> repo.delete(r.getId()).thenReturn(r))
        .count();
  }
}
