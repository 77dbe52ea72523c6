// Stand-in for the chain base library.
package inc.yukawa.chain.base.hibernate.repo;

import inc.yukawa.chain.base.core.domain.result.QueryResult;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

public class JpaRepo<K, E, F> {

  private final EntityManagerFactory emf;
  private final Class<E> type;

  public JpaRepo(EntityManagerFactory emf, Class<E> type) {
    this.emf = emf;
    this.type = type;
  }

  public Flux<E> find(F filter) {
    return inTransaction(em -> {
      CriteriaBuilder cb = em.getCriteriaBuilder();
      CriteriaQuery<E> query = cb.createQuery(type);
      Root<E> root = query.from(type);
      query.where(values(filter).entrySet().stream()
          .map(v -> cb.equal(root.get(v.getKey()), v.getValue()))
          .toArray(Predicate[]::new));
      return em.createQuery(query).getResultList();
    }).flatMapIterable(Function.identity());
  }

  public Mono<QueryResult<E>> query(F filter) {
    return find(filter).collectList().map(items -> new QueryResult<>(items, items.size()));
  }

  public Mono<E> merge(E entity) {
    return inTransaction(em -> {
      Object id = emf.getPersistenceUnitUtil().getIdentifier(entity);
      E stored = id == null ? null : em.find(type, id);
      if (stored == null) {
        return em.merge(entity);
      }
      new BeanWrapperImpl(stored).setPropertyValues(values(entity));
      return stored;
    });
  }

  public Mono<Void> delete(K key) {
    return inTransaction(em -> {
      em.remove(em.getReference(type, key));
      return null;
    }).then();
  }

  private static Map<String, Object> values(Object bean) {
    BeanWrapper wrapper = new BeanWrapperImpl(bean);
    Map<String, Object> values = new HashMap<>();
    for (PropertyDescriptor property : wrapper.getPropertyDescriptors()) {
      Object value = property.getWriteMethod() == null ? null
          : wrapper.getPropertyValue(property.getName());
      if (value != null) {
        values.put(property.getName(), value);
      }
    }
    return values;
  }

  private <T> Mono<T> inTransaction(Function<EntityManager, T> work) {
    return Mono.fromCallable(() -> {
      EntityManager em = emf.createEntityManager();
      try {
        em.getTransaction().begin();
        T result = work.apply(em);
        em.getTransaction().commit();
        return result;
      } finally {
        em.close();
      }
    }).subscribeOn(Schedulers.boundedElastic());
  }
}
