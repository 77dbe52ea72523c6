// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.anno;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ChainRequest {
}
