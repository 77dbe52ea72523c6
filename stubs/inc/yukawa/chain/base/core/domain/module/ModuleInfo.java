// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.domain.module;

import java.util.Set;

import lombok.Data;

@Data
public class ModuleInfo {
  private final String name;
  private final String reg;
  private final String description;
  private final String url;
  private final String version;
  private Set<AspectInfo> aspects;
}
