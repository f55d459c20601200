/* Stand-in for the maker's zenvizo.adt.ServerListManager: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import zenvizo.adt.common.ServerListModel;

/**
 * Owns the server list model and loads it from the server list file, an ADTContext written with
 * java.beans.XMLEncoder.
 */
public class ServerListManager {
  private final ServerListModel slModel;

  /**
   * @param slModel the model to fill, or null for a new one
   * @param contextFile the file to load through initServerList, or null for an empty list
   */
  public ServerListManager(ServerListModel slModel, File contextFile) {
    this.slModel = slModel != null ? slModel : new ServerListModel();
    if (contextFile != null)
      initServerList(contextFile);
  }

  /** Adds every server of the file that has a name. */
  public void initServerList(File contextFile) {
    ADTServer[] servers = initADTServersArray(contextFile);
    for (int i = 0; servers != null && i < servers.length; i++) {
      if (servers[i].getName() != null)
        addADTServer(new ADTServerModel(servers[i], null));
    }
  }

  /** @return the servers of the ADTContext saved in f, or null if it cannot be read */
  public ADTServer[] initADTServersArray(File f) {
    try (XMLDecoder in = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)))) {
      return ((ADTContext) in.readObject()).getADTServers();
    } catch (Exception e) {
      return null;
    }
  }

  public void addADTServer(ADTServerModel server) {
    slModel.add(server);
  }

  public void removeADTServer(ADTServerModel server) {
    slModel.remove(server);
  }

  public ADTServerModel getADTServer(int i) {
    return slModel.get(i);
  }

  public int size() {
    return slModel.size();
  }

  public ServerListModel getServerListModel() {
    return slModel;
  }
}
