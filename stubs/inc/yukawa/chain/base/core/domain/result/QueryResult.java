// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.domain.result;

import java.util.List;

import lombok.Data;

@Data
public class QueryResult<T> {
  private final List<T> items;
  private final long rows;
}
