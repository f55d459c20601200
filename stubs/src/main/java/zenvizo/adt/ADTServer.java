/* Stand-in for the maker's zenvizo.adt.ADTServer: the members Superviser calls, nothing more. */
package zenvizo.adt;

import zenvizo.server.deploy.ConfigProperty;

/**
 * One server of the server list, as saved in superviser.xml: a public bean, so XMLEncoder and
 * XMLDecoder can write and read it. The password is kept only in its encrypted form.
 */
public class ADTServer implements Cloneable {
  private String name;
  private String zenvizoServerName;
  private String description;
  private String address;
  private int port;
  private int httpPort;
  private String protocol;
  private String user;
  private String encPassword;
  private boolean autoConnect;
  private ConfigProperty[] filters;
  private String defaultFilter;

  /** A shallow copy, so an edit dialog can work on it and be cancelled. */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getZenvizoServerName() {
    return zenvizoServerName;
  }

  public void setZenvizoServerName(String zenvizoServerName) {
    this.zenvizoServerName = zenvizoServerName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public int getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(int httpPort) {
    this.httpPort = httpPort;
  }

  /** @return "http", "https" or null */
  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getEncPassword() {
    return encPassword;
  }

  public void setEncPassword(String encPassword) {
    this.encPassword = encPassword;
  }

  public boolean isAutoConnect() {
    return autoConnect;
  }

  public void setAutoConnect(boolean autoConnect) {
    this.autoConnect = autoConnect;
  }

  /** @return the user filters saved for this server, or null for none */
  public ConfigProperty[] getFilters() {
    return filters;
  }

  public void setFilters(ConfigProperty[] filters) {
    this.filters = filters;
  }

  /** @return a system filter key, the name of a user filter, or null */
  public String getDefaultFilter() {
    return defaultFilter;
  }

  public void setDefaultFilter(String defaultFilter) {
    this.defaultFilter = defaultFilter;
  }
}
