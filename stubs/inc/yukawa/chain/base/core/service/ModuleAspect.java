// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.service;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.base.core.domain.module.ModuleInfo;

import reactor.core.publisher.Mono;

public interface ModuleAspect {

  @ChainRequest
  Mono<ModuleInfo> loadModuleInfo();
}
