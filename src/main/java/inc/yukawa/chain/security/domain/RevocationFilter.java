/*
 * Query filter that selects revocations by token id.
 */
package inc.yukawa.chain.security.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RevocationFilter {
  private String tokenId;
}
