// Stand-in for the chain base library.
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class InterceptedRepoAspect<K, E, F> {

  protected final JpaRepo<K, E, F> repo;

  public InterceptedRepoAspect(JpaRepo<K, E, F> repo) {
    this.repo = repo;
  }

  public Flux<E> find(F filter) {
    return repo.find(filter).concatMap(this::afterRead);
  }

  public Mono<QueryResult<E>> query(F filter) {
    return repo.query(filter).flatMap(this::afterQuery);
  }

  public Mono<E> merge(E entity) {
    return repo.merge(entity);
  }

  protected Mono<E> afterRead(E entity) {
    return Mono.just(entity);
  }

  protected Mono<QueryResult<E>> afterQuery(QueryResult<E> result) {
    return Mono.just(result);
  }
}
