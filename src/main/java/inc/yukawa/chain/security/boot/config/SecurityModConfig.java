/*
 * Describes this service as a module for discovery. It builds one AspectInfo for each listed
 * aspect interface, bundles them into a ModuleInfo, and exposes a ModuleService over that info.
 * The module URL and every aspect URL come from the external host settings inherited from the base
 * class.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.module.AspectInfo;
import inc.yukawa.chain.base.core.domain.module.ModuleInfo;
import inc.yukawa.chain.base.core.service.ModuleAspect;
import inc.yukawa.chain.base.service.ModuleService;
import inc.yukawa.chain.base.service.config.ModAspectConfigBase;
import inc.yukawa.chain.base.service.util.ExtHostUtil;
import inc.yukawa.chain.base.service.util.ModUtil;
import inc.yukawa.chain.security.service.AccountAspect;
import inc.yukawa.chain.security.service.RevocationAspect;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile({"mod-aspect", "all-aspects", "default"})
public class SecurityModConfig extends ModAspectConfigBase {

  @Bean
  public ModuleAspect modAspect(ModuleInfo info) {
    return new ModuleService(info);
  }

  @Bean
  public Set<AspectInfo> aspectInfos() {
    return Arrays.stream(new Class<?>[]{
        AccountAspect.class,
        ModuleAspect.class,
        RevocationAspect.class
    }).map(cls -> {
      String apiUrl = apiUrl("security");
      // Names come from the class name. For example, AccountAspect gives the name Account and the
      // reg account, so its URL becomes apiUrl plus "/account". replace removes every occurrence
      // of Aspect, not just the suffix.
      String name = cls.getSimpleName().replace("Aspect", "");
      String reg = name.toLowerCase();
      // Collects the request names found through the ChainRequest annotation into a set, so a name
      // that appears twice is kept once.
      Set<String> requests = ModUtil.scanRequestNames(cls, ChainRequest.class)
          .toStream().collect(Collectors.toSet());
      return new AspectInfo(apiUrl + "/" + reg, new Info(name, reg, cls.getName()), requests);
    }).collect(Collectors.toSet());
  }

  @Bean
  public ModuleInfo moduleInfo(Set<AspectInfo> aspects) {
    String apiUrl = apiUrl("security");
    ModuleInfo modInfo = new ModuleInfo("Security Module",
        "security", null, apiUrl, "3.3.0");
    modInfo.setAspects(aspects);
    return modInfo;
  }

  @Override
  protected String apiUrl(String reg) {
    return ExtHostUtil.getExtServiceUrl(this.extSchemes, this.extHost, this.extPort,
        this.extPath);
  }
}
