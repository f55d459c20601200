/*
 * Shows one page at a time of the recovery entries a server holds for one JNDI name, and lets the
 * user filter, view, recover or delete them. init() asks an Admin connection for the entry count
 * under the current date range and method filter, fixes the page index, then calls list(), which
 * fetches that page, rebuilds the table model and sets the column widths. Each entry is a list of
 * strings: field 0 is read as a time, field 1 as a sequence number, and field 3 is shown as the
 * method. Every server call opens its own Admin through superviser.connectAdmin() and calls
 * remove() on it in a finally block. Button commands arrive at actionPerformed.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.AbstractTablePanel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.NavigatorDlog;
import zenvizo.ui.TableSorter;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

public class RecoverListPanel
  extends AbstractList
  implements ActionListener, Runnable {

  NavigatorDlog navigator;
  /**
   * One element per entry of the loaded page, each an ArrayList of the fields of one server line;
   * list() replaces it on every load.
   */
  ArrayList list = new ArrayList();
  /**
   * Total entry count under the current filter, as returned by the server in init().
   */
  int nbMsg;
  String type;
  JLabel info;
  DateChooser dateChooser = new DateChooser(true);
  /**
   * The range and the method filter are passed unchanged to both the count call and the list call,
   * so the two calls describe the same set of entries.
   */
  long beginTime;
  long endTime;
  String methodFilter;
  RecoverEntryTableModel recoverEntryTableModel;

  RecoverListPanel(String name, String jndiName, Superviser superviser) {
    this.superviser = superviser;
    this.name = name;
    this.jndiName = jndiName;
    editable = true;
    isEditable = true;
    isAlterable = true;
    allowDuplicate = false;
    useTitlePanel = true;
    initialize();
    // list() checks info for null, because the label only exists from this point on.
    info = new JLabel("Info");
    this.getButtonPanel().add(info, BorderLayout.WEST);
  }
  public void run() {
    // Runnable entry point that performs the same full reload as init().
    init();
  }
  void init() {
    Admin admin = null;
    try {
      admin = superviser.connectAdmin();
      nbMsg = admin.getRecoveryCount(jndiName, beginTime, endTime, methodFilter);
      // nbPage is the zero-based index of the last page, e.g. 45 entries at 20 per page gives 44 /
      // 20 = 2, so pages 0 to 2; with 0 entries Java's truncating division gives -1 / 20 = 0, one
      // empty page.
      nbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
      // A page beyond the last one, for example after a filter shrank the count, falls back to the
      // first page.
      if (page > nbPage) page = 0;
      // This also sets the inherited start field, e.g. page 2 at 20 per page requests 20 entries
      // starting at 40.
      list(start = page * superviser.getNbMsgPerPage(), superviser.getNbMsgPerPage());
    }
    catch (Exception e) {
      e.printStackTrace();
      if (superviser.client.verbose) {
        System.err.println(e.toString());
      }
    }
    finally {
      // If connecting failed, admin is still null and the exception thrown here is swallowed by
      // the empty catch.
      try { admin.remove(); }
      catch (Exception e) {
      }
    }
  }
  void list(int start, int count) {
    Admin admin = null;
    try {
      admin = superviser.connectAdmin();
      // The count comes before the start offset in this call.
      String[] t = admin.listRecovery(jndiName, beginTime, endTime, methodFilter, count, start);
      if (t == null) {
        // A null result becomes one empty string; the empty line it produces is skipped below.
        t = new String[] {""};
      }
      String buff = StringUtility.ToString(t);
      // The joined text is split on newlines, one entry per non-empty line, and each line is split
      // on form feeds into its fields.
      StringParser sp = new StringParser(buff, "\n");
      list = new ArrayList();
      while (sp.hasMoreTokens()) {
        String s = sp.nextToken();
        // Verbose trace, in which form feeds print as ':' and tabs as '-'.
        if (superviser.client.verbose) System.err.println("--> recover [" + s.replace('\f',':').replace('\t','-') + "]");
        if (s.length() == 0) continue;
        StringParser sp2 = new StringParser(s, "\f");
        ArrayList l = new ArrayList();
        while (sp2.hasMoreTokens()) {
          l.add(sp2.nextToken());
        }
        list.add(l);
      }
      // Page numbers are shown one-based, e.g. page index 0 of nbPage 2 reads "Page 1 / 3".
      if (info != null) info.setText("Page " + (page + 1) + " / " + (nbPage + 1));
      recoverEntryTableModel = new RecoverEntryTableModel(list);
      this.setTableModel(recoverEntryTableModel);
      // Widths are set again after each model change: with line numbers on, column 0 is fixed at
      // 30 pixels and the date column moves to index 1, which gets 130.
      if (table != null && table.getColumnModel() != null) {
        TableColumn tc;
        int idx = 0;
        if (DomainSuperviser.displayLineNumber) {
          tc = table.getColumnModel().getColumn(idx++);
          tc.setMaxWidth(30);
          tc.setMinWidth(30);
          tc.setPreferredWidth(30);
        }
        tc = table.getColumnModel().getColumn(idx);
        tc.setWidth(130);
        tc.setMinWidth(130);
        tc.setPreferredWidth(130);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      if (superviser.client.verbose) {
        System.err.println(e.toString());
      }
    }
    finally {
      try { admin.remove(); }
      catch (Exception e) {
      }
    }
  }
  public String          getPanelTitle() {
    String m = Superviser.getResourceString("recover.panelTitle");
    // Only the part of name after the last '/' replaces "%s", e.g. "queue/orders" gives "orders";
    // a name without '/' is used whole.
    int slash = name.lastIndexOf('/');
    if (slash != -1) {
      m = m.replaceAll("%s", name.substring(slash + 1));
    }
    else {
      m = m.replaceAll("%s", name);
    }
    return m;
  }
  public ArrayListTableModel     createTableModel() {
    // Keeps the field pointing at the same model the panel installs.
    return recoverEntryTableModel = new RecoverEntryTableModel(list);
  }
  public Object          createNewObject(Object o) {
    return o;
  }
  public String          getWarningReplaceMessage(Object object) {
    return "";
  }
  public AbstractEditDialog getEditDialog(Object obj) {
    DataDialog dd;
    String txt = Superviser.getResourceString("recover.editDialogTitle");
    Window parent = UIFactory.getParentWindow(this);
    // The dialog constructor differs by owner type, so the owner is cast to Dialog or to Frame
    // according to what the enclosing window is.
    if (parent instanceof Dialog) {
      dd = new DataDialog(this, (Dialog) parent, obj, txt);
    } else {
      dd = new DataDialog(this, (Frame) parent, obj, txt);
    }
    dd.doInit();
    return dd;
  }
  public boolean         compare(Object obj1, Object obj2) {
    // No two entries ever compare equal.
    return false;
  }
  public Object          getNewObject() {
    return null;
  }

  /**
   * Each selected entry is deleted on the server by its time and sequence. Rows are removed
   * locally only if every delete succeeded. A failure partway is shown, and the list is read
   * again from the server.
   */
  public void removeObject(JTable table, ArrayListTableModel lstModel) {
    int[] rows = table.getSelectedRows();
    if (rows != null && rows.length > 0) {
      Admin admin = null;
      try {
        admin = superviser.connectAdmin();
        for (int i = 0; i < rows.length; i++) {
          // The selected view row is mapped through the TableSorter to the model index, because
          // sorting can change the row order.
          ArrayList l = (ArrayList) lstModel.get(((TableSorter) table.getModel()).modelIndex(rows[i]));
          admin.deleteRecovery(Long.parseLong((String)l.get(0)), Long.parseLong((String)l.get(1)));
        }
        // The local rows go only after the loop has finished, so one failed delete leaves the
        // whole local list unchanged.
        super.removeObject(table, lstModel);
      }
      catch (Exception e) {
        if (superviser.client.verbose) {
          System.err.println(e.toString());
        }
        String[] m = {e.toString()};
        UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
        // Reloading shows which of the deletes reached the server before the failure.
        init();
      }
      finally {
        try { admin.remove(); }
        catch (Exception e) {
        }
      }
    }
  }
  public int             getWhatButton() {
    // The buttons shown are the sum of these AdminTablePanel constants.
    return AdminTablePanel.EDIT +
           AdminTablePanel.DELETE +
           AdminTablePanel.DELETE_ALL +
           AdminTablePanel.RECOVER +
           AdminTablePanel.RECOVER_ALL +
           AdminTablePanel.FILTER
           ;
  }
  public AbstractTablePanel  createTablePanel(JTable table, ArrayListTableModel tableModel, int what, int where) {
    AdminTablePanel tp = new AdminTablePanel(table, tableModel, what, where, this);
    // Button commands of the created panel are sent to actionPerformed below.
    tp.setActionListener(this);
    return tp;
  }
  public TableCellRenderer   getDefaultRenderer() {
    return new RecoverTableRenderer();
  }
  public JButton createButton(int what) {
    return super.createButton(what);
  }
  public void            actionPerformed(ActionEvent e) {
    if ("edit".equals(e.getActionCommand())) {
      int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRow());
      editObject(getTableModel().get(row), row, table, false);
    }
    else if ("recover".equals(e.getActionCommand())) {
      // Only the first selected row is recovered, and nothing happens without a selection; the
      // list is not reloaded afterwards.
      if (table.getSelectedRow() != -1) {
        ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
        Object obj = lstModel.getDataList().get(((TableSorter) table.getModel()).modelIndex(table.getSelectedRow()));
        if (obj != null) {
          long   time =     Long.parseLong((String) ((ArrayList) obj).get(0));
          long   sequence = Long.parseLong((String) ((ArrayList) obj).get(1));
          Admin admin = null;
          try {
            admin = superviser.connectAdmin();
            admin.recover(time, sequence);
          } catch (Exception x) {
            // A failed recover is only printed to stderr; the user gets no message.
            x.printStackTrace();
          } finally {
            try { admin.remove(); } catch (Exception ignore) {}
          }
        }
      }
    }
    else if ("recoverAll".equals(e.getActionCommand())) {
      Admin admin = null;
      try {
        admin = superviser.connectAdmin();
        ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
        // Only the entries of the loaded page are recovered, and a copy of the list is iterated.
        // Each recover has its own catch, so one failure does not stop the rest.
        for (Object obj : new ArrayList(lstModel.getDataList())) {
          if (obj != null) {
            long   time =     Long.parseLong((String) ((ArrayList) obj).get(0));
            long   sequence = Long.parseLong((String) ((ArrayList) obj).get(1));
            try {
              admin.recover(time, sequence);
            } catch (Exception x) { x.printStackTrace();}
          }
        }
      } catch (Exception x) {
        x.printStackTrace();
      } finally {
        try { admin.remove(); } catch (Exception ignore) {}
      }
    }
    else if ("deleteAll".equals(e.getActionCommand())) {
      // The listed entries are deleted, as recoverAll recovers them; then the first page is read again.
      String[] msg = {Superviser.getResourceString("yourAbout"), Superviser.getResourceString("recover.toDeleteAll"), name, Superviser.getResourceString("areYouShure")};
      if (UIFactory.OkCancelDialog(this, msg, 1) == JOptionPane.OK_OPTION) {
        // Selecting every row lets the selection-based removeObject cover the whole page; if a
        // delete fails, removeObject has already reloaded once before init() runs here again.
        table.selectAll();
        removeObject(table, getTableModel());
        page = 0;
        init();
      }
    }
    else if ("filter".equals(e.getActionCommand())) {
      // The old values are kept so that the list is only reloaded when the dialog changed
      // something.
      long ob = beginTime;
      long oe = endTime;
      String omethodFilter = methodFilter;
      JBGridLayoutPanel p = new JBGridLayoutPanel();
      p.setFill(GridBagConstraints.NONE);
      String title = Superviser.getResourceString("date");
      JBTitledPanel tp = PanelFactory.CreateTitledPanel(" " + title + " ", false);
      // dateChooser is a field, so the chosen range is kept between openings of the dialog.
      tp.setMainComponent(dateChooser);
      p.add(tp, 2, 1, true);
      p.changeLine();
      p.add(UIFactory.CreateLabel(Superviser.getResourceString("method")));
      JTextField method = UIFactory.CreateTextField(methodFilter != null?methodFilter:"", 30);
      p.add(method, true);
      p.changeLine();
      p.terminate();
      JBPrefs dialog = JBPrefs.CreateJBPrefs(this, Superviser.getResourceString("filter.title"), p, 500, 200, 1);
      dialog.setSize(500, 200);
      // Because the dialog is modal, setVisible blocks until it closes, and only then are the new
      // values read.
      dialog.setModal(true);
      UIFactory.CenterDialog(null, dialog);
      dialog.setVisible(true);
      beginTime = dateChooser.getBegin();
      endTime = dateChooser.getEnd();
      // An empty text field gives "" here, not null.
      methodFilter = method.getText();
      if ((ob != beginTime) || (oe != endTime) || ! ResourceCell.isEqual(omethodFilter, methodFilter)) {
        init();
      }
    }
  }
  /**
   * Read-only model with a date column and a method column, plus a leading "#" column when line
   * numbers are displayed.
   */
  class RecoverEntryTableModel extends ArrayListTableModel {
    public RecoverEntryTableModel(ArrayList list) {
      super(list, ArrayList.class);
    }
    public void initColname() {
      int size = 2;
      if (DomainSuperviser.displayLineNumber) {
        size++;
      }
      colName = new String[size];
      int idx = 0;
      if (DomainSuperviser.displayLineNumber) {
        colName[idx++] = "#";
      }
      colName[idx++] = Superviser.getResourceString("date");
      colName[idx++] = Superviser.getResourceString("method");
    }
    /**
     * Column 0 shows field 0 and every other column shows field 3, e.g. with line numbers column 2
     * becomes 1 and reads field 3. The "#" column returns "" for the renderer to fill, and an
     * entry with too few fields gives null.
     */
    public Object getValueAt(int row, int col) {
      try {
        ArrayList obj = (ArrayList)getDataList().get(row);
        if (DomainSuperviser.displayLineNumber) {
          if (col == 0) return "";
          col--;
        }
        return obj.get(col == 0?0:3);
      }
      catch (Exception ex) {
        return null;
      }
    }
    /**
     * Edits are ignored.
     */
    public void setValueAt(Object aValue, int row, int col) {
    }
    public Class getColumnClass(int c) {
      return String.class;
    }
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }
  class RecoverTableRenderer extends BasicTableRenderer {
    public RecoverTableRenderer() {
      super(true, null);
    }
    public Component getTableCellRendererComponent(JTable table,
      Object        value,
      boolean   isSelected,
      boolean   hasFocus,
      int row,
      int col) {
      JLabel lab = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      lab.setHorizontalAlignment(LEFT);
      if (DomainSuperviser.displayLineNumber) {
        if (col == 0) {
          // The int sum is computed before the "" turns it into text, so view row 0 on page 2 at
          // 20 per page shows 41.
          lab.setText(row + 1 + page * DomainSuperviser.nbMsgPerPage + "");
          lab.setHorizontalAlignment(RIGHT);
          return lab;
        }
        col--;
      }
      if (col == 0) {
        // The date field is read as milliseconds since the epoch and formatted with shortSdf; a
        // non-numeric value throws here.
        lab.setText(DomainSuperviser.shortSdf.format(new Date(Long.parseLong((String)value))));
      }
      return lab;
    }
  }
}
