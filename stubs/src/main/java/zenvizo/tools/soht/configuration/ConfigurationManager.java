/* Stand-in for the maker's zenvizo.tools.soht.configuration.ConfigurationManager: the members Client calls, nothing more. */
package zenvizo.tools.soht.configuration;

import java.util.List;

/** Settings of the HTTP tunnel: the server's tunnel URL and the hosts it serves. */
public class ConfigurationManager {
  private boolean statelessConnection;
  private String serverURL;
  private List hosts;

  public void setUseStatelessConnection(boolean value) { statelessConnection = value; }

  public boolean isUseStatelessConnection() { return statelessConnection; }

  /** @param url the tunnel service, for instance http://host:8080/soht/service */
  public void setServerURL(String url) { serverURL = url; }

  public String getServerURL() { return serverURL; }

  public void setHosts(List value) { hosts = value; }

  public List getHosts() { return hosts; }
}
