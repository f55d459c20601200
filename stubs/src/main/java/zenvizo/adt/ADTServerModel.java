/* Stand-in for the maker's zenvizo.adt.ADTServerModel: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import zenvizo.server.deploy.ConfigProperty;

/**
 * Observable wrapper of one ADTServer: the saved properties are read from and written to the
 * wrapped server, and the runtime state fires "serverState" and "serverLoaded". Equality is
 * identity, so a model stays a valid map key while its server changes.
 */
public class ADTServerModel {
  private ADTServer server;
  private int state;
  private String stateStatus;
  private boolean loaded;
  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

  public ADTServerModel(ADTServer server) {
    this.server = server;
  }

  /** @param unused always null for the callers */
  public ADTServerModel(ADTServer server, Object unused) {
    this(server);
  }

  /**
   * @return the text of key from the "adt." keys of the zenvizo.ui.resources.Superviser bundle,
   *         or the key itself when it is missing
   */
  public static String getResourceString(String key) {
    try {
      return ResourceBundle.getBundle("zenvizo.ui.resources.Superviser").getString("adt." + key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  public ADTServer getADTServer() {
    return server;
  }

  public void setADTServer(ADTServer server) {
    this.server = server;
  }

  /** The server name, as the list's name column shows it. */
  public String toString() {
    return getName();
  }

  public String getName() {
    return server.getName();
  }

  public void setName(String name) {
    server.setName(name);
  }

  public String getZenvizoServerName() {
    return server.getZenvizoServerName();
  }

  public void setZenvizoServerName(String name) {
    server.setZenvizoServerName(name);
  }

  public String getDescription() {
    return server.getDescription();
  }

  public void setDescription(String description) {
    server.setDescription(description);
  }

  public String getAddress() {
    return server.getAddress();
  }

  public void setAddress(String address) {
    server.setAddress(address);
  }

  public int getPort() {
    return server.getPort();
  }

  public void setPort(int port) {
    server.setPort(port);
  }

  public int getHttpPort() {
    return server.getHttpPort();
  }

  public void setHttpPort(int port) {
    server.setHttpPort(port);
  }

  public String getProtocol() {
    return server.getProtocol();
  }

  public void setProtocol(String protocol) {
    server.setProtocol(protocol);
  }

  public String getUser() {
    return server.getUser();
  }

  public void setUser(String user) {
    server.setUser(user);
  }

  public String getEncPassword() {
    return server.getEncPassword();
  }

  public void setEncPassword(String encPassword) {
    server.setEncPassword(encPassword);
  }

  public boolean isAutoConnect() {
    return server.isAutoConnect();
  }

  public void setAutoConnect(boolean autoConnect) {
    server.setAutoConnect(autoConnect);
  }

  public ConfigProperty[] getFilters() {
    return server.getFilters();
  }

  public void setFilters(ConfigProperty[] filters) {
    server.setFilters(filters);
  }

  /** @return 0 unknown, 1 unreachable, 2 ok, 3 warning, 4 error, 5 info */
  public int getState() {
    return state;
  }

  /** Fires "serverState" when the state changes. */
  public void setState(int state) {
    int old = this.state;
    this.state = state;
    changes.firePropertyChange("serverState", old, state);
  }

  public String getStateStatus() {
    return stateStatus;
  }

  public void setStateStatus(String stateStatus) {
    this.stateStatus = stateStatus;
  }

  /** Fires "serverLoaded" with Boolean values when connected (non-zero) changes. */
  public void setLoaded(int loaded) {
    boolean old = this.loaded;
    this.loaded = loaded != 0;
    changes.firePropertyChange("serverLoaded", old, this.loaded);
  }

  public void addPropertyChangeListener(String property, PropertyChangeListener l) {
    changes.addPropertyChangeListener(property, l);
  }

  public void removePropertyChangeListener(String property, PropertyChangeListener l) {
    changes.removePropertyChangeListener(property, l);
  }
}
