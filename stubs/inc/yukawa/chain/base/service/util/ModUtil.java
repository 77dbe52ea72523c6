// Stand-in for the chain base library.
package inc.yukawa.chain.base.service.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import reactor.core.publisher.Flux;

public class ModUtil {

  public static Flux<String> scanRequestNames(Class<?> type,
      Class<? extends Annotation> annotation) {
    return Flux.fromArray(type.getMethods())
        .filter(m -> m.isAnnotationPresent(annotation))
        .map(Method::getName);
  }
}
