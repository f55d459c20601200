/* Stand-in for the maker's zenvizo.adt.common.ServerListModel: the members Superviser calls, nothing more. */
package zenvizo.adt.common;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import zenvizo.adt.ADTServerModel;

/** Table of the servers, one row per ADTServerModel; by default a single column shows the model. */
public class ServerListModel extends AbstractTableModel {
  protected String[] colName;
  private final ArrayList<ADTServerModel> servers = new ArrayList<ADTServerModel>();

  public ServerListModel() {
    initColumnName();
  }

  /** Fills colName; called by the constructor. */
  public void initColumnName() {
    colName = new String[] {"Server"};
  }

  public ADTServerModel get(int index) {
    return servers.get(index);
  }

  public int getSize() {
    return servers.size();
  }

  public int size() {
    return servers.size();
  }

  /** Appends a server and fires the insertion of its row. */
  public void add(ADTServerModel server) {
    servers.add(server);
    fireTableRowsInserted(servers.size() - 1, servers.size() - 1);
  }

  /** Removes a server and fires the deletion of its row. */
  public void remove(ADTServerModel server) {
    int i = servers.indexOf(server);
    if (i >= 0) {
      servers.remove(i);
      fireTableRowsDeleted(i, i);
    }
  }

  public int getRowCount() {
    return servers.size();
  }

  public int getColumnCount() {
    return colName.length;
  }

  public String getColumnName(int col) {
    return colName[col];
  }

  public Object getValueAt(int row, int col) {
    return get(row);
  }
}
