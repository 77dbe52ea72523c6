/*
 * An organisation reference kept inside an account's JSON groupContexts list.
 */
package inc.yukawa.chain.security.domain;

import lombok.Data;

@Data
public class GroupContext {
  private String orgId;
}
