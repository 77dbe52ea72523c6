// Stand-in for the chain base library.
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.module.ModuleInfo;
import inc.yukawa.chain.base.core.service.ModuleAspect;

import reactor.core.publisher.Mono;

public class ModuleService implements ModuleAspect {

  private final ModuleInfo info;

  public ModuleService(ModuleInfo info) {
    this.info = info;
  }

  @Override
  public Mono<ModuleInfo> loadModuleInfo() {
    return Mono.just(info);
  }
}
