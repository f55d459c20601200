/* Stand-in for the maker's zenvizo.adt.ADTContext: the members Superviser calls, nothing more. */
package zenvizo.adt;

/** Root bean of superviser.xml: the saved servers, in list order. */
public class ADTContext {
  private ADTServer[] servers;

  public ADTServer[] getADTServers() {
    return servers;
  }

  public void setADTServers(ADTServer[] servers) {
    this.servers = servers;
  }
}
