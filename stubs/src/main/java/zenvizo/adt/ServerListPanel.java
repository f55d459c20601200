/* Stand-in for the maker's zenvizo.adt.ServerListPanel: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import zenvizo.adt.common.ServerListModel;

/**
 * The server list: a table built by createServerTable and drawn by createTableRenderer (both
 * called by the constructor), with hooks for a double click and a right click on a row.
 */
public class ServerListPanel extends JPanel implements PropertyChangeListener, TableModelListener {
  protected ServerListModel serverListModel;
  protected JTable serverTable;

  public ServerListPanel(ServerListModel slModel) {
    super(new BorderLayout());
    serverListModel = slModel;
    serverTable = createServerTable(slModel);
    serverTable.setDefaultRenderer(Object.class, createTableRenderer());
    slModel.addTableModelListener(this);
    serverTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        boolean right = SwingUtilities.isRightMouseButton(e);
        int row = serverTable.rowAtPoint(e.getPoint());
        if (right && row >= 0)
          serverTable.setRowSelectionInterval(row, row);
        int[] rows = serverTable.getSelectedRows();
        if (rows.length == 0)
          return;
        if (right)
          doRightMouseClick(rows, serverTable.getSelectedColumns(),
              SwingUtilities.convertMouseEvent(serverTable, e, ServerListPanel.this));
        else if (e.getClickCount() == 2)
          doDoubleClick(rows, serverTable.getSelectedColumns(), e);
      }
    });
    add(new JScrollPane(serverTable), BorderLayout.CENTER);
  }

  public JTable createServerTable(ServerListModel slModel) {
    return new JTable(slModel);
  }

  /** @return the renderer of every column */
  public TableCellRenderer createTableRenderer() {
    return new DefaultTableCellRenderer();
  }

  /** Called on a double click, with at least one row selected. */
  public void doDoubleClick(int[] rows, int[] cols, MouseEvent e) {
  }

  /** Called on a right click, which selects the row under the pointer; e is in panel coordinates. */
  public void doRightMouseClick(int[] rows, int[] cols, MouseEvent e) {
  }

  public JTable getServerTable() {
    return serverTable;
  }

  public ADTServerModel getADTServerModel(int row) {
    return serverListModel.get(row);
  }

  /** @return the first selected server, or null (also when the selection stands on no row) */
  public ADTServerModel getSelectedServer() {
    int row = serverTable.getSelectedRow();
    return row < 0 || row >= serverListModel.getSize() ? null : serverListModel.get(row);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    serverTable.repaint();
  }

  public void tableChanged(TableModelEvent e) {
    revalidate();
    repaint();
  }
}
