/*
 * Query filter that selects accounts by username; the no-argument constructor lets request bodies
 * be bound to it.
 */
package inc.yukawa.chain.security.filter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AccountFilter {
  private String username;
}
