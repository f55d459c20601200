package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.adt.AbstractPropertiesPanel;
import zenvizo.process.ProcessContext;
import zenvizo.process.bpel.Activity;
import zenvizo.process.bpel.Message;
import zenvizo.record.DelegateRec;
import zenvizo.record.cci.DomData;
import zenvizo.record.cci.DomElement;
import zenvizo.record.cci.DomIndexedRecord;
import zenvizo.record.cci.DomMappedRecord;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.AbstractTablePanel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.ComponentEnabler;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.MaximizeDialog;
import zenvizo.ui.NavigatorDlog;
import zenvizo.ui.TableSorter;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.ClassVersion;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

/**
 * Manage the container for all process monitoring.
 */
@ClassVersion(date = "27/11/2008", reason = "Adding : maximize option when replay activities")
public class ProcessListPanel extends AbstractList
        implements ActionListener,
        ListSelectionListener, Runnable {

    static int DATE_FILTER = 1;
    static int ALERT_FILTER = 2;
    static int VERSION_FILTER = 4;
    static int STATE_FILTER = 8;
    static int DATA_FILTER = 16;

    static int CONTEXT_FILTER = 32;

    ProcessCell pc;
    NavigatorDlog navigator;
    ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
    int nbMsg, nbError;
    String type;
    JLabel info;
    DateChooser dateChooser = new DateChooser(true);
    long beginTime, endTime;
    int statusFilter;
    String versionFilter, dataFilter;
    AbstractEditDialog dlog;
    ProcessEntryTableModel processEntryTableModel;
    boolean hasTimers;
    boolean filterButton;
    JTextArea errorZone;
    JLabel filterZone;
    Object mutex = new Object();
    ProcessMonitor pm;
    boolean refreshNow;
    JBPrefs parentDialog;
    String errorString;
    zenvizo.process.bpel.Process process;
    JComboBox msgNameFilter;
    JButton editMsgFilter;
    JTextField msgContentFilter;
    JBPrefs filterDialog;
    String archive;
    boolean alertFilter;
    int contextFilter;
    String realProcessName;

    ProcessListPanel() {
    }

    ProcessListPanel(ProcessCell pc, boolean filterButton, long begin, long end, Superviser superviser, String archive) {
        this.pc = pc;

        isProcess = true;
        editable = true;
        this.superviser = superviser;
        name = pc.getApplicationName();
        jndiName = pc.getProcess().getJndiName();
        processName = pc.getProcessName();
        realProcessName = processName;
        int underscore = realProcessName.lastIndexOf('_');
        if (underscore > 0 && underscore == realProcessName.length() - 4)
            realProcessName = realProcessName.substring(0, realProcessName.length() - 4);

        hasTimers = pc.getProcess().getTimers();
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
        ((DefaultListSelectionModel) tablePanel.getTable().getSelectionModel()).addListSelectionListener(this);

        process = superviser.readProcess(name);
    }

    int getFilters() {
        return DATE_FILTER + ALERT_FILTER + VERSION_FILTER + STATE_FILTER + DATA_FILTER + CONTEXT_FILTER;
    }

    void setMyParentDialog(JBPrefs d) {
        parentDialog = d;
    }


    public void run() {
        System.err.println("");
        init();
        System.err.println("PLP after init...");
        Admin admin = null;
        try {
            admin = superviser.connectAdmin();
            System.err.println("admin connected...");
        } catch (Exception ignore) {
        }
        try {
            refresh = true;
            while (refresh) {
                synchronized (mutex) {
                    try {
                        mutex.wait(DomainSuperviser.refreshTimeout);
                    } catch (Exception e) {
                    }
                }
                if (standby && !refreshNow) continue;
                refreshNow = false;

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    ArrayList l = list.get(i);
                    if (i > 0) sb.append('\u0001');
                    sb.append(l.get(3));
                }

                try {
                    if (admin == null) {
                        admin = superviser.connectAdmin();
                        System.err.println("admin connected...");
                    }
                    int n = admin.getActivityCount(true, realProcessName, beginTime, endTime, versionFilter, statusFilter, dataFilter, archive, alertFilter, contextFilter);
                    System.err.println("admin getActivityCount=" + n);
                    boolean refreshDone = false;
                    if (n != nbMsg) {
                        if (page == 0) {
                            nbMsg = n;
                            nbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
                            list(page, superviser.getNbMsgPerPage());
                            refreshDone = true;
                        } else {
                            nbMsg = n;
                            int newNbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
                            if (newNbPage > nbPage)
                                page += (newNbPage - nbPage);
                            nbPage = newNbPage;
                        }
                        if (info != null)
                            info.setText("Page " + (page + 1) + " / " + (nbPage + 1) + " (Total " + nbMsg + ")");
                    }
                    if (!refreshDone) {
                        String ret = process(admin, "refreshProcessList", 1, jndiName, sb.toString(), null);
                        if (ret != null) {
                            StringParser sp = new StringParser(ret, "\u0001");
                            for (int i = 0; sp.hasMoreTokens() && i < list.size(); i++) {
                                ArrayList<String> l = list.get(i);
                                String s = sp.nextToken();
                                StringParser sp2 = new StringParser(s, "\f");
                                boolean refreshRow = false;
                                String state = sp2.nextToken();
                                String alert = sp2.nextToken();
                                if (!state.equals(l.get(2))) {
                                    l.set(2, state);
                                    refreshRow = true;
                                }
                                if (!alert.equals(l.get(10))) {
                                    l.set(10, alert);
                                    refreshRow = true;
                                }
                                if (refreshRow) {
                                    ListSelectionEvent lse = new ListSelectionEvent(table.getSelectionModel(), i, i, false);
                                    ListSelectionListener[] lsl = ((DefaultListSelectionModel) table.getSelectionModel()).getListSelectionListeners();
                                    for (int ii = 0; lsl != null && ii < lsl.length; ii++) {
                                        lsl[ii].valueChanged(lse);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (superviser.client.verbose) e.printStackTrace();
                }
            }
        } finally {
            try {
                admin.remove();
                System.err.println("admin disconnected...");
            } catch (Exception ignore) {
            }
        }
        System.err.println("PLP stop running...");
    }

    /**
     * Table selection change.
     *
     * @param e ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        if (table.getSelectedRowCount() != 1) {
            errorZone.setText("");
            return;
        }
        ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
        ArrayList l = (ArrayList) lstModel.getDataList().get(((TableSorter) table.getModel()).modelIndex(table.getSelectedRow()));
        try {
            int state = Integer.parseInt((String) l.get(2));
            String detail = (String) l.get(8);
            if (detail == null) detail = "";
            if (state != 1 && state != 7 && state != 8) {
                errorZone.setText(detail);
            } else {
                errorZone.setText(detail);
            }
        } catch (Exception ee) {
            DataDialog.printDebug("", l);
            ee.printStackTrace();
            errorZone.setText("");
        }
    }


    /**
     * Display message list.
     *
     * @return JPanel
     */
    public JPanel createMainPanel(String title) {
        JPanel p = super.createMainPanel(title);
        if (getButtonPanel() != null) {
            p.remove(getButtonPanel());
        }
        JPanel pane = new JPanel(new BorderLayout());
        filterZone = new JLabel();
        errorZone = UIFactory.CreateTextArea("", 2, 30);
        errorZone.setEditable(false);
        errorZone.setOpaque(false);
        JBGridLayoutPanel panel = new JBGridLayoutPanel();
        panel.add(filterZone, true);
        panel.changeLine();
        panel.add(errorZone, true);
        panel.terminate();

        JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, p, new JScrollPane(panel));
        sp.setDividerSize(8);
        sp.setResizeWeight(0.9);
        sp.setOneTouchExpandable(true);
        pane.add(sp, BorderLayout.CENTER);
        if (getButtonPanel() != null)
            pane.add(getButtonPanel(), BorderLayout.SOUTH);
        return pane;
    }


    void init() {
        Admin admin = null;
        Cursor oldcur = null;
        if (parentDialog != null) {
            oldcur = parentDialog.getCursor();
            parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        try {
            admin = superviser.connectAdmin();
            nbMsg = admin.getActivityCount(true, realProcessName, beginTime, endTime, versionFilter, statusFilter, dataFilter, archive, alertFilter, contextFilter);
            if (!filterButton) {
                nbError = admin.getActivityCount(true, realProcessName, beginTime, endTime, versionFilter, 1, dataFilter, archive, alertFilter, contextFilter);
            }
            nbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
            if (page > nbPage) page = start = 0;
            if (nbMsg > 0)
                list(page * superviser.getNbMsgPerPage(), superviser.getNbMsgPerPage());
            else {
                list = new ArrayList<ArrayList<String>>();
                if (info != null)
                    info.setText("Page " + (page + 1) + " / " + (nbPage + 1) + " (Total " + nbMsg + ")");
                processEntryTableModel = new ProcessEntryTableModel(list);
                setTableModel(processEntryTableModel);
                if (table != null && table.getColumnModel() != null) {
                    int idx = 0;
                    if (DomainSuperviser.displayLineNumber) {
                        TableColumn tc = table.getColumnModel().getColumn(idx++);
                        tc.setMaxWidth(30);
                        tc.setMinWidth(30);
                        tc.setPreferredWidth(30);
                    }
                    TableColumn tc = table.getColumnModel().getColumn(idx++);
                    tc.setMinWidth(130);
                    tc.setMaxWidth(130);
                    tc.setPreferredWidth(130);
                    tc = table.getColumnModel().getColumn(idx++);
                    tc.setMaxWidth(130);
                    tc.setMinWidth(130);
                    tc.setPreferredWidth(130);
                    tc = table.getColumnModel().getColumn(idx++);
                    tc.setMaxWidth(130);
                    tc.setMinWidth(130);
                    tc.setPreferredWidth(130);
                }
            }
        } catch (Exception e) {
            if (superviser.client.verbose) System.err.println(e.toString());
        } finally {
            if (oldcur != null) {
                parentDialog.setCursor(oldcur);
            }
            try {
                admin.remove();
            } catch (Exception ignore) {
            }
        }
    }


    void list(int start, int count) {
        list(start, count, true);
    }

    void list(int start, int count, boolean cnxsrv) {
        Admin admin = null;
        try {
            list = new ArrayList<ArrayList<String>>();
            if (cnxsrv) {
                admin = superviser.connectAdmin();
                String[] t = admin.listActivity(true, realProcessName, beginTime, endTime, versionFilter, statusFilter, count, start, dataFilter, archive, pc.getLog() != null, alertFilter, contextFilter);
                if( t == null ) t = new String[]{""};
                String buff = StringUtility.ToString(t);
                StringParser sp = new StringParser(buff, "\u0001");
                while (sp.hasMoreTokens()) {
                    String s = sp.nextToken();
                    if (superviser.client.verbose)
                        System.err.println("--> process [" + s.replace('\f', ':') + "]");
                    if( s.length() == 0 ) continue;
                    StringParser sp2 = new StringParser(s, "\f");
                    ArrayList<String> l = new ArrayList<String>();
                    while (sp2.hasMoreTokens()) {
                        l.add(sp2.nextToken());
                    }
                    list.add(l);
                }
                for (int xx = 0; !list.isEmpty() && xx < list.get(0).size(); xx++)
                    System.err.println("\tList[" + xx + "]=" + list.get(0).get(xx));
            }

            if (info != null)
                info.setText("Page " + (page + 1) + " / " + (nbPage + 1) + " (Total " + nbMsg + ")");

            processEntryTableModel = new ProcessEntryTableModel(list);
            setTableModel(processEntryTableModel);
            if (table != null && table.getColumnModel() != null) {
                int idx = 0;
                if (DomainSuperviser.displayLineNumber) {
                    TableColumn tc = table.getColumnModel().getColumn(idx++);
                    tc.setMaxWidth(30);
                    tc.setMinWidth(30);
                    tc.setPreferredWidth(30);
                }
                TableColumn tc = table.getColumnModel().getColumn(idx++);
                tc.setMinWidth(130);
                tc.setMaxWidth(130);
                tc.setPreferredWidth(130);
                tc = table.getColumnModel().getColumn(idx++);
                tc.setMaxWidth(130);
                tc.setMinWidth(130);
                tc.setPreferredWidth(130);
                tc = table.getColumnModel().getColumn(idx++);
                tc.setMaxWidth(130);
                tc.setMinWidth(130);
                tc.setPreferredWidth(130);
            }
        } catch (Exception e) {
            if (superviser.client.verbose) System.err.println(e.toString());
        } finally {
            if (cnxsrv) {
                try {
                    admin.remove();
                } catch (Exception ignore) {
                }
            }
        }
    }


    public String getPanelTitle() {
        String m = Superviser.getResourceString("history.panelTitle");
        m = m.replaceAll("%s", processName);
        return m;
    }

    /**
     * Creates a table model.
     *
     * @return new instance of ProcessEntryTableModel
     */
    public ArrayListTableModel createTableModel() {
        processEntryTableModel = new ProcessEntryTableModel(list);
        return processEntryTableModel;
    }

    public Object createNewObject(Object obj) {
        return obj;
    }


    public String getWarningReplaceMessage(Object obj) {
        return "";
    }

    public AbstractEditDialog getEditDialog(Object obj) {
        String txt = Superviser.getResourceString("history.editDialogTitle");
        Window parent = UIFactory.getParentWindow(this);
        String lastMsg = (String) ((ArrayList) obj).get(9);
        if (lastMsg.length() > 0) {
            if ("-".equals(lastMsg)) {
                String[] msg = null;
                if (pc.getSocket() != null) {
                    msg = new String[2];
                    msg[0] = Superviser.getResourceString("process.inputSocketMessage");
                    msg[1] = Superviser.getResourceString("process.messageSocket");
                } else {// not an input socket...
                    msg = new String[1];
                    msg[0] = Superviser.getResourceString("process.cantEditParameters");
                }
                if (parent instanceof Dialog) {
                    dlog = new MessageDialog(this, (Dialog) parent, msg, Superviser.getResourceString("process.cantEditParameters"));
                } else {
                    dlog = new MessageDialog(this, (Frame) parent, msg, Superviser.getResourceString("process.cantEditParameters"));
                }
                dlog.setSize(350, 110);
                UIFactory.CenterDialog(null, dlog);
                return dlog;
            } else if ("*".equals(lastMsg)) {
                String[] msg = new String[2];
                msg[0] = Superviser.getResourceString("process.unavailableContext");
                msg[1] = Superviser.getResourceString("process.contextHasBeenPurged");
                if (parent instanceof Dialog) {
                    dlog = new MessageDialog(this, (Dialog) parent, msg, Superviser.getResourceString("process.cantEditProcess"));
                } else {
                    dlog = new MessageDialog(this, (Frame) parent, msg, Superviser.getResourceString("process.cantEditProcess"));
                }
                dlog.setSize(350, 110);
                UIFactory.CenterDialog(null, dlog);
                return dlog;
            }
            Object[] entry = new Object[5];
            entry[0] = "PLMG";
            entry[1] = processName;
            StringParser sp = new StringParser((String) ((ArrayList) obj).get(9), "#");
            entry[2] = sp.nextToken();
            entry[3] = sp.nextToken();
            for (int ii = 0; ii < pc.getDestination().length; ii++) {
                if (pc.getDestination()[ii].getDestination().equals(entry[3])) {
                    entry[4] = pc.getDestination()[ii].getMessageType();
                    break;
                }
            }
            if (parent instanceof Dialog) {
                dlog = new DataDialog(this, (Dialog) parent, entry, Superviser.getResourceString("process.inputMessage"));
            } else {
                dlog = new DataDialog(this, (Frame) parent, entry, Superviser.getResourceString("process.inputMessage"));
            }
            ((DataDialog) dlog).doInit();
        } else {
            if (parent instanceof Dialog) {
                dlog = new ProcessEntryDlog((Dialog) parent, obj, txt);
            } else {
                dlog = new ProcessEntryDlog((Frame) parent, obj, txt);
            }
            if (pm == null || !pm.isPMValid()) {
                String[] msg = new String[2];
                msg[0] = Superviser.getResourceString("process.unavailableContext");
                if (errorString != null) {
                    msg[1] = errorString;
                    errorString = null;
                } else {
                    msg[1] = Superviser.getResourceString("process.obsoleteProcess");
                }
                if (parent instanceof Dialog) {
                    dlog = new MessageDialog(this, (Dialog) parent, msg, Superviser.getResourceString("process.cantEditProcess"));
                } else {
                    dlog = new MessageDialog(this, (Frame) parent, msg, Superviser.getResourceString("process.cantEditProcess"));
                }
                dlog.setSize(350, 110);
                UIFactory.CenterDialog(null, dlog);
            } else {
                pm.centerGraph(dlog.getWidth());
                return null;
            }
        }
        return dlog;
    }

    public boolean compare(Object obj1, Object obj2) {
        return false;
    }

    public Object getNewObject() {
        return null;
    }

    public void removeObject(JTable table, ArrayListTableModel lstModel) {
        int[] rows = table.getSelectedRows();
        if (rows != null && rows.length > 0) {
            Admin admin = null;
            try {
                admin = superviser.connectAdmin();
                for (int i = 0; i < rows.length; i++) {
                    ArrayList l = (ArrayList) processEntryTableModel.get(((TableSorter) table.getModel()).modelIndex(rows[i]));
                    String sessId = (String) l.get(3);
                    String lastMsg = (String) l.get(9);
                    admin.deleteProcess(processName, sessId, lastMsg);
                }
                super.removeObject(table, processEntryTableModel);
            } catch (Exception e) {
                if (superviser.client.verbose) System.err.println(e.toString());
            } finally {
                try {
                    admin.remove();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public int getWhatButton() {

        int bt = AdminTablePanel.EDIT + AdminTablePanel.FILTER;

        if (archive == null || archive.length() == 0) {
            bt += AdminTablePanel.SUSPEND;
            bt += AdminTablePanel.REPLAY;
            bt += AdminTablePanel.ABORT;
            bt += AdminTablePanel.REFRESH;
            bt += AdminTablePanel.DELETE_ALL;
            bt += AdminTablePanel.REPLAY_ALL;
            bt += AdminTablePanel.PURGE_OBSOLETE_ALL;
            bt += AdminTablePanel.PURGE_AND_ARCHIVE;
            bt += AdminTablePanel.PURGE_CONTEXT_ALL;

            bt += AdminTablePanel.DELETE;

            if (hasTimers) bt += AdminTablePanel.TIMER;
            if (pc.getLog() != null) bt += AdminTablePanel.ALERT;
        }
        return bt;
    }


    /**
     * Creates table element dialog.
     *
     * @param table     JTable
     * @param tableModel ArrayListTableModel
     * @param what      int
     * @param where     int
     * @return AbstractTablePanel
     */
    public AbstractTablePanel createTablePanel(JTable table, ArrayListTableModel tableModel, int what, int where) {
        AdminTablePanel tp = new AdminTablePanel(table, tableModel, what, where, this);
        tp.setActionListener(this);
        if (tp.replayAllBtn != null) tp.replayAllBtn.setEnabled(!pc.getProcess().isStopped());
        return tp;
    }

    public TableCellRenderer getDefaultRenderer() {
        return new ProcessTableRenderer(this);
    }


    public JButton createButton(int what) {
        return super.createButton(what);
    }

    static void getNoNull(DomIndexedRecord dr, String path, HashMap<String, String> map) {
        String name = null;
        String value = null;
        for (int i = 0; i < dr.size(); i++) {
            DomElement el = (DomElement) dr.get(i);
            if (el instanceof DomData) {
                name = ((DomData) el).getName();
                value = (String) ((DomData) el).getValue();
                if (value != null)
                    map.put(path + "/" + name, value);
            } else if (el instanceof DomIndexedRecord) {
                name = ((DomIndexedRecord) el).getRecordName();
                getNoNull((DomIndexedRecord) el, path + "/" + name, map);
            }
        }
    }

    /**
     * Performes some action.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        if ("edit".equals(e.getActionCommand())) {
            if (table.getSelectedRowCount() == 0) return;
            if (table.getSelectedRowCount() > 1) {
                String[] m = {Superviser.getResourceString("multipleSelectionNotAllowed"), Superviser.getResourceString("selectOnlyOneLine")};
                UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
                return;
            }
            ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
            int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRow());
            Object obj = lstModel.getDataList().get(row);

            editObject(obj, row, table, false);
        } else if ("filter".equals(e.getActionCommand())) {
            chooseFilter();
        } else if ("editMessageFilter".equals(e.getActionCommand())) {
            if (msgNameFilter.getSelectedIndex() == 0) return;
            Message msg = process.getDefinitions().getMessage((String) msgNameFilter.getSelectedItem());

            String xml = getEmptyMessage(msg.getName(), msg.getUri());
            if (xml.length() == 0) return;

            // complete partial dataFilter with constraints
            if (msgContentFilter != null && msgContentFilter.getText().length() > 0) {
                DomMappedRecord dmr = DelegateRec.createMappedRecord();
                dmr.parse(xml);
                String s = msgContentFilter.getText();
                int pos = s.indexOf('[');
                s = s.substring(pos + 1);
                pos = s.indexOf(']');
                s = s.substring(0, pos);
                StringParser sp = new StringParser(s);
                while (sp.hasMoreTokens()) {
                    s = sp.nextToken();
                    if ("and".equals(s) || "".equals(s))
                        continue;

                    pos = s.indexOf('=');
                    String path = s.substring(0, pos);
                    String val = s.substring(pos + 1);

                    if (val.startsWith("'")) val = val.substring(1);
                    if (val.endsWith("'")) val = val.substring(0, val.length() - 1);
                    dmr.put(path, val);
                }
                dmr.createMetaData();
                dmr.getMetaData().putProperty("generate-all", "true");
                dmr.getMetaData().putProperty("", "false");
                dmr.getMetaData().putProperty("", "false");
                dmr.getMetaData().putProperty("header", "false");
                xml = (String) dmr.assemble();
            }

            Object[] entry = new Object[5];
            entry[0] = "EMPMSG";
            entry[1] = processName;
            entry[3] = msg.getName();
            entry[4] = xml.trim();
            DataDialog dataDialog = new DataDialog(this, filterDialog, entry, Superviser.getResourceString("editMessage"));
            dataDialog.doInit();
            dataDialog.setVisible(true);
            if (dataDialog.content != null) {
                DomIndexedRecord dir = (DomIndexedRecord) dataDialog.content;
                HashMap<String, String> map = new HashMap<String, String>();
                getNoNull(dir, "", map);
                StringBuilder sb = new StringBuilder("/");
                sb.append(dir.getRecordName()).append("[");
                int idx = 0;
                for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                    String xpath = it.next();
                    String value = map.get(xpath);
                    if (idx > 0) sb.append(" and ");
                    sb.append(xpath.substring(1)).append("=").append("'").append(value).append("'");
                    idx++;
                }
                sb.append("]");
                msgContentFilter.setText(sb.toString());
            }
        } else if ("suspend".equals(e.getActionCommand())) {
            if (table.getSelectedRowCount() == 0) return;
            if (table.getSelectedRowCount() > 1) {
                String[] m = {Superviser.getResourceString("multipleSelectionNotAllowed"), Superviser.getResourceString("selectOnlyOneLine")};
                UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
                return;
            }
            ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
            int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRow());
            Object obj = lstModel.getDataList().get(row);
            if (obj != null) {
                String sessId = (String) ((ArrayList) obj).get(3);
                int state = Integer.parseInt((String) ((ArrayList) obj).get(2));

                if (state == 6)
                    processOperation("unsuspend", jndiName, sessId, "0");
                else {
                    JBGridLayoutPanel p = new JBGridLayoutPanel();
                    p.setFill(GridBagConstraints.HORIZONTAL);
                    String title = Superviser.getResourceString("date");
                    JBTitledPanel tp = PanelFactory.CreateTitledPanel(" " + title + " ", false);
                    DateChooser dc = new DateChooser(false);
                    tp.setMainComponent(dc);
                    p.add(tp, true);
                    p.changeLine();
                    JBPrefs dialog = JBPrefs.CreateJBPrefs(this, Superviser.getResourceString("suspendTimeout"), p, 500, 150, 3);
                    dialog.setSize(500, 150);
                    dialog.setModal(true);
                    UIFactory.CenterDialog(null, dialog);
                    dialog.setVisible(true);
                    if (dialog.getButtonPressed() == 1) {
                        processOperation("suspend", jndiName, sessId, "" + dc.getBegin());
                    }
                }
            }
        } else if ("replay".equals(e.getActionCommand())) {
            if (table.getSelectedRowCount() == 0) return;
            if (table.getSelectedRowCount() > 1) {
                String[] m = {Superviser.getResourceString("multipleSelectionNotAllowed"), Superviser.getResourceString("selectOnlyOneLine"), Superviser.getResourceString("orUseReplayAll")};
                UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
                return;
            }
            ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
            int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRow());
            Object obj = lstModel.getDataList().get(row);
            if (obj == null) return;
            String sessId = (String) ((ArrayList) obj).get(3);
            int state = Integer.parseInt((String) ((ArrayList) obj).get(2));
            long sequence = Long.parseLong((String) ((ArrayList) obj).get(5));
            int retour = Forms.chooseReplay(state, parentDialog, false);
            String target = null;
            if (retour == 0) return;
            if (retour == 1)
                target = "";
            else if (retour == 2) {
                target = sequence + "";
            } else {
                try {
                    target = chooseActivities(sessId);
                    if (target == null) return;
                } catch (IllegalArgumentException ex) {
                    pm.setPMValid(false);
                    String[] msg = new String[2];
                    msg[0] = Superviser.getResourceString("process.unavailableContext");
                    msg[1] = Superviser.getResourceString("process.obsoleteProcess");
                    UIFactory.WarningBox(this, Superviser.getResourceString("error"), msg);
                    return;
                }
            }
            try {
                processOperation("replay", jndiName, sessId, target);
            } catch (IllegalArgumentException ex) {
                String[] m = {ex.getMessage()};
                UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("replayAll".equals(e.getActionCommand())) {
            int state = 1;
            if (statusFilter == 0)
                state = getProcessStateOk(beginTime, endTime, versionFilter);
            int retour = Forms.chooseReplay(state, parentDialog, true);
            String target = null;
            if (retour == 0) return;
            if (retour == 1)
                target = "";
            else if (retour == 2) {
                target = "";
            } else {
                try {
                    target = chooseActivities(null);
                    if (target == null) return;
                } catch (IllegalArgumentException ex) {
                    pm.setPMValid(false);
                    String[] msg = new String[2];
                    msg[0] = Superviser.getResourceString("process.unavailableContext");
                    msg[1] = Superviser.getResourceString("process.obsoleteProcess");
                    UIFactory.WarningBox(this, Superviser.getResourceString("error"), msg);
                    return;
                }
            }
            String title = Superviser.getResourceString("replayAll");
            AdminOperationThread adm = new AdminOperationThread(this, superviser, title, AdminOperationThread.REPLAY_ALL);
            String cmd = processName + "\f" + jndiName + "\f" + beginTime + "\f" + endTime +
                    "\f" + ((versionFilter != null) ? versionFilter : "") + "\f" + state + "\f" + target;
            adm.setTarget(cmd);
            adm.start();
        } else if ("abort".equals(e.getActionCommand())) {
            if (table.getSelectedRowCount() == 0) return;

            ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
            for (int i = 0; i < table.getSelectedRows().length; i++) {
                int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRows()[i]);
                Object obj = lstModel.getDataList().get(row);
                if (obj != null) {
                    String sessId = (String) ((ArrayList) obj).get(3);
                    processOperation("abort", jndiName, sessId, "0");
                }
            }
        } else if ("timer".equals(e.getActionCommand())) {
            if (table.getSelectedRowCount() == 0) return;
            if (table.getSelectedRowCount() > 1) {
                String[] m = {Superviser.getResourceString("multipleSelectionNotAllowed"), Superviser.getResourceString("selectOnlyOneLine")};
                UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
                return;
            }
            ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
            int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRow());
            Object obj = lstModel.getDataList().get(row);
            if (obj != null) {
                String sessId = (String) ((ArrayList) obj).get(3);

                String ret = process("processTimer", 1, jndiName, sessId, null);

                JBGridLayoutPanel p = new JBGridLayoutPanel();
                p.setFill(GridBagConstraints.NONE);
                ArrayList list = Forms.CreateTimerPanel(ret, p);
                JBPrefs dialog = JBPrefs.CreateJBPrefs(this, Superviser.getResourceString("Timers"), new JScrollPane(p), 500, 200, 3);
                dialog.setSize(500, 200);
                dialog.setModal(true);
                UIFactory.CenterDialog(null, dialog);
                dialog.setVisible(true);
                if (dialog.getButtonPressed() == 1) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        Object[] dc = (Object[]) list.get(i);
                        if (sb.length() > 0) sb.append('\u0001');
                        if (dc[0] != null) {
                            sb.append(((PeriodChooser) dc[0]).getBegin()).append('\f').append(((DateChooser) dc[1]).getBegin()).append("\f0");
                        } else {
                            sb.append("0\f0\f").append(((DateChooser) dc[1]).getBegin());
                        }
                    }
                    process("processTimer", 2, jndiName, sessId, sb.toString());
                }
            }
        } else if ("alert".equals(e.getActionCommand())) {
            if (table.getSelectedRowCount() == 0) return;
            if (table.getSelectedRowCount() > 1) {
                String[] m = {Superviser.getResourceString("multipleSelectionNotAllowed"), Superviser.getResourceString("selectOnlyOneLine")};
                UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
                return;
            }
            ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
            int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRow());
            Object obj = lstModel.getDataList().get(row);
            if (obj != null) {
                ArrayList l = (ArrayList) obj;
                String sessId = (String) l.get(3);
                ArrayList<ArrayList<String>> eventList = getProcessLog(processName, (archive != null) ? archive : "", sessId);
                String txt = Superviser.getResourceString("processLog.editDialogTitle");
                txt = txt.replaceAll("%s", sessId);
                Window parent = UIFactory.getParentWindow(this);
                JPanel pane = DetailPanels.createLogPanel(eventList);
                JBPrefs dialog = JBPrefs.CreateJBPrefs(this, txt, pane, 400, 150, 1);
                UIFactory.CenterDialog(parent, dialog);
                dialog.setVisible(true);
            }
        } else if ("deleteAll".equals(e.getActionCommand())) {
            ArrayList<String> l = new ArrayList<String>();
            l.add(Superviser.getResourceString("yourAbout"));
            l.add(Superviser.getResourceString("deleteAllProcess"));
            l.add(processName);
            if (beginTime != 0) {
                l.add(Superviser.getResourceString("since") + " " + DomainSuperviser.shortSdf.format(new Date(beginTime)));
            }
            if (endTime != 0) {
                l.add(Superviser.getResourceString("goto") + " " + DomainSuperviser.shortSdf.format(new Date(endTime)));
            }
            if (versionFilter != null && versionFilter.length() > 0) {
                l.add(Superviser.getResourceString("withVersion") + " " + versionFilter);
            }
            if (statusFilter != 0) {
                l.add(Superviser.getResourceString("withStatus") + " " + ProcessContext.stateString[statusFilter]);
            }
            l.add(Superviser.getResourceString("areYouShure"));
            String[] msg = l.toArray(new String[l.size()]);
            int rep = UIFactory.OkCancelDialog(this, msg, 1);
            if (rep == 0) {
                StringBuilder sb = new StringBuilder("");
                sb.append(beginTime).append(':');
                sb.append(endTime).append(':');
                sb.append(statusFilter).append(':');
                sb.append((versionFilter == null) ? "0" : versionFilter);
                String title = Superviser.getResourceString("deleteAll");
                AdminOperationThread adm = new AdminOperationThread(this, superviser, title, AdminOperationThread.DELETE_ALL);
                adm.setTarget(sb.toString());
                adm.start();
            }
        } else if ("purgeObsolete".equals(e.getActionCommand()) || "purgeAndArchive".equals(e.getActionCommand()) || "purgeContext".equals(e.getActionCommand())) {
            int purge = 0;
            int idx = 4;
            if (beginTime > 0 || endTime > 0) idx++;
            String[] msg = new String[idx];
            msg[0] = Superviser.getResourceString("yourAbout");
            if (beginTime > 0 || endTime > 0) {
                StringBuilder sb = new StringBuilder();
                if (beginTime > 0)
                    sb.append(Superviser.getResourceString("since")).append(" ").append(DomainSuperviser.reverseSdf.format(new Date(beginTime))).append(" ");
                if (endTime > 0)
                    sb.append(Superviser.getResourceString("goto")).append(" ").append(DomainSuperviser.reverseSdf.format(new Date(endTime)));
                msg[2] = sb.toString();
            }
            msg[idx - 2] = Superviser.getResourceString("forProcess");
            msg[idx - 2] = msg[idx - 2].replaceAll("%s", processName);
            msg[msg.length - 1] = Superviser.getResourceString("areYouShure");
            if ("purgeObsolete".equals(e.getActionCommand())) {
                msg[1] = Superviser.getResourceString("toPurgeObsolete");
                if (UIFactory.YesNoDialog(superviser.getCenterPanel(), msg, 1) == 0)
                    purge = 3;
            } else if ("purgeContext".equals(e.getActionCommand())) {
                msg[1] = Superviser.getResourceString("toPurgeContext");
                if (UIFactory.YesNoDialog(this, msg, 1) == 0)
                    purge = 4;
            } else if ("purgeAndArchive".equals(e.getActionCommand())) {
                msg[1] = Superviser.getResourceString("toPurgeAndArchive");
                if (UIFactory.YesNoDialog(this, msg, 1) == 0)
                    purge = 5;
            }
            if (purge != 0) {
                String title = Superviser.getResourceString("purgeHistory");
                AdminOperationThread adm = new AdminOperationThread(this, superviser, title, (purge == 5) ? AdminOperationThread.ARCHIVE : AdminOperationThread.PURGE);
                StringBuilder sb = new StringBuilder(processName);
                sb.append("\f").append(beginTime);
                sb.append("\f").append(endTime);
                sb.append("\f").append(purge);
                adm.setTarget(sb.toString());
                adm.start();
            }
        } else if ("refresh".equals(e.getActionCommand())) {
            try {
                refreshNow = true;
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            } catch (Throwable t) {
            }
        }
    }

    void chooseFilter() {
        long ob = beginTime, oe = endTime;
        String oversionFilter = versionFilter;
        int ostatusFilter = statusFilter;
        int ocontextFilter = contextFilter;
        boolean oalertFilter = alertFilter;

        String odataFilter = dataFilter, omsg = null, ocontent = null;
        if (dataFilter != null) {
            StringParser sp = new StringParser(dataFilter, "#");
            sp.nextToken(); // jndiName
            omsg = sp.nextToken();
            ocontent = sp.nextToken();
        }
        try {
            Integer.parseInt(versionFilter);
        } catch (Exception ignore) {
            versionFilter = null;
        }
        int whatFilter = getFilters();
        JTextField version = null;
        JCheckBox alert = null;
        JCheckBox context = null;
        FilterButtons tbal = null;
        JRadioButton withContext = null;
        JRadioButton withoutContext = null;

        JBGridLayoutPanel p = new JBGridLayoutPanel();
        p.setFill(GridBagConstraints.NONE);
        p.setAnchor(GridBagConstraints.NORTHWEST);
        int height = 0;
        if ((whatFilter & DATE_FILTER) == DATE_FILTER) {
            String title = Superviser.getResourceString("date");
            if (filterButton) {
                dateChooser.setBorder(new TitledBorder(UIConstant.loweredEtchedBorder, " " + title + " "));
                p.add(dateChooser, 4, 1, true);
                p.changeLine();
                height += 130;
            }
        }

        if ((whatFilter & ALERT_FILTER) == ALERT_FILTER) {
            JLabel lab = UIFactory.CreateLabel(Superviser.getResourceString("alert"));
            p.add(lab);
            alert = UIFactory.CreateCheckBox("", alertFilter);
            p.add(alert, 3, 1);
            if (pc == null || pc.getLog() == null) {
                lab.setEnabled(false);
                alert.setEnabled(false);
            }

            p.changeLine();
            height += 35;
        }

        if ((whatFilter & VERSION_FILTER) == VERSION_FILTER) {
            p.add(UIFactory.CreateLabel(Superviser.getResourceString("version")));
            version = UIFactory.CreateTextField((versionFilter != null) ? versionFilter : "", 10);
            p.setFill(GridBagConstraints.NONE);
            p.add(version, 3, 1, true);
            p.setFill(GridBagConstraints.HORIZONTAL);
            p.changeLine();
            height += 35;
        }

        if ((whatFilter & CONTEXT_FILTER) == CONTEXT_FILTER) {
            ComponentEnabler ctx = new ComponentEnabler();
            JLabel lab = UIFactory.CreateLabel(Superviser.getResourceString("context"));
            p.add(lab);
            context = UIFactory.CreateCheckBox("", contextFilter != 0);
            context.addActionListener(ctx);
            p.add(context);
            boolean bctx;
            if (contextFilter != 0) {
                bctx = (contextFilter == 1);
            } else
                bctx = true;
            ButtonGroup grp = new ButtonGroup();

            withContext = UIFactory.CreateRadioButton(Superviser.getResourceString("yes"), bctx);
            ctx.add(withContext);
            withContext.setEnabled(context.isSelected());
            withContext.setName("withContext");
            withContext.setActionCommand("withContext");
            grp.add(withContext);
            p.add(withContext);

            withoutContext = UIFactory.CreateRadioButton(Superviser.getResourceString("no"), !bctx);
            ctx.add(withoutContext);
            withoutContext.setEnabled(context.isSelected());
            withoutContext.setName("withoutContext");
            withoutContext.setActionCommand("withoutContext");
            grp.add(withoutContext);
            p.add(withoutContext, true);
            p.changeLine();
            height += 35;
        }

        if ((whatFilter & STATE_FILTER) == STATE_FILTER) {
            JBGridLayoutPanel jp = new JBGridLayoutPanel();
            jp.setFill(GridBagConstraints.HORIZONTAL);
            jp.setAnchor(GridBagConstraints.NORTHWEST);
            JToggleButton[] btn = new JToggleButton[FilterButtons.stateBt.length];
            tbal = new FilterButtons(btn);
            for (int i = 0, j = 0; i < btn.length; i++, j++) {
                btn[i] = UIFactory.CreateRolloverToggleButton(Superviser.getResourceString(FilterButtons.stateBt[j][0]), statusFilter == i);
                btn[i].setIcon(Superviser.getImageIcon(FilterButtons.stateBt[j][1]));
                btn[i].setVerticalTextPosition(SwingConstants.CENTER);
                btn[i].setHorizontalTextPosition(SwingConstants.TRAILING);
                btn[i].setHorizontalAlignment(SwingConstants.LEFT);
                btn[i].setContentAreaFilled(false);
                btn[i].addActionListener(tbal);
                jp.add(btn[i]);
                if (i == 4) {
                    jp.changeLine();
                    jp.add(new JLabel(""));
                }
            }

            jp.changeLine();
            jp.setBorder(new TitledBorder(UIConstant.loweredEtchedBorder, " " + Superviser.getResourceString("state") + " "));
            p.add(jp, 4, 1, true);
            p.changeLine();
            height += 130;
        }

        if ((whatFilter & DATA_FILTER) == DATA_FILTER) {
            String[] msg = null;
            int index = 0;
            if (filterButton) {
                JBGridLayoutPanel jp = new JBGridLayoutPanel();
                jp.setFill(GridBagConstraints.HORIZONTAL);
                jp.setAnchor(GridBagConstraints.NORTHWEST);
                msg = new String[process.getDefinitions().getMessage().length + 1];
                ArrayList<String> l = new ArrayList<String>();
                l.add("");
                int idx = 1;
                for (int i = 1; i < msg.length; i++) {
                    if (process.getDefinitions().getMessage()[i - 1].getUri().startsWith("blob:") ||
                            process.getDefinitions().getMessage()[i - 1].getUri().endsWith("/jms-message-properties") ||
                            process.getDefinitions().getMessage()[i - 1].getUri().endsWith("/form-message-properties") ||
                            process.getDefinitions().getMessage()[i - 1].getUri().endsWith("/message-properties"))
                        continue;
                    l.add(process.getDefinitions().getMessage()[i - 1].getName());
                    if (omsg != null && omsg.equals(process.getDefinitions().getMessage()[i - 1].getName())) {
                        index = idx;
                    }
                    idx++;
                }
                msg = l.toArray(new String[l.size()]);

                jp.add(new JLabel(Superviser.getResourceString("message")));
                msgNameFilter = UIFactory.CreateComboBox(msg);
                msgNameFilter.setSelectedIndex(index);
                msgNameFilter.setActionCommand("chooseMessageFilter");
                msgNameFilter.addActionListener(this);
                jp.add(msgNameFilter);
                jp.add(Box.createHorizontalStrut(20));
                editMsgFilter = new JButton(Superviser.getResourceString("containsData"));
                editMsgFilter.setActionCommand("editMessageFilter");
                editMsgFilter.addActionListener(this);
                jp.add(editMsgFilter);
                jp.addHorizontalStrut(50);
                jp.changeLine();
                JLabel lab = new JLabel(Superviser.getResourceString("xpathExpression"));
                lab.setHorizontalAlignment(SwingConstants.RIGHT);
                jp.add(lab);
                msgContentFilter = UIFactory.CreateTextField((ocontent == null) ? "" : ocontent, 50);
                jp.add(msgContentFilter, 8, 1, true);
                jp.terminate();
                jp.setBorder(new TitledBorder(UIConstant.loweredEtchedBorder, " " + Superviser.getResourceString("data") + " "));
                p.add(jp, 4, 1, true);
                p.changeLine();

                height += 80;
            }
        }

        p.terminate();

        filterDialog = JBPrefs.CreateJBPrefs(this, Superviser.getResourceString("filter.title"), p, 620, height, 3);
        filterDialog.setSize(620, height);
        filterDialog.setModal(true);
        UIFactory.CenterDialog(parentDialog, filterDialog);
        filterDialog.setVisible(true);
        if (!filterDialog.isValidated()) return;
        if (tbal != null) statusFilter = tbal.getSelected();

        if (version != null)
            versionFilter = version.getText().equals("") ? null : version.getText();

        if (alert != null)
            alertFilter = alert.isSelected();

        if (context != null) {
            if (context.isSelected()) {
                if (withContext.isSelected()) {
                    contextFilter = 1;
                } else {
                    contextFilter = -1;
                }
            } else {
                contextFilter = 0;
            }
        }

        StringBuilder sb = new StringBuilder();
        if (contextFilter != 0) {
            sb.append(Superviser.getResourceString("context")).append(" ").append(contextFilter);
        }

        if (statusFilter != 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(Superviser.getResourceString("state")).append(" ").append(Superviser.getResourceString(FilterButtons.stateBt[statusFilter][0]));
        }
        if (alertFilter) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(Superviser.getResourceString("alert"));
        }
        if (versionFilter != null && versionFilter.length() > 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(Superviser.getResourceString("version")).append(" ").append(versionFilter);
        }
        if (filterButton) {
            beginTime = dateChooser.getBegin();
            if (beginTime != 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(Superviser.getResourceString("filter.from")).append(" ").append(DomainSuperviser.shortSdf.format(new Date(beginTime)));
            }
            endTime = dateChooser.getEnd();
            if (endTime != 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(Superviser.getResourceString("filter.to")).append(" ").append(DomainSuperviser.shortSdf.format(new Date(endTime)));
            }
            int idx = msgNameFilter != null ? msgNameFilter.getSelectedIndex() : 0;
            if (idx > 0) {
                dataFilter = jndiName + "#" + msgNameFilter.getSelectedItem() + "#" + msgContentFilter.getText();
            } else dataFilter = null;
            if (dataFilter != null) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(Superviser.getResourceString("data")).append(" ").append(msgNameFilter.getSelectedItem()).append(" ").append(Superviser.getResourceString("xpath")).append(" ").append(msgContentFilter.getText());
            }
        }
        if (sb.length() > 0)
            filterZone.setText(Superviser.getResourceString("filter") + " " + sb.toString());
        else
            filterZone.setText("");
        if (ob != beginTime || oe != endTime || ostatusFilter != statusFilter || oalertFilter != alertFilter || ocontextFilter != contextFilter || !ResourceCell.isEqual(oversionFilter, versionFilter) || !ResourceCell.isEqual(odataFilter, dataFilter))
            init();
    }

    /**
     * Displays a dialog to choose activities to replay.
     *
     * @param sessId String
     * @return String
     */
    String chooseActivities(String sessId) throws IllegalArgumentException {
        Cursor oldcur = getCursor();
        parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (pm == null) {
            pm = new ProcessMonitor(process, this, sessId);
            pm.setArchive(archive);
        } else
            pm.setSessionId(sessId);
        pm.setPMValid(true);
        pm.setEnableReplay(true);

        pm.getStatusBar().setStatus(Superviser.getResourceString("chooseActivity"));
        pm.setPortVisible(false);
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        try {
            ArrayList<Integer> procAct = getProcessSequence();
            if (sessId != null) {
                ArrayList<Integer> l = getProcessStack(jndiName, processName, archive, sessId);
                if (l.size() > 0)
                    pm.paintActivities(l, DomainSuperviser.defaultActivityColor, DomainSuperviser.edgeActivityColor, DomainSuperviser.okActivityColor);
            }

            parentDialog.setCursor(oldcur);
            setCursor(oldcur);

            MaximizeDialog dialog = new MaximizeDialog(parentDialog, Superviser.getResourceString("replayProcess"), pm, 400, 800, 3);
            dialog.setSize(400, 800);
            dialog.setModal(true);
            UIFactory.CenterDialog(null, dialog);
            dialog.setVisible(true);
            if (dialog.getButtonPressed() == 1) {
                ArrayList activities = pm.getSequenceToBeReplay();
                if (activities == null || activities.size() == 0) {
                    superviser.displayMessage(Superviser.getResourceString("noActivitySelected"));
                    return null;
                }
                int[] replay = new int[activities.size()];
                for (int i = 0; i < activities.size(); i++) {
                    Activity act = (Activity) activities.get(i);
                    replay[i] = act.getSequenceNumber();
                }
                Arrays.sort(replay);
                // every receive, user work or expirable activity not chosen is skipped
                ArrayList<Integer> skipa = new ArrayList<Integer>();
                for (int i = 0; i < procAct.size(); i++) {
                    int seq = procAct.get(i).intValue();
                    boolean found = false;
                    for (int ii = 0; ii < replay.length; ii++) {
                        if (seq == replay[ii]) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) skipa.add(Integer.valueOf(seq));
                }
                int[] skip = new int[skipa.size()];
                for (int i = 0; i < skipa.size(); i++)
                    skip[i] = (skipa.get(i)).intValue();
                Arrays.sort(skip);
                StringBuilder sb = new StringBuilder();
                sb.append(replay[0]);
                sb.append('\u0001').append(replay[replay.length - 1]);
                sb.append('\u0001').append(0);
                sb.append('\u0001');

                // split skips
                for (int i = 0; skip != null && i < skip.length; i++) {
                    if (i > 0) sb.append('\u0002');
                    sb.append(skip[i]);
                }
                return sb.toString();
            }

        } finally {
            parentDialog.setCursor(oldcur);
            setCursor(oldcur);
        }
        return null;
    }

    class ProcessEntryTableModel extends ArrayListTableModel {
        public ProcessEntryTableModel(ArrayList list) {
            super(list, ArrayList.class);
        }

        public void initColname() {
            int size = pc.getLog() == null ? 5 : 6;
            if (DomainSuperviser.displayLineNumber) size++;
            colName = new String[size];
            int idx = 0;
            if (DomainSuperviser.displayLineNumber) {
                colName[idx++] = "#";
            }
            colName[idx++] = Superviser.getResourceString("start");
            colName[idx++] = Superviser.getResourceString("end");
            colName[idx++] = Superviser.getResourceString("timeout");
            colName[idx++] = Superviser.getResourceString("version");
            if (pc.getLog() != null) {
                colName[idx++] = Superviser.getResourceString("alert");
                colName[idx++] = Superviser.getResourceString("state");
            } else
                colName[idx++] = Superviser.getResourceString("state");
        }

        public int getColumnCount() {
            return colName.length;
        }

        public Object getValueAt(int row, int col) {
            try {
                ArrayList obj = (ArrayList) getDataList().get(row);
                if (DomainSuperviser.displayLineNumber) {
                    if (col == 0) return "";
                    col--;
                }
                switch (col) {
                    case 0:
                        return obj.get(0); // start
                    case 1:
                        return obj.get(1); // end
                    case 2:
                        return obj.get(4); // timeout
                    case 3:
                        return obj.get(7); // version
                    case 4:
                        if (pc.getLog() == null) {
                            return new Integer((String) obj.get(2));
                        } else {
                            return new Integer((String) obj.get(10));
                        }
                    case 5:
                        return new Integer((String) obj.get(2));
                }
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


    /**
     * Custom table renderer.
     */
    class ProcessTableRenderer extends BasicTableRenderer {
        boolean isProcess;

        ProcessListPanel plp;

        /**
         * Creates a ProcessTableRenderer instance.
         */
        public ProcessTableRenderer(ProcessListPanel plp) {
            super(true, null);
            this.plp = plp;
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        /**
         * Customize the view.
         *
         * @param value      Object
         * @param isSelected boolean
         * @param hasFocus   boolean
         * @param row        int
         * @param col        int
         * @return Component
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
             JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            lab.setIcon(null);
            lab.setToolTipText(null);
            ArrayList l = null;
            ArrayListTableModel lstModel = (ArrayListTableModel) ((TableSorter) table.getModel()).getTableModel();
            try {
                int modelRow = ((TableSorter) table.getModel()).modelIndex(row);
                l = (ArrayList) lstModel.getDataList().get(modelRow);
            } catch (Exception e) {
                l = (ArrayList) plp.getTableModel().getDataList().get(row);
            }
            if (DomainSuperviser.displayLineNumber) {
                if (col == 0) {
                    lab.setText("" + (row + 1 + page * DomainSuperviser.nbMsgPerPage));
                    lab.setHorizontalAlignment(SwingConstants.RIGHT);
                    return lab;
                }
                col--;
            }
            if (col == 0 || col == 1 || col == 2) {
                if ("0".equals(value)) {
                    lab.setText("-");
                    lab.setHorizontalAlignment(SwingConstants.CENTER);
                } else {
                    if (value instanceof String) {
                        lab.setText(DomainSuperviser.shortSdf.format(new Date(Long.parseLong((String) value))));
                    } else if (value instanceof Integer) {
                        int v = ((Integer) value).intValue();
                        if (v == 0) {
                            lab.setText("-");
                        } else {
                            lab.setText("" + v);
                        }
                    }
                    lab.setHorizontalAlignment(SwingConstants.LEFT);
                }
            } else if (col == 3) {
                lab.setHorizontalAlignment(SwingConstants.CENTER);
            } else if (col == 4 && pc.getLog() != null) { // alert
                int v = ((Integer) value).intValue();
                if (v == -1)
                    lab.setText("");
                lab.setHorizontalAlignment(SwingConstants.CENTER);
            } else if (col == 5 || col == 4 && pc.getLog() == null) { // status
                int v = ((Integer) value).intValue();
                String state = (String) l.get(6);
                String detail = (String) l.get(8);
                if (v == 2) {
                    lab.setIcon(Superviser.getImageIcon("processTerminatedIcon"));
                } else if (v == 1) {
                    lab.setIcon(Superviser.getImageIcon("processFaultyIcon"));
                } else if (v == 9) {
                    lab.setIcon(Superviser.getImageIcon("processExpiredIcon"));
                    detail = "";
                } else if (v == 5) {
                    lab.setIcon(Superviser.getImageIcon("processAbortedIcon"));
                } else if (v == 6) {
                    lab.setIcon(Superviser.getImageIcon("processSuspendedIcon"));
                } else if (v == 7) {
                    lab.setIcon(Superviser.getImageIcon("processInputErrorIcon"));
                    String lastMsg = (String) l.get(9);
                    if (lastMsg != null && lastMsg.length() > 0) {
                        lab.setIcon(Superviser.getImageIcon("processInputErrorNoContextIcon"));
                    }
                } else if (v == 8) {
                    lab.setIcon(Superviser.getImageIcon("processOutputErrorIcon"));
                } else {
                    lab.setIcon(Superviser.getImageIcon("pendingIcon"));
                }
                lab.setText(null);
                lab.setHorizontalAlignment(SwingConstants.CENTER);
                StringBuilder sb = new StringBuilder("<html><b>");
                sb.append(Superviser.getResourceString(state)).append("");
                if (detail.length() > 0) sb.append("").append(fold(detail, 30));
                sb.append("</html>");
                lab.setToolTipText(sb.toString());
            }
            if (col == 5 || col == 4 && pc.getLog() == null) {
                lab.setEnabled(true);
            } else {
                if ("-".equals(l.get(9))) {
                    lab.setEnabled(false);
                } else {
                    lab.setEnabled(true);
                }
            }
            return (lab);
        }
    }

    /**
     * Breaks a long text into lines at the first space after each mx characters.
     *
     * @param s  String
     * @param mx int
     * @return String
     */
    String fold(String s, int mx) {

        if (s.length() < mx || s.indexOf(' ') == -1) return s;

        char[] b = new char[s.length()];
        for (int i = 0, j = 0; i < s.length(); i++, j++) {
            if (s.charAt(i) == ' ') {
                if (j > mx) {
                    b[i] = '\n';
                    j = 0;
                } else
                    b[i] = s.charAt(i);
            } else
                b[i] = s.charAt(i);
        }
        s = new String(b).replaceAll("\n", "");

        return s;
    }


    /**
     * Editing dlog
     */
    class ProcessEntryDlog extends AbstractEditDialog {
        Component pere;

        /**
         * ProcessEntryDlog
         *
         * @param parent Frame
         * @param obj    Object
         */
        ProcessEntryDlog(Frame parent, Object obj, String title) {
            super(ProcessListPanel.this, parent, obj, title, false);
            pere = parent;
            doInit();
        }

        ProcessEntryDlog(Dialog parent, Object obj, String title) {
            super(ProcessListPanel.this, parent, obj, title, false);
            pere = parent;
            doInit();
        }

        private void doInit() {
            UIFactory.SetMinimumSize(this, 540, 700);
            UIFactory.SetMaximumSize(this, 540, 700);
            UIFactory.CenterDialog(parent, this);
            setButtonText(1, Superviser.getResourceString("dismiss"));

            String size = superviser.dialogSize.get("PROC:" + name);
            if (size != null) {
                int sc = size.indexOf(':');
                setSize(Integer.parseInt(size.substring(0, sc)), Integer.parseInt(size.substring(sc + 1)));
            }
        }

        public JPanel createPanel(AbstractPropertiesPanel caller) {
            Cursor oldcur = ProcessListPanel.this.getCursor();
            Object obj = getInitialObject();
            try {
                ProcessListPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String sessId = (String) ((ArrayList) obj).get(3);
                if (pm == null) {
                    pm = new ProcessMonitor(process, ProcessListPanel.this, sessId);
                    pm.setArchive(archive);
                } else
                    pm.setSessionId(sessId);
                pm.setEnableReplay(false);
                pm.collapseAll();
                String s = (String) ((ArrayList) obj).get(6);
                pm.getStatusBar().setStatus(s);

                pm.setPortVisible(false);
                // pre-visualization
                ArrayList<Integer> l = getProcessStack(jndiName, processName, archive, sessId);
                if (l.size() > 0) {
                    Color last = DomainSuperviser.okActivityColor;
                    int st = Integer.parseInt((String) ((ArrayList) obj).get(2));

                    if (st == 1 || st == 9 || st == 5 || st == 6 || st == 7 || st == 8) {
                        last = DomainSuperviser.errorActivityColor;
                    }

                    pm.paintActivities(l, DomainSuperviser.defaultActivityColor, DomainSuperviser.edgeActivityColor, last);
                }
                pm.setPMValid(true);
            } catch (IllegalArgumentException ex) {
                JPanel jpane = new JPanel();
                jpane.add(new JLabel(Superviser.getResourceString("obsoleteProcess")));
                if (pm != null) pm.setPMValid(false);
                return jpane;
            } catch (IllegalStateException ex) {
                if (pm != null) pm.setPMValid(false);
                errorString = ex.getMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                ProcessListPanel.this.setCursor(oldcur);
            }
            standby = true;

            MaximizeDialog md = new MaximizeDialog(UIFactory.GetDialog(parent), Superviser.getResourceString("history.editDialogTitle"), pm, 540, 700, 1);
            md.setButtonText(1, Superviser.getResourceString("dismiss"));
            md.setVisible(true);
            standby = false;

            return null;
        }

        /**
         * getObjectDialog
         *
         * @return Object
         */
        public Object getObjectDialog() {
            return getInitialObject();
        }

        /**
         * Saves the dialog size and resumes the refresh.
         */
        public void CancelPressed() {
              superviser.dialogSize.put("PROC:" + name, getWidth() + ":" + getHeight());
              standby = false;
            try {
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            } catch (Throwable t) {
            }
        }

        /**
         * Saves the dialog size.
         */
        public void OKPressed() {
            superviser.dialogSize.put("PROC:" + name, getWidth() + ":" + getHeight());
            super.OKPressed();
        }

        public void setValidated(boolean validate) {
               super.setValidated(validate);
               if (validate) {
                   standby = false;
                   try {
                       synchronized (mutex) {
                           mutex.notifyAll();
                       }
                   } catch (Throwable t) {
                   }
               }
        }

        public int getWhatButton(boolean useApply) {
            return 1;
        }
    }


     ArrayList getProcessSequence() {
         ArrayList<Integer> l = new ArrayList<Integer>();
         if( process.firstReceive != null && process.firstReceive.getSequenceNumber() >= 0 )
             l.add( Integer.valueOf(process.firstReceive.getSequenceNumber()) );
         if( process.firstUserWork != null && process.firstUserWork.getSequenceNumber() >= 0 )
            l.add( Integer.valueOf(process.firstUserWork.getSequenceNumber()) );
         for( int i = 0; process.receive != null && i < process.receive.length; i++ ) {
             if( process.receive[i].getSequenceNumber() >= 0 )
                 l.add( Integer.valueOf(process.receive[i].getSequenceNumber()) );
         }
         for( int i = 0; process.userWork != null && i < process.userWork.length; i++ ) {
             if( process.userWork[i].getSequenceNumber() >= 0 )
                l.add( Integer.valueOf(process.userWork[i].getSequenceNumber()) );

         }
         for( int i = 0; process.expirable != null && i < process.expirable.length; i++ ) {
             if( process.expirable[i].getSequenceNumber() >= 0 )
                 l.add( Integer.valueOf(process.expirable[i].getSequenceNumber()) );
         }
         return l;
     }
}
