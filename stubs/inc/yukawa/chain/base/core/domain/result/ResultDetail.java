// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.domain.result;

public record ResultDetail(String message, String code, Class<?> type) {

  public static ResultDetail error(String message, String code, Class<?> type) {
    return new ResultDetail(message, code, type);
  }
}
