// Stand-in for the chain base library.
package inc.yukawa.chain.base.mono.dao;

import reactor.core.publisher.Mono;

@FunctionalInterface
public interface MonoLoadDao<K, E> {

  Mono<E> load(K key);
}
