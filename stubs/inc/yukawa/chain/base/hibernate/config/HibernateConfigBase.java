// Stand-in for the chain base library.
package inc.yukawa.chain.base.hibernate.config;

public class HibernateConfigBase {
}
