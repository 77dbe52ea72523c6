/*
 * Starts the Spring Boot application and points JPA entity scanning at the security domain
 * package, which holds AccountEntity and Revocation.
 */
package inc.yukawa.chain.security.boot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;

@SpringBootApplication
@EntityScan("inc.yukawa.chain.security.domain")
public class SecurityApplication {

  public static void main(String[] args) {
    SpringApplication.run(SecurityApplication.class, args);
  }
}
