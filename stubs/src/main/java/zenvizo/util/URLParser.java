/* Stand-in for the maker's zenvizo.util.URLParser: the members Superviser calls, nothing more. */
package zenvizo.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Splits a server URL such as http://user:pass@host:8080/serverName#4010. The file is the path
 * without its leading '/', the anchor the text after '#'. A missing port gives 80 (443 for https),
 * a missing user, password or anchor gives null.
 */
public class URLParser {
  private final String protocol;
  private final String host;
  private final int port;
  private final String file;
  private final String user;
  private final String password;
  private final String anchor;

  public URLParser(String url) throws URISyntaxException {
    URI u = new URI(url);
    protocol = u.getScheme();
    host = u.getHost();
    port = u.getPort() >= 0 ? u.getPort() : "https".equalsIgnoreCase(protocol) ? 443 : 80;
    String path = u.getPath() == null ? "" : u.getPath();
    file = path.startsWith("/") ? path.substring(1) : path;
    String info = u.getUserInfo();
    int i = info == null ? -1 : info.indexOf(':');
    user = i < 0 ? info : info.substring(0, i);
    password = i < 0 ? null : info.substring(i + 1);
    anchor = u.getFragment();
  }

  public String getProtocol() {
    return protocol;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getFile() {
    return file;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;
  }

  public String getAnchor() {
    return anchor;
  }
}
