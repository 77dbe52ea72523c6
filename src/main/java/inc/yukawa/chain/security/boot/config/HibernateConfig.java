/*
 * Registers a Spring configuration that takes all of its Hibernate setup from its base class and
 * binds the properties found under the spring.jpa prefix.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.base.hibernate.config.HibernateConfigBase;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "spring.jpa")
public class HibernateConfig extends HibernateConfigBase {
}
