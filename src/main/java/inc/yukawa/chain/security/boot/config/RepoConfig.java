/*
 * Registers the repository configuration inherited from the base class as a Spring configuration,
 * adding nothing of its own.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.security.data.config.RepoConfigBase;

import org.springframework.context.annotation.Configuration;

@Configuration
public class RepoConfig extends RepoConfigBase {
}
