// Stand-in for the chain base library.
package inc.yukawa.chain.base.core.domain.info;

public record Info(String name, String reg, String className) {
}
