// Stand-in for the chain base library.
package inc.yukawa.chain.base.service.config;

import org.springframework.beans.factory.annotation.Value;

public abstract class ModAspectConfigBase {

  @Value("${chain.ext.schemes:http}")
  protected String[] extSchemes;

  @Value("${chain.ext.host:localhost}")
  protected String extHost;

  @Value("${chain.ext.port:${server.port:8080}}")
  protected String extPort;

  @Value("${chain.ext.path:}")
  protected String extPath;

  protected abstract String apiUrl(String reg);
}
