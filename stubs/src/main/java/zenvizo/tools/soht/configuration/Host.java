/* Stand-in for the maker's zenvizo.tools.soht.configuration.Host: the members Client calls, nothing more. */
package zenvizo.tools.soht.configuration;

/** A remote host and the name of the service the tunnel reaches on it. */
public class Host {
  private final String remoteHost;
  private final String serviceName;

  public Host(String remoteHost, String serviceName) {
    this.remoteHost = remoteHost;
    this.serviceName = serviceName;
  }

  public String getRemoteHost() { return remoteHost; }

  public String getServiceName() { return serviceName; }
}
