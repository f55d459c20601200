/*
 * Displays the messages of one JMS queue or topic as a paged, read-only table, talking to the
 * server through an Admin connection that each method gets from the superviser and releases in a
 * finally block. init reads the message count and a form-feed separated destination header, which
 * sets the column count and the MIME type later passed to the edit dialog; it then calls list to
 * load the current page. list turns each message line into an ArrayList of fields and installs a
 * fresh JmsEntryTableModel, whose columns skip the hidden key in field 3 and which
 * JmsTableRenderer formats. run calls init once and then polls only the message count to keep the
 * page counters and info label current, without reloading rows. The AdminTablePanel buttons send
 * edit and deleteAll commands back to actionPerformed.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.AbstractTablePanel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.NavigatorDlog;
import zenvizo.ui.TableSorter;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

/**
 * This class is used as TabPanel to show a JMS queue or topic
 */

public class JmsListPanel extends AbstractList implements ActionListener, Runnable {

  /**
   * Manipulation dialog box
   */
  NavigatorDlog navigator;

  /**
   * Rows of the current page only; each element is an ArrayList of the string fields of one
   * message, replaced wholesale by every call to list.
   */
  ArrayList list = new ArrayList();
  /**
   * Message count last read from the server, compared in run to detect changes.
   */
  int nbMsg;
  /**
   * Column count for the table without the line-number column: init sets it to 3 or 8 from the
   * destination header, and it also decides whether the delete-all button and the extra state
   * columns appear.
   */
  int size = 3;
  String destination, type, msgType;

  JLabel info;

  /**
   * Current model built over list; removeObject reads rows through it, so it must be the model
   * installed in the table.
   */
  JmsEntryTableModel jmstm;

  /**
   * Create a panel for a JMS destination
   */
  JmsListPanel(String name, Superviser superviser) {
    // destination and name share the given string, so the panel title and every Admin call use the
    // same value.
    this.superviser = superviser;
    this.destination = this.name = name;
    editable = true;
    this.isEditable = this.isAlterable = true;
    this.allowDuplicate = false;
    this.useTitlePanel = true;

    // Runs before the label is created, so code reached from initialize sees info as null, which
    // is why list, init and run test it.
    initialize();

    info = new JLabel("Info");
    getButtonPanel().add(info, BorderLayout.WEST);
  }

  /**
   * Refresh thread
   */
  @Override
  public void run() {
    // init loads the first page before polling starts; refresh stays true until something outside
    // this method clears it.
    init();
    refresh = true;
    Admin admin = null;

    while (refresh) {
      try {
        // The sleep comes first, so the first poll happens one refreshTimeout after init; an
        // interrupt is swallowed and the loop goes on.
        Thread.currentThread().sleep(DomainSuperviser.refreshTimeout);
      } catch (Exception e) {
      }

      try {
        admin = superviser.connectAdmin();

        int n = admin.getMessageCount(destination);
        if (n != nbMsg) {
          nbMsg = n;
          // nbPage is the index of the last page, and the label shows nbPage + 1; e.g. 25
          // messages at 10 per page give nbPage 2, shown as "/ 3".
          int newNbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
          // Moves the viewed page forward by as many pages as were added, so it keeps its distance
          // from the last page; e.g. page 0 with nbPage going from 2 to 3 becomes page 1. Rows are
          // not reloaded here.
          if (newNbPage > nbPage)
            page += newNbPage - nbPage;
          nbPage = newNbPage;


          if (info != null)
            info.setText("Page " + (page + 1) + " / " + (nbPage + 1) + " (Total " + nbMsg + ")");
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The empty catch also absorbs the case where connectAdmin threw and admin is still null.
        try {
          admin.remove();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Init via admin
   */
  void init() {
    Admin admin = null;
    try {
      admin = superviser.connectAdmin();
      nbMsg = admin.getMessageCount(destination);
      // With 0 messages, (0 - 1) / n truncates toward zero to 0, so the label still shows one
      // page.
      nbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
      String header = admin.getDestinationInfo(destination);
      if (superviser.client.verbose)
        System.err.println("--> header [" + header.replace('\f', ':') + "]");

      // Header tokens are counted from 0; only tokens 1, 2 and 4 are used and the others are
      // skipped.
      StringParser sp2 = new StringParser(header, "\f");
      int i = 0;
      while (sp2.hasMoreTokens()) {
        String s = sp2.nextToken();
        switch (i) {
          case 1:
            type = s;
            break;
          case 2:
            // The string "true" gives the short three-column layout; any other value gives eight
            // columns.
            size = "true".equals(s) ? 3 : 8;
            break;
          case 4:
            msgType = s;
            // Only this one message class maps to text/plain; any other class, including a missing
            // token, keeps octet-stream for the edit dialog.
            if ("zenvizo.jms.FSTextMessage".equals(msgType))
              msgType = "text/plain";
            else msgType = "application/octet-stream";
            break;
        }
        i++;
      }

      // Also stores the page's first message index in start; e.g. page 2 at 10 per page lists from
      // index 20.
      list(start = page * superviser.getNbMsgPerPage(), superviser.getNbMsgPerPage());
    } catch (Exception e) {
      if (superviser.client.verbose)
        System.err.println(e.toString());
      if (info != null)
        info.setText(Superviser.getResourceString("remoteException").replace("%", e.toString()));
    } finally {
      try {
        admin.remove();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Load the elements of the given page
   */
  @Override
  void list(int start, int count) {
    Admin admin = null;

    try {
      admin = superviser.connectAdmin();
      String t[] = admin.listDestinationContent(destination, count, start);
      // A null reply becomes one empty line, which the loop below skips, so the table ends up
      // empty instead of failing.
      if (t == null)
        t = new String[]{""};
      String buff = StringUtility.ToString(t);
      StringParser sp = new StringParser(buff, "\n");

      list = new ArrayList();
      while (sp.hasMoreTokens()) {
        String s = sp.nextToken();
        if (superviser.client.verbose)
          System.err.println("--> entry [" + s.replace('\f', ':').replace('\t', '-') + "]");
        // Blank lines, such as a trailing separator, would otherwise become rows with one empty
        // field.
        if (s.length() == 0)
          continue;
        StringParser sp2 = new StringParser(s, "\f");
        ArrayList l = new ArrayList();
        while (sp2.hasMoreTokens()) {
          l.add(sp2.nextToken());
        }
        list.add(l);
      }

      if (info != null)
        info.setText("Page " + (page + 1) + " / " + (nbPage + 1) + " (Total " + nbMsg + ")");

      // A new model is installed on each load rather than refilling the old one, so jmstm always
      // matches what the table shows.
      jmstm = new JmsEntryTableModel(list);
      setTableModel(jmstm);

      // Set column widths and renderer
      if (table != null && table.getColumnModel() != null) {
        int idx = 0;
        TableColumn tc;
        // Widths are set by position, so the optional line-number column shifts every later index
        // by one.
        if (DomainSuperviser.displayLineNumber) {
          tc = table.getColumnModel().getColumn(idx++);
          tc.setMaxWidth(30);
          tc.setMinWidth(30);
          tc.setPreferredWidth(30);
        }
        tc = table.getColumnModel().getColumn(idx++);
        tc.setMinWidth(100);
        tc = table.getColumnModel().getColumn(idx++);
        tc.setMinWidth(130);
        tc.setPreferredWidth(130);
        int x = DomainSuperviser.displayLineNumber ? 4 : 3;
        // Only in the eight-column layout: column x + 1 is the ready column that getValueAt
        // returns as a Boolean, e.g. column 4 without line numbers, 5 with them.
        if (size > x) {
          tc = table.getColumnModel().getColumn(x + 1);
          tc.setCellRenderer(new BasicTableRenderer(true, null));
        }
      }

    } catch (Exception e) {
      if (superviser.client.verbose)
        System.err.println(e.toString());
      if (info != null)
        info.setText(Superviser.getResourceString("remoteException").replace("%", e.toString()));
    } finally {
      try {
        admin.remove();
      } catch (Exception e) {
      }
    }
  }

  //----------------------------------------------------------------------------
  // Implementation of the superclass
  //----------------------------------------------------------------------------

  /**
   * Return the title of the panel
   */
  @Override
  public String getPanelTitle() {
    String m = Superviser.getResourceString("jms.panelTitle");
    m = m.replace("%s", destination);
    return m;
  }

  /**
   * Create the tablemodel for the panel
   */
  @Override
  public ArrayListTableModel createTableModel() {
    // Builds the model over the current list, which is still empty when this runs before the first
    // load.
    jmstm = new JmsEntryTableModel(list);
    return jmstm;
  }

  @Override
  public Object createNewObject(Object obj) {
    return obj;
  }

  @Override
  public String getWarningReplaceMessage(Object obj) {
    return "";
  }

  /**
   * Create a dialog for add or edition
   *
   * @param obj : object to modify
   */
  @Override
  public AbstractEditDialog getEditDialog(Object obj) {
    DataDialog dd;
    String txt = Superviser.getResourceString("jms.editDialogTitle");
    Window parent = UIFactory.getParentWindow(this);
    Object[] param = new Object[5];
    param[0] = "JMS";
    param[1] = destination;
    // Field 3 is the message key used by deleteEntry, passed before field 0, the name.
    param[2] = (String) (((ArrayList) obj).get(3));
    param[3] = (String) (((ArrayList) obj).get(0));
    param[4] = msgType;
    // DataDialog needs a typed owner, so the parent window is cast to whichever of Dialog or Frame
    // it is.
    if (parent instanceof Dialog)
      dd = new DataDialog(this, (Dialog) parent, param, txt);
    else dd = new DataDialog(this, (Frame) parent, param, txt);
    dd.doInit();
    return dd;
  }

  /**
   * Entries are never considered equal
   */
  @Override
  public boolean compare(Object obj1, Object obj2) {
    return false;
  }

  @Override
  public Object getNewObject() {
    return null;
  }

  /**
   * Delete the selected entries
   */
  @Override
  public void removeObject(JTable table, ArrayListTableModel lstModel) {
    // Selected view rows are mapped through the TableSorter to model indexes before being used on
    // jmstm and lstModel.
    int[] selectedRows = table.getSelectedRows();
    int[] rows = new int[selectedRows.length];
    for (int i = 0; i < selectedRows.length; i++) {
      rows[i] = ((TableSorter) table.getModel()).modelIndex(selectedRows[i]);
    }

    if (rows == null || rows.length == 0)
      return;

    Admin admin = null;
    try {
      admin = superviser.connectAdmin();
      // Entries are deleted one call at a time; if one call throws, the local model is left
      // unchanged even for keys already deleted on the server.
      for (int i = 0; i < rows.length; i++) {
        ArrayList l = (ArrayList) jmstm.get(rows[i]);

        admin.deleteEntry(destination, (String) l.get(3));
      }
      // Selection is cleared before the rows are removed from the model.
      table.getSelectionModel().clearSelection();
      lstModel.removeElements(rows);
    } catch (Exception e) {
      e.printStackTrace();
      if (superviser.client.verbose)
        System.err.println(e.toString());
    } finally {
      try {
        admin.remove();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Get the buttons for creating the panel
   */
  public int getWhatButton() {
    // Delete-all is offered only in the three-column layout.
    int bt = AdminTablePanel.EDIT + AdminTablePanel.DELETE;
    if (size == 3)
      bt += AdminTablePanel.DELETE_ALL;
    return bt;
  }

  /**
   * Create the tablePanel for the panel
   */
  public AbstractTablePanel createTablePanel(JTable table,
                                             ArrayListTableModel tableModel, int what, int where) {

    // The panel registers itself as listener so the table buttons reach actionPerformed.
    AdminTablePanel tp = new AdminTablePanel(table, tableModel, what, where, this);
    tp.setActionListener(this);
    return tp;
  }

  /**
   * return the default table cell renderer
   */
  public TableCellRenderer getDefaultRenderer() {
    return new JmsTableRenderer();
  }

  @Override
  public JButton createButton(int what) {
    return super.createButton(what);
  }

  //----------------------------------------------------------------------------
  // action Listener
  //----------------------------------------------------------------------------

  @Override
  public void actionPerformed(ActionEvent e) {
    if ("edit".equals(e.getActionCommand())) {
      if (this.table.getSelectedRowCount() == 0)
        return;
      if (this.table.getSelectedRowCount() > 1) {
        String[] m = new String[]{Superviser.getResourceString("multipleSelectionNotAllowed"),
                Superviser.getResourceString("selectOnlyOneLine")};
        UIFactory.WarningBox(this,
                Superviser.getResourceString("error"), m);
        return;
      }

      // The underlying ArrayListTableModel is reached through the sorter, and the view row is
      // converted to a model index before the lookup.
      ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
      int row = ((TableSorter) table.getModel()).modelIndex(this.table.getSelectedRow());
      Object obj = lstModel.getDataList().get(row);
      editObject(obj, row, table, false);
    } else if ("deleteAll".equals(e.getActionCommand())) {
      ArrayList l = new ArrayList();
      l.add(Superviser.getResourceString("yourAbout"));
      l.add(Superviser.getResourceString("deleteAllMessages"));
      l.add(destination);
      l.add(Superviser.getResourceString("areYouShure"));
      String[] msg = (String[]) l.toArray(new String[l.size()]);
      // The four resource strings and the destination name form the lines of the confirmation
      // message.
      int rep = UIFactory.OkCancelDialog(this, msg, 1);
      if (rep == JOptionPane.OK_OPTION) {
        Admin admin = null;
        try {
          admin = superviser.connectAdmin();
          // Only a successful request clears the view: page counters reset to a single empty page
          // and the label shows "Page 1 / 1 (Total 0)".
          admin.startTransfert("deleteAllEntries", 2, destination);
          jmstm = new JmsEntryTableModel(new ArrayList());
          setTableModel(jmstm);
          page = 0;
          nbPage = 0;
          nbMsg = 0;
          info.setText("Page " + (page + 1) + " / " + (nbPage + 1) + " (Total " + nbMsg + ")");
        } catch (Exception ex) {
          ex.printStackTrace();
          if (superviser.client.verbose)
            System.err.println(ex.toString());
        } finally {
          try {
            admin.remove();
          } catch (Exception ex) {
          }
        }
      }
    }
  }

  /**
   * class that implements the AbstractTableModel and ArrayListTableModel behaviors
   * allow to show the ArrayList in a JTable
   *
   */
  class JmsEntryTableModel extends ArrayListTableModel {

    public JmsEntryTableModel(ArrayList list) {
      super(list, ArrayList.class);
    }

    /**
     * The number of column names follows the panel's size plus one when line numbers are shown,
     * and x is the base column count with that offset, so the five extra names are added only in
     * the eight-column layout.
     */
    public void initColname() {
      int size = JmsListPanel.this.size;
      int x = 3;
      if (DomainSuperviser.displayLineNumber) {
        size++;
        x++;
      }
      colName = new String[size];
      int idx = 0;
      if (DomainSuperviser.displayLineNumber)
        colName[idx++] = "#";
      colName[idx++] = Superviser.getResourceString("name");
      colName[idx++] = Superviser.getResourceString("date");
      colName[idx++] = Superviser.getResourceString("size");
      if (JmsListPanel.this.size > x) {
        colName[idx++] = Superviser.getResourceString("jms.state");
        colName[idx++] = Superviser.getResourceString("jms.ready");
        colName[idx++] = Superviser.getResourceString("jms.consumers");
        colName[idx++] = Superviser.getResourceString("jms.redelivered");
        colName[idx++] = Superviser.getResourceString("jms.ttl");
      }
    }

    /**
     * @return the number of column
     */
    public int getColumnCount() {
      return colName.length;
    }

    /**
     * @return the value at the specify cell
     */
    public Object getValueAt(int row, int col) {
      try {
        ArrayList obj = (ArrayList) getDataList().get(row);

        if (obj == null)
          return null;

        // Column 0 is filled by the renderer, so the model returns an empty string and shifts
        // later indexes down by one.
        if (DomainSuperviser.displayLineNumber) {
          if (col == 0)
            return "";
          col--;
        }
        // Display columns 0 to 2 map straight to fields 0 to 2; later columns read field col + 1,
        // skipping hidden field 3, e.g. column 3 shows field 4.
        if (col < 3)
          return obj.get(col);

        // Column 4 (field 5) is turned into a Boolean from its text; any failure, such as a short
        // row, makes the cell null.
        if (col == 4)
          return new Boolean((String) obj.get(col + 1));
        return obj.get(col + 1);
      } catch (Exception ex) {
        return null;
      }
    }

    /**
     * values are read only
     */
    public void setValueAt(Object aValue, int row, int col) {
    }

    /**
     * @return the class of the column
     */
    public Class getColumnClass(int c) {
      return String.class;
    }

    /**
     * cells are never editable
     */
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }

  /**
   * Cell renderer for the message table
   */
  class JmsTableRenderer extends BasicTableRenderer {

    public JmsTableRenderer() {
      super(true, null);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int col) {
      JLabel lab = (JLabel) super.getTableCellRendererComponent(
              table, value, isSelected, hasFocus, row, col);

      if (DomainSuperviser.displayLineNumber) {
        if (col == 0) {
          // Numbers continue across pages; e.g. row 0 on page 2 at 10 per page shows 21.
          lab.setText("" + ((row + 1 + page * DomainSuperviser.nbMsgPerPage)));
          lab.setHorizontalAlignment(SwingConstants.RIGHT);
          return lab;
        }
        col--;
      }

      // The date field holds milliseconds as text; if parsing fails, the raw value stays in the
      // label and the error is printed.
      if (col == 1) {
        try {
          lab.setText(DomainSuperviser.shortSdf.format(new Date(Long.parseLong((String) value))));
        } catch (Exception e) {
          System.err.println("VALUE=[" + value + "]");
          e.printStackTrace();
        }
      }

      // Indexes here are display columns after the line-number shift, so 2 is size, 3 state, 5
      // consumers, 6 redelivered and 7 ttl.
      if (col == 2 || col == 6 || col == 7) // size, redelivered, ttl
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
      else if (col == 3 || col == 5) // state, consumers
        lab.setHorizontalAlignment(SwingConstants.CENTER);
      else lab.setHorizontalAlignment(SwingConstants.LEFT);
      return lab;
    }
  }

}
