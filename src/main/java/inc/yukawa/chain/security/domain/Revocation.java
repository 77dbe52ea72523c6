/*
 * A persisted record of one revoked token id together with that token's expiry, after which the
 * cleanup job removes the record.
 */
package inc.yukawa.chain.security.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.time.Instant;

import lombok.Data;

@Data
@Entity
public class Revocation {

  @Id
  @GeneratedValue
  private Long id;
  private String tokenId;
  private Instant expires;
}
