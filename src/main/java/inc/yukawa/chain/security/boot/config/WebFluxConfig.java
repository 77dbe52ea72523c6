/*
 * Sets up the reactive web layer: a redirect for the Swagger UI path, functional routes that
 * exchange JSON credentials or an existing token for a bearer token, and a global error handler.
 * Request bodies on the auth routes are read as maps. A missing required field raises
 * IllegalArgumentException, which the error handler turns into a 400 response. Each error the
 * handler writes becomes a JSON ResultDetail carrying the message, the status and the exception
 * class.
 */
package inc.yukawa.chain.security.boot.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.result.ResultDetail;
import inc.yukawa.chain.base.webflux.config.WebFluxConfigBase;
import inc.yukawa.chain.security.service.OrgTokenAuthService;

import jakarta.persistence.EntityExistsException;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.NoResultException;
import jakarta.persistence.PessimisticLockException;
import jakarta.validation.ValidationException;

import java.net.URI;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.reactive.error.ErrorWebExceptionHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.util.Assert;
import org.springframework.web.reactive.config.EnableWebFlux;
import org.springframework.web.reactive.config.ResourceHandlerRegistry;
import org.springframework.web.reactive.config.WebFluxConfigurer;
import org.springframework.web.reactive.function.client.WebClientResponseException;
import org.springframework.web.reactive.function.server.HandlerFunction;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;

@Configuration
@EnableWebFlux
public class WebFluxConfig extends WebFluxConfigBase implements WebFluxConfigurer {

  private static final Logger LOG = LoggerFactory.getLogger(WebFluxConfig.class);

  @Override
  public void addResourceHandlers(ResourceHandlerRegistry registry) {
    // no static resource handlers
  }

  @Override
  public RouterFunction<ServerResponse> swaggerRouterFunction() {
    // The relative target resolves against the request path, so /swagger-ui/index.html is sent to
    // /webjars/swagger-ui/index.html with a permanent (308) redirect.
    return RouterFunctions.route(
        RequestPredicates.GET("/swagger-ui/index.html"),
        req -> ServerResponse
            .permanentRedirect(URI.create("../webjars/swagger-ui/index.html"))
            .build());
  }

  @Bean
  @Profile({"token-auth-aspect", "all-aspects", "default"})
  public RouterFunction<ServerResponse> authRouterFunction(OrgTokenAuthService auth) {
    // username and password must be present, as checked by field. orgId is optional and is passed
    // as null when it is absent.
    HandlerFunction<ServerResponse> login = req -> tokenResponse(req, body -> auth.login(
        field(body, "username"), field(body, "password"), (String) body.get("orgId")));
    // Three paths share the login handler. The refresh path instead reads the existing token from
    // the token field.
    return RouterFunctions.route()
        .POST("/auth/login", login)
        .POST("/auth/token", login)
        .POST("/oauth/token", login)
        .POST("/auth/refresh", req -> tokenResponse(req, body -> auth.refresh(field(body, "token"))))
        .build();
  }

  private static Mono<ServerResponse> tokenResponse(ServerRequest req,
      Function<Map<?, ?>, Mono<String>> issue) {
    // An empty body becomes an empty map, so the issue function still runs and a missing field is
    // reported rather than skipped. The issued token is returned as access_token together with
    // token_type bearer.
    return req.bodyToMono(Map.class).defaultIfEmpty(Map.of()).flatMap(issue::apply)
        .flatMap(token -> ServerResponse.ok().contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("access_token", token, "token_type", "bearer")));
  }

  private static String field(Map<?, ?> body, String name) {
    // When the field is absent, Assert.notNull throws IllegalArgumentException with a message such
    // as "Missing field username", and globalErrorHandler maps that to 400.
    Assert.notNull(body.get(name), "Missing field " + name);
    return (String) body.get(name);
  }

  @Bean
  @Order(-2)
  public ErrorWebExceptionHandler globalErrorHandler(ObjectMapper objectMapper) {
    return (exchange, t) -> {
      HttpStatusCode statusCode;
      // Validation failures, bad arguments, persistence lookup, conflict and lock errors, and
      // rejected credentials all become 400. They are logged at debug level with only the frame
      // that threw them.
      if (t instanceof ValidationException ||
          t instanceof IllegalArgumentException ||
          t instanceof EntityExistsException ||
          t instanceof EntityNotFoundException ||
          t instanceof NoResultException ||
          t instanceof PessimisticLockException ||
          t instanceof BadCredentialsException) {
        LOG.debug("Handling bad request error {} {} from {}", t.getClass(), t.getMessage(),
            t.getStackTrace()[0]);
        statusCode = HttpStatus.BAD_REQUEST;
      } else if (t instanceof WebClientResponseException) {
        LOG.warn("Handling external service error {} {} from {}", t.getClass(), t.getMessage(),
            t.getStackTrace()[0]);
        statusCode = ((WebClientResponseException) t).getStatusCode();
      } else if (t instanceof ResponseStatusException) {
        LOG.warn("Handling external service error {} {} from {}", t.getClass(), t.getMessage(),
            t.getStackTrace()[0]);
        statusCode = ((ResponseStatusException) t).getStatusCode();
      } else {
        LOG.error("Internal server error", t);
        statusCode = HttpStatus.INTERNAL_SERVER_ERROR;
      }
      final ServerHttpResponse rsp = exchange.getResponse();
      DataBufferFactory bufferFactory = rsp.bufferFactory();
      // The body is serialized when the response subscribes. For HttpStatus values,
      // statusCode.toString gives text such as "400 BAD_REQUEST".
      Mono<DataBuffer> dataBuffer = Mono
          .just(bufferFactory.allocateBuffer())
          .map(b -> {
            try {
              return b.write(objectMapper.writeValueAsBytes(
                  ResultDetail.error(t.getMessage(), statusCode.toString(), t.getClass())));
            } catch (JsonProcessingException e) {
              LOG.error("Error during error handling", e);
              return b.write(e.getMessage().getBytes());
            }
          });

      // The status and content type are set before writeWith, because the headers are committed
      // once the body is written.
      rsp.setStatusCode(statusCode);
      rsp.getHeaders().setContentType(MediaType.APPLICATION_JSON);
      return rsp.writeWith(dataBuffer);
    };
  }
}
