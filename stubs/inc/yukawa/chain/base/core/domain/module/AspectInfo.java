// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.domain.module;

import inc.yukawa.chain.base.core.domain.info.Info;

import java.util.Set;

public record AspectInfo(String url, Info info, Set<String> requests) {
}
