// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.domain.result;

public record EditResult(String request, Class<?> type, String key) {
}
