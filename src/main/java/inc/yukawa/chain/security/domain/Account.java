/*
 * Holds the account fields shared by persistent account types. As a mapped superclass it has no
 * table of its own, and AccountEntity inherits its columns. Lombok generates the accessors, equals
 * and hashCode.
 */
package inc.yukawa.chain.security.domain;

import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Data
@MappedSuperclass
public class Account {

  /**
   * The primary key is userId, not username, so a lookup by name has to go through a filter.
   */
  @Id
  private String userId;
  private String username;
  private String password;
  /**
   * The status is stored as the constant's name, so renaming a constant orphans rows already
   * saved; AccountUser enables only ACTIVE accounts.
   */
  @Enumerated(EnumType.STRING)
  private Status status;
  private String defaultOrgId;
  /**
   * The roles, group contexts and details are each stored in a single JSON column rather than in
   * join tables.
   */
  @JdbcTypeCode(SqlTypes.JSON)
  private List<String> roles;
  @JdbcTypeCode(SqlTypes.JSON)
  private List<GroupContext> groupContexts;
  @JdbcTypeCode(SqlTypes.JSON)
  private Map<String, Object> details;

  public enum Status { ACTIVE, INACTIVE }
}
