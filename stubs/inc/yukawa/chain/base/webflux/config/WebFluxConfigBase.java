// Stand-in for the chain base library.
package inc.yukawa.chain.base.webflux.config;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.base.core.domain.module.AspectInfo;
import inc.yukawa.chain.base.core.domain.module.ModuleInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.reactivestreams.Publisher;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.util.ClassUtils;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

public abstract class WebFluxConfigBase {

  @Bean
  public abstract RouterFunction<ServerResponse> swaggerRouterFunction();

  @Bean
  public RouterFunction<ServerResponse> aspectRouterFunction(ModuleInfo module,
      ApplicationContext context) {
    RouterFunctions.Builder routes = RouterFunctions.route();
    for (AspectInfo aspect : module.getAspects()) {
      Class<?> type = ClassUtils.resolveClassName(aspect.info().className(), null);
      Object bean = context.getBean(type);
      routes.POST("/" + aspect.info().reg() + "/{request}", req -> call(type, bean, req));
    }
    return routes.build();
  }

  private static Mono<ServerResponse> call(Class<?> type, Object bean, ServerRequest req) {
    return Mono.justOrEmpty(Arrays.stream(type.getMethods())
            .filter(m -> m.getName().equals(req.pathVariable("request"))
                && m.isAnnotationPresent(ChainRequest.class)).findFirst())
        .flatMap(method -> (method.getParameterCount() == 0 ? Mono.just(new Object[0])
            : req.bodyToMono(method.getParameterTypes()[0]).map(body -> new Object[]{body})
                .switchIfEmpty(Mono.error(new IllegalArgumentException("No request body"))))
            .flatMap(args -> Mono.fromCallable(() -> method.invoke(bean, args))))
        .onErrorMap(InvocationTargetException.class, InvocationTargetException::getCause)
        .flatMap(result -> ServerResponse.ok().contentType(MediaType.APPLICATION_JSON)
            .body((Publisher<Object>) result, Object.class))
        .switchIfEmpty(ServerResponse.notFound().build());
  }
}
