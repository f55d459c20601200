/*
 * Shows one page of a process's logged sessions in a table, for one application's process, read
 * from a named archive or an empty archive name, limited to a time window and a state filter. init
 * counts the matching entries, derives the page count, resets an out-of-range page to 0 and calls
 * list. list fetches that page, installs a new table model and pins the first three column widths
 * again. Opening a row fetches that session's event list and shows it in a fixed-size dialog.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.adt.AbstractPropertiesPanel;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.util.UIFactory;

public class ProcessLogListPanel extends ProcessListPanel implements ActionListener, ListSelectionListener {
  ProcessLogEntryTableModel processLogEntryTableModel;
  String archive;

  ProcessLogListPanel() {
  }

  ProcessLogListPanel(final ProcessCell pc, boolean filterButton, long begin, long end, final Superviser superviser, String archive) {
    this.pc = pc;
    isProcess = true;
    editable = true;
    this.superviser = superviser;
    name = pc.getApplicationName();
    processName = pc.getProcessName();
    // A null archive is stored as an empty string, so the log queries in init, list and
    // getEditDialog get a non-null value.
    if(archive == null) archive = "";
    this.archive = archive;
    beginTime = begin;
    endTime = end;
    this.filterButton = filterButton;
    isEditable = true;
    isAlterable = true;
    allowDuplicate = false;
    useTitlePanel = true;
    initialize();
    table.setRowHeight(20);
    info = new JLabel("Page");
    getButtonPanel().add(info, BorderLayout.WEST);
    // The start, end and timeout columns are pinned at 130 pixels, and list repeats this after
    // each new model it installs.
    TableColumn tc = table.getColumnModel().getColumn(0);
    tc.setMaxWidth(130);
    tc.setMinWidth(130);
    tc.setPreferredWidth(130);
    tc = table.getColumnModel().getColumn(1);
    tc.setMaxWidth(130);
    tc.setMinWidth(130);
    tc.setPreferredWidth(130);
    tc = table.getColumnModel().getColumn(2);
    tc.setMaxWidth(130);
    tc.setMinWidth(130);
    tc.setPreferredWidth(130);
    // page and nbPage are zero-based, so both are shown plus one: page 0 with nbPage 2 reads "Page
    // 1 / 3".
    info.setText("Page " + (page+1) + " / " + (nbPage+1));
    ((DefaultListSelectionModel) tablePanel.getTable().getSelectionModel()).addListSelectionListener(this);
    process = superviser.readProcess(name);
  }

  int getFilters() {
    // The filter flags are summed, so this panel offers the date filter and the state filter.
    return DATE_FILTER + STATE_FILTER;
  }

  void init() {
    Dialog dialog = UIFactory.GetDialog(this);
    Cursor oldcur = dialog.getCursor();
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Admin admin = null;
    try {
      admin = superviser.connectAdmin();  
      nbMsg = countProcessLog(processName, archive, beginTime, endTime, statusFilter);
      // With 25 messages per page, 50 messages give (50-1)/25 = 1, that is pages 0 and 1, and 51
      // give 2. With 0 messages, Java's integer division gives (0-1)/25 = 0, so there is one empty
      // page.
      nbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
      // When the page is past the new count, for example after a filter narrowed the results, it
      // falls back to the first page.
      if (page > nbPage) page = 0;
      // The offset is stored in the start field as well as passed to list.
      list(start = page * superviser.getNbMsgPerPage(), superviser.getNbMsgPerPage());
    } catch (Exception e) {
      if(superviser.client.verbose) System.err.println(e.toString());
      e.printStackTrace();
    } finally {
      // The wait cursor is undone in finally, so it is reset even when counting or listing throws.
      dialog.setCursor(oldcur);
      try {
        // If connectAdmin threw, admin is still null and the resulting exception here is
        // swallowed.
        admin.remove();
      } catch (Exception ignore) {}
    }
  }

  /**
   * Loads the current page once through init.
   */
  public void run() {
    init();
    refresh = false;
    while (refresh) {
      try {
        Thread.currentThread().sleep(DomainSuperviser.refreshTimeout);
      } catch (Exception e) {
      }
    }
  }

  public void valueChanged(ListSelectionEvent e) {
  }

  void list(int start, int count) {
    Admin admin = null;
    try {
      // Uses the same archive, time window and state filter as the count in init, so the page
      // matches the computed page total.
      list = listProcessLog(processName, archive, beginTime, endTime, start, count, statusFilter);
      // info is only created in the constructor after initialize, so it can still be null here.
      if (info != null) {
        info.setText("Page " + (page+1) + " / " + (nbPage+1));
      }
      processLogEntryTableModel = new ProcessLogEntryTableModel(list);
      setTableModel(processLogEntryTableModel);
      if (table != null && table.getColumnModel() != null) {
        TableColumn tc = table.getColumnModel().getColumn(0);
        tc.setMinWidth(130);
        tc.setMaxWidth(130);
        tc.setPreferredWidth(130);
        tc = table.getColumnModel().getColumn(1);
        tc.setMaxWidth(130);
        tc.setMinWidth(130);
        tc.setPreferredWidth(130);
        tc = table.getColumnModel().getColumn(2);
        tc.setMaxWidth(130);
        tc.setMinWidth(130);
        tc.setPreferredWidth(130);
      }
    } catch (Exception e) {
      if(superviser.client.verbose) System.err.println(e.toString());
      e.printStackTrace();
    } finally {
      try {
        admin.remove();
      } catch (Exception ignore) {}
    }
  }

  public String getPanelTitle() {
    String m = Superviser.getResourceString("processLog.panelTitle");
    // replaceAll treats "%s" as a pattern and processName as a replacement string, so a $ or a
    // backslash in the name is interpreted by replaceAll.
    m = m.replaceAll("%s", processName);
    return m;
  }

  public ArrayListTableModel createTableModel() {
    processLogEntryTableModel = new ProcessLogEntryTableModel(list);
    return processLogEntryTableModel;
  }

  public Object createNewObject(Object obj) {
    return obj;
  }

  public String getWarningReplaceMessage(Object obj) {
    return "";
  }

  public AbstractEditDialog getEditDialog(Object obj) {
    // Each row is a list of strings, and element 5 is the session id, which is not among the five
    // displayed columns.
    ArrayList l = (ArrayList) obj;
    String sessId = (String)l.get(5);
    ArrayList eventList = getProcessLog(processName, archive, sessId);
    String txt = Superviser.getResourceString("processLog.editDialogTitle");
    txt = txt.replaceAll("%s", sessId);
    Window parent = UIFactory.getParentWindow(this);
    // The dialog constructor is chosen by parent type, and any parent that is not a Dialog is cast
    // to Frame.
    if (parent instanceof Dialog) {
      dlog = new ProcessLogEntryDlog((Dialog) parent, eventList, txt);
    } else {
      dlog = new ProcessLogEntryDlog((Frame) parent, eventList, txt);
    }
    return dlog;
  }

  public void removeObject(JTable table, ArrayListTableModel lstModel) {
  }

  public int getWhatButton() {
    // Only the edit and filter buttons are requested, with the flags summed.
    return AdminTablePanel.EDIT + AdminTablePanel.FILTER;
  }

  public TableCellRenderer getDefaultRenderer() {
    return new ProcessLogTableRenderer(this);
  }

  class ProcessLogEntryTableModel extends ArrayListTableModel {

    public ProcessLogEntryTableModel(ArrayList list) {
      super(list, ArrayList.class);
    }

    public void initColname() {
      colName = new String[5];
      colName[0] = Superviser.getResourceString("start");
      colName[1] = Superviser.getResourceString("end");
      colName[2] = Superviser.getResourceString("timeout");
      colName[3] = Superviser.getResourceString("state");
      colName[4] = Superviser.getResourceString("logNumber");
    }

    public int getColumnCount() {
      return colName.length;
    }

    /**
     * Columns 0 to 2 return the raw strings, and columns 3 and 4 are parsed to Integer. Any
     * failure, such as a non-numeric value or a short row, yields null instead of an exception.
     */
    public Object getValueAt(int row, int col) {
      try {
        ArrayList obj = (ArrayList) getDataList().get(row);
        switch (col) {
          case 0:
            return obj.get(0);
          case 1:
            return obj.get(1);
          case 2:
            return obj.get(2);
          case 3:
            // The state is returned as an Integer because the renderer unboxes it for case 3.
            return new Integer((String)obj.get(3));
          case 4:
            return new Integer((String)obj.get(4));
        } // end of switch (col)
      } catch (Exception ex) {
      }
      return null;
    }

    public void setValueAt(Object aValue, int row, int col) {
    }

    public Class getColumnClass(int c) {
      return String.class;
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }

  @SuppressWarnings("serial")
  class ProcessLogTableRenderer extends BasicTableRenderer {
    boolean isProcess;
    ProcessLogListPanel pllp;

    public ProcessLogTableRenderer(ProcessLogListPanel pllp) {
      super(true, null);
      this.pllp = pllp;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      // The label is reused across cells, so the icon and tooltip from the previous cell are
      // cleared first.
      JLabel lab = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      lab.setIcon(null);
      lab.setToolTipText(null);
      switch (col) {
        case 0:
        case 1:
        case 2:
          // A time of "0" is shown as a centred "-". Any other value is parsed as epoch
          // milliseconds and formatted.
          if("0".equals(value)) {
            lab.setText("-");
            lab.setHorizontalAlignment(SwingConstants.CENTER);
          } else {
            lab.setText(DomainSuperviser.shortSdf.format(new Date(Long.parseLong((String)value))));
            lab.setHorizontalAlignment(SwingConstants.LEFT); 
          }
          break;
        case 3:
          // process state code
          int v = ((Integer)value).intValue();
          // Codes 1, 2 and 5 to 9 each get their own icon. Every other code, such as 0, 3 or 4,
          // gets pendingIcon.
          if (v == 2) {
            lab.setIcon(Superviser.getImageIcon("processTerminatedIcon"));
          } else if (v == 1) {
            lab.setIcon(Superviser.getImageIcon("processFaultyIcon"));
          } else if (v == 9) {
            lab.setIcon(Superviser.getImageIcon("processExpiredIcon"));
          } else if (v == 5) {
            lab.setIcon(Superviser.getImageIcon("processAbortedIcon"));
          } else if (v == 6) {
            lab.setIcon(Superviser.getImageIcon("processSuspendedIcon"));
          } else if (v == 7) {
            lab.setIcon(Superviser.getImageIcon("processInputErrorIcon"));
          } else if (v == 8) {
            lab.setIcon(Superviser.getImageIcon("processOutputErrorIcon"));
          } else {
            lab.setIcon(Superviser.getImageIcon("pendingIcon"));
          }
          // The text is cleared so that only the state icon shows.
          lab.setText(null);
          lab.setHorizontalAlignment(SwingConstants.CENTER);
          break;
        // Column 4, the log number, keeps its text and is only centred.
        default:
          lab.setHorizontalAlignment(SwingConstants.CENTER);
      }
      return lab;
    }
  }

  class ProcessLogEntryDlog extends AbstractEditDialog {

    ProcessLogEntryDlog(Frame parent, Object obj, String title) {
      super(ProcessLogListPanel.this, parent, obj, title, false);
      doInit();
    }

    ProcessLogEntryDlog(Dialog parent, Object obj, String title) {
      super(ProcessLogListPanel.this, parent, obj, title, false);
      doInit();
    }

    private void doInit() {
      // Setting the minimum and maximum to the same 600 by 700 fixes the dialog size.
      UIFactory.SetMinimumSize(this, 600, 700);
      UIFactory.SetMaximumSize(this, 600, 700);
      UIFactory.CenterDialog(parent, this);
      // Button 1 is the only button reported by getWhatButton, and it is relabelled as the dismiss
      // action.
      setButtonText(1, Superviser.getResourceString("dismiss"));
    }

    public JPanel createPanel(AbstractPropertiesPanel caller) {
      // The initial object is the event list that getEditDialog fetched for the session id.
      ArrayList<ArrayList<String>> eventList = (ArrayList<ArrayList<String>>)getInitialObject();
      return DetailPanels.createLogPanel(eventList);
    }

    public Object getObjectDialog() {
      return getInitialObject();
    }

    @Override
    public void setValidated(boolean validate) {}

    public int getWhatButton(boolean useApply) {
      return 1;
    }
  }
}
