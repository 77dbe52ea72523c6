// Stand-in for the chain base library.
package inc.yukawa.chain.base.service.util;

public class ExtHostUtil {

  public static String getExtServiceUrl(String[] schemes, String host, String port, String path) {
    return schemes[0] + "://" + host + ":" + port + path;
  }
}
