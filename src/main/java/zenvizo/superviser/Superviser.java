/*
 * Runs the Swing supervision console of one server, showing its processes and resources as a
 * JGraph graph or as a table and sending administration commands to it. The constructor builds the
 * UI and a SuperviserClient from the server model. The client's process cells feed initialize and
 * the synchronized addProcess, updateProcess, removeProcess and refresh methods, which rebuild
 * cells, refresh the list and recompute the server state. GraphAction and FilterAction take their
 * target from graph.selected or the list selection, then send a text command through the client or
 * use an Admin stub from connectAdmin, which throws unless connected. Three filter fields, one in
 * force at a time, decide which processes show.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenvizo.adt.ADTServerModel;
import zenvizo.server.deploy.ConfigProperty;
import zenvizo.server.log.LogEvent;
import zenvizo.server.monitor.Snapshot;
import zenvizo.server.system.superviser.Admin;
import zenvizo.transaction.TxContext;
import zenvizo.ui.JBAbstractAction;
import zenvizo.ui.JBApplication;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPopupMenu;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.ResourceLoader;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIDefaultResourceTool;
import zenvizo.ui.util.UIFactory;
import zenvizo.ui.util.UIToolsBuilder;
import zenvizo.util.Cipher;
import zenvizo.util.ClassVersion;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.VertexView;

/**
 * Superviser is the supervision console of one server.
 * <br><br>
 * It displays the processes of the server and their resources
 * as a graph or as a list, and lets the user:
 * <br>
 * - inspect and manage the processes and their resources
 * <br>
 * - supervise the runtime activity
 */
@ClassVersion(date={"23/10/2008","26/02/2009"},
reason={
  "Correction : enable/disable processus problem",
  "Correction : after unsuspend, state is pending (and not 'waiting or input')"
})
public class Superviser extends JBApplication {

  // Values of currentView. setViewGraph and setViewList switch it, and GraphAction reads it to
  // decide whether the target process is graph.selected or the process selected in the list.
  public final static int VIEW_GRAPH  = 0;
  public final static int VIEW_LIST  = 1;

  // Indexes into protocols. initSuperviser stores the index whose name matches the model's
  // protocol in adminProtocol, and connectAdmin reads it to choose the URL scheme.
  public static final int HTTP_PROTOCOL = 0;
  public static final int HTTPS_PROTOCOL = 1;

  // The order must match HTTP_PROTOCOL and HTTPS_PROTOCOL, because the position found by name is
  // used directly as the protocol constant; for example "https" is found at 1, which is
  // HTTPS_PROTOCOL.
  public static final String protocols[] = {"http","https"};

  // Parallel arrays: a default-filter name from the server model is looked up in sysFilter, and
  // the entry at the same position in sysFilterValue becomes infoFilter. initialize reads 1 as
  // error, 2 as warning, 8 as info, 11 as any of those three and 16 as "has a process name".
  // Position i also maps to menu item i+1 of the filters menu.
  public final static String sysFilter[] = {"error","warning","info","notice","process" };
  public final static int sysFilterValue[] = {1, 2, 8, 11, 16};

  // Holds either the scroll pane around the graph or the list component; setViewGraph and
  // setViewList empty it and put in the other.
  private JPanel mainPanel;
  // Starts as the graph view, but connect switches to whichever view the domain last recorded in
  // listDisplay.
  int currentView = VIEW_GRAPH;
  int adminProtocol = HTTP_PROTOCOL;

  // Both are created in createCenterPanel, so any method that touches them needs that setup to
  // have run; most update methods refresh both views together.
  MonitorGraph graph;
  ListProcess listProcess;

  // Holds the connection settings, the connected flag and the processCell array that initialize,
  // listProcess and the align commands walk; initialize and listProcess allow processCell to be
  // null.
  SuperviserClient client;
  // Name of the active saved or standard filter, or null. removeFilter compares the name it
  // removes with this field to decide whether the display has to fall back to another filter.
  String filter;
  // Set only when connect asked for and got a password in its dialog; disconnect and the
  // authentication failures then clear client.password so the next connect prompts again, while a
  // password configured in the model is kept.
  boolean typedPassword;
  // Saved layout of the active user filter, keyed by process cell text; each value is
  // "x\002y\002flag" followed by "\001name\002x\002y" per resource, as written by saveFilter. When
  // non-null it overrides eisFilter and infoFilter in initialize.
  Properties filterProperties;
  // Status code read by the switch in initialize; 0 shows every process. It matters only when
  // filterProperties and eisFilter are both null.
  int infoFilter;
  // When set, initialize shows only processes whose getEis accepts this name.
  String eisFilter;

  // Built in postInit and chosen in showPopup by the type of the clicked cell.
  JBPopupMenu procPopup;
  JBPopupMenu processPopup;
  JBPopupMenu timerPopup;
  JBPopupMenu rscPopup;
  JBPopupMenu destPopup;
  JBPopupMenu logPopup;

  // Loaded once for the default locale when the class loads; getResourceString prefixes
  // "Superviser." to every key it asks of it.
  final static ResourceLoader superviserResLoader =
    new ResourceLoader(ResourceBundle.getBundle("zenvizo.ui.resources.Superviser",Locale.getDefault()),null);
  
  // Action names enabled by executeInit and disabled by disconnect and notifyDisconnect, together
  // with connect, disconnect, listProcess, historyList and serverInfo, which those methods switch
  // one by one.
  String enableAtConnect[] = {
    "initialize", "detail", "documentation", "content", "reset", "reload"};

  // Role flags filled by the permission probe in executeInit; showPopup reads them to enable or
  // disable start, stop, enable, recover and history actions.
  boolean connected, isAdmin, isSuperviser, isBusiness;
  // Open recover panels keyed by JNDI name, so updateRecovery can route a server message to the
  // right dialog; entries are added in viewRecover and removed by AdminWindowAdapter when the
  // dialog closes.
  HashMap recoveries = new HashMap();
  // Open process list panels keyed by JNDI name, used by updateProcess(String) in the same way as
  // recoveries; a second panel for the same name replaces the first in the map.
  HashMap<String,ProcessListPanel> processes = new HashMap();

  // transactions
  long beginTime, endTime;
  DomainSuperviser domainSuperviser;
  ADTServerModel serverModel;
  String user, password;
  // Number of visible processes already placed on the grid; initialize recomputes it and
  // listProcess uses it as the next free slot for a process it makes visible.
  int lastProcessIndex;
  
  // Saved user filters by name. Being a TreeMap, its key set gives removeFilter a list in name
  // order.
  TreeMap<String, Properties> filters = new TreeMap();

  // Latest state snapshot; monitor replaces a null argument with an empty Snapshot, so this field
  // is not null after construction.
  Snapshot snapshot = new Snapshot();

  // Position of the user filter submenu in the filters menu: items 0 to 6 are the seven standard
  // filters, 7 is the separator and 8 is userFilter, matching initDefaultMenusDesc.
  int userFilterIndex = 8;

  JBPrefs serverErrorDialog;

  long receivedBytes, startTime;

  HashMap<String, String> dialogSize = new HashMap();


  /**
   * Supervision console creator.
   * @param domainSuperviser the owning domain view.
   * @param sm the server definition
   */
  public Superviser(DomainSuperviser domainSuperviser, ADTServerModel sm) {
    super(null,false);

    this.domainSuperviser = domainSuperviser;
    serverModel = sm;
    // initSuperviser reads getMenuBar and the filter group, and initialize uses the graph made by
    // createCenterPanel, so application and layout setup run before the client and filters are
    // configured.
    initAppli();
    initLayout();

    // The client receives this console so it can call back into it; the user and password come
    // from the domain view and serve as fallbacks in connect.
    client = new SuperviserClient(this);
    user = domainSuperviser.getUser();
    password = domainSuperviser.getPassword();

    client.setDebug(DomainSuperviser.debug);
    client.setVerbose(DomainSuperviser.verbose);
    client.setVeryVerbose(DomainSuperviser.veryVerbose);

    // true makes initSuperviser load the stored filters into the menu; only this first call does
    // so, which keeps the menu free of duplicate items.
    initSuperviser(sm,true);

    // With auto connect the client thread is started here and marked started, so a later connect
    // does not start it a second time.
    if (sm.isAutoConnect()==true) {
      client.setStarted(true);
      client.start();
      serverModel.setLoaded(1);
    }

    // one day back
    beginTime = System.currentTimeMillis() - 86400000L;
    // Start time of this console, taken after the rest of construction.
    startTime = System.currentTimeMillis();
  }

  DomainSuperviser getDomainSuperviser() {
    return this.domainSuperviser;
  }

  // Re-applies host, port, protocol and credentials from the new model but leaves the filter menu
  // as it is, since initializeFilters is false.
  void setADTServerModel(ADTServerModel sm) {
    serverModel = sm;
    initSuperviser(sm,false);
  }


  /**
   * Applies the server settings to the client and selects the default filter.
   */
  private void initSuperviser(ADTServerModel sm, boolean initializeFilters)  {

    // Every setting is copied from the model on each call, so a changed model takes effect at the
    // next connection made by the client.
    client.setHost(sm.getAddress());
    client.setPort(sm.getPort());
    client.setHttpPort(sm.getHttpPort());
    client.setProtocol(sm.getProtocol());
    client.setType("supervisor");
    if (sm.getUser()!=null) {
      client.setUser(sm.getUser());
    }
    // The stored password is decrypted only when present; without it the client keeps whatever
    // password it had, and connect may ask for one.
    if (sm.getEncPassword()!=null) {
      String pass = Cipher.decrypt("ADT",sm.getEncPassword()); 
      client.setPassword(pass);
    }

    // An unknown protocol name matches no entry and leaves adminProtocol unchanged, which is
    // HTTP_PROTOCOL unless an earlier call set it.
    if (sm.getProtocol()!=null) {
      for (int ii = 0; ii < protocols.length; ii++) {
        if (protocols[ii].equals(sm.getProtocol()) == true) {
          adminProtocol = ii;
          break;
        }
      }
    }
    else {
      // A missing protocol is written back to the model as "http", so later readers of the model
      // see a value.
      sm.setProtocol("http");
      adminProtocol = HTTP_PROTOCOL;
    }

    boolean found = false;
    // Each stored filter value is Properties text. A parsed filter goes into the filters map, gets
    // a radio item at the top of the userFilter submenu and joins the "filters" button group; the
    // one named as default becomes the active filter.
    if (initializeFilters == true && sm.getADTServer().getFilters()!=null) {
      for (int i = 0; i < sm.getADTServer().getFilters().length; i++) {
        String name = sm.getADTServer().getFilters()[i].getConfigPropertyName();
        String s = (String) sm.getADTServer().getFilters()[i].getConfigPropertyValue();
        // Filters with an empty value get no menu item and no map entry.
        if (s!=null && s.length()>0) {
          Properties p = new Properties();
          try {
            p.load(new ByteArrayInputStream(s.getBytes()));
            filters.put(name,p);
            JMenu jm = getMenuBar().getMenu("filters");
            JMenu submenu = (JMenu)jm.getItem(userFilterIndex);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(new FilterAction(name));
            item.setSelected(name.equals(sm.getADTServer().getDefaultFilter()));
            submenu.insert(item,0);
            getMenuBar().getGroup("filters").add(item);
            if (name.equals(sm.getADTServer().getDefaultFilter())) {
              filterProperties = p;
              filter = name;
              eisFilter = null;
              infoFilter = 0;
              found = true;
            }
          }
          catch (Exception e) {
            // A value that fails to parse only skips that filter; the remaining ones are still
            // loaded.
            e.printStackTrace();
          }
        }
      }
    }

    // When no user filter is the default, the default name is tried as a standard filter. Item
    // ii+1 is used because item 0 is allFilter; for example "warning" at index 1 selects item 2
    // and sets infoFilter to 2.
    if (found == false && sm.getADTServer().getDefaultFilter() != null) {
      for (int ii = 0; ii < sysFilter.length; ii++) {
        if (sysFilter[ii].equals(sm.getADTServer().getDefaultFilter()) == true) {
          JMenu jm = getMenuBar().getMenu("filters");
          JRadioButtonMenuItem item = (JRadioButtonMenuItem) jm.getItem(ii+1);
          item.setSelected(true);
          filterProperties = null;
          filter = Superviser.sysFilter[ii];
          infoFilter = Superviser.sysFilterValue[ii];
          eisFilter = null;
          break;
        }
      }
    }

    // Nothing selected a filter, so the "all" item at index 0 is marked; infoFilter 0 already
    // shows every process.
    if (filterProperties == null && eisFilter == null && infoFilter == 0) {
      JMenu jm = getMenuBar().getMenu("filters");
      JRadioButtonMenuItem item = (JRadioButtonMenuItem) jm.getItem(0);
      item.setSelected(true);
    }
  }

  // One instance per saved user filter; the filter name doubles as the action name, so the action
  // command received in actionPerformed is the key into filters.
  public class FilterAction extends JBAbstractAction {

    String actionName;

    public FilterAction(String name) {
      super(name, Superviser.this);
      actionName = name;
    }

    /**
     * Applies the saved layout with align false, so the positions stored in the filter are kept
     * instead of being replaced by grid slots.
     */
    public void actionPerformed(ActionEvent ae) {
      String cmd = ae.getActionCommand();
      filterProperties = filters.get(cmd);
      filter = cmd;
      eisFilter = null;
      infoFilter = 0;
      initialize(false, false);
    }

    /**
     * The user-chosen name is used as is and no icon is supplied, unlike GraphAction, which looks
     * both up through the resource loader.
     */
    public String getResourceName(String nm) { return nm; }
    public ImageIcon getImageIcon(String nm) { return null; }
    public String getActionName() { return actionName; }
  }

  /**
   * Displays all known processes.
   */
  public synchronized void initialize(boolean fromClient, boolean align) {

    // With fromClient every root cell is removed, because the loop below rebuilds all cells
    // through addProcess; otherwise cells and their children are only hidden, keeping their views
    // and positions for the loop to show again.
    CellView views[] = graph.getGraphLayoutCache().getRoots();

    for (int i = 0; i < views.length; i++) {
      DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
      if (fromClient == true) {
        graph.getGraphLayoutCache().remove(new Object[]{cell},true,true);
      }
      else {
        if (cell instanceof ProcessCell) {
          graph.getGraphLayoutCache().setVisible(((ProcessCell)cell).getMyChildren(),false);
          ((ProcessCell)cell).setVisible(false);
        }
        graph.getGraphLayoutCache().setVisible(new Object[]{cell},false);
      }
    }

    String line = null;
    // The domain default for collapsing; a saved layout entry can change it, and since it is
    // declared outside the loop that value stays for the processes that follow.
    boolean collapsed = domainSuperviser.collapseOnStart;
    this.lastProcessIndex = 0;

    // lastProcessIndex restarts at 0 so the grid slots are reassigned in array order among the
    // processes that end up visible.
    if (client!=null && client.processCell!=null) {
      for (int i = 0; i < client.processCell.length; i++) {
        int x = 0;
        int y = 0;
        StringParser sp = null;
        boolean visible = false;
        // Visibility rules in order of precedence: a saved layout shows only the processes it
        // names; otherwise an EIS filter shows the processes using that EIS; otherwise infoFilter
        // picks by status.
        if (filterProperties == null) {
          if (eisFilter != null) {
            if (client.processCell[i].getEis(this.eisFilter) == true) {
              visible = true;
            }
          }
          else {
            // Codes come from sysFilterValue; for example 11 shows a process in error, in warning
            // or with info, and a code with no case leaves the process hidden.
            switch (infoFilter) {
              case 0:
                visible = true;
                break;
              case 1:
                if (client.processCell[i].inError() == true) {
                  visible = true;
                }
                break;
              case 2:
                if (client.processCell[i].inWarning() == true) {
                  visible = true;
                }
                break;
              case 3:
                if (client.processCell[i].inError() == true || client.processCell[i].inWarning() == true) {
                  visible = true;
                }
                break;
              case 8:
                if (client.processCell[i].hasInfo() == true) {
                  visible = true;
                }
                break;
              case 11:
                if (client.processCell[i].inError() == true || client.processCell[i].inWarning() == true ||
                    client.processCell[i].hasInfo() == true) {
                  visible = true;
                }
                break;
              case 16:
                if (client.processCell[i].getProcessName() != null &&
                    client.processCell[i].getProcessName().length()>0) {
                  visible = true;
                }
                break;
            }
          }
        }
        else if ((line = filterProperties.getProperty(client.processCell[i].toString())) != null) {
          visible = true;
          sp = new StringParser(line, "\001");

          String str = sp.nextToken();
          StringParser sp2 = new StringParser(str, "\002");
          int ii = 0;
          while (sp2.hasMoreTokens()) {
            String s = sp2.nextToken();
            switch (ii) {
              case 0:
                x = Integer.parseInt(s);
                break;
              case 1:
                y = Integer.parseInt(s);
                break;
              case 2:
                collapsed = "0".equals(s);
                break;
            }
            ii++;
          }
        }
        // Visibility is stored on the cell first because the calls below and listProcess read it
        // back from there.
        client.processCell[i].setVisible(visible);

        if (fromClient == false) {
          Object tab[] = {client.processCell[i]};
          graph.getGraphLayoutCache().setVisible(client.processCell[i].getMyChildren(), client.processCell[i].isVisible());
          graph.getGraphLayoutCache().setVisible(tab, client.processCell[i].isVisible());
          // Realigning puts the process in slot lastProcessIndex: with 4 per line, slot 5 is
          // column 1, row 1, so the circle goes to (spaceX, spaceY).
          if (align == true) {
            int px = (lastProcessIndex % domainSuperviser.nbProcPerLine) * domainSuperviser.spaceX;
            int py = (lastProcessIndex / domainSuperviser.nbProcPerLine) * domainSuperviser.spaceY;
            client.processCell[i].setCircle(px, py);
          }
        }
        else {
          // From the client, cells are built anew; x and y of 0,0 tell addProcess to use the grid
          // slot instead of a saved position.
          addProcess(client.processCell[i], lastProcessIndex, x, y, collapsed, visible);
        }
        // Only visible processes take a slot, so hidden ones leave no gaps in the grid.
        if (visible == true) {
          lastProcessIndex ++;
        }

        // Remaining tokens of the saved line are "name\002x\002y" per resource; a resource whose
        // text equals the name is moved, and names that match no child are skipped.
        List l = client.processCell[i].getChildren();
        if (sp != null && l != null) {
          while (sp.hasMoreTokens()) {
            String str = sp.nextToken();
            StringParser sp2 = new StringParser(str, "\002");
            String name = null;
            int ii = 0;
            while (sp2.hasMoreTokens()) {
              String s = sp2.nextToken();
              switch (ii) {
                case 0:
                  name = s;
                  break;
                case 1:
                  x = Integer.parseInt(s);
                  break;
                case 2:
                  y = Integer.parseInt(s);
                  break;
              }
              ii++;
            }
            for (int j = 0; j < l.size(); j++) {
              if (l.get(j) instanceof ResourceCell &&
                ((ResourceCell) l.get(j)).toString().equals(name)) {

                // The bounds object is changed in place inside the cell's attribute map, so the
                // move shows after the reload at the end of the method.
                Rectangle2D bounds = GraphConstants.getBounds(((ResourceCell) l.get(j)).getAttributes());
                bounds.setFrame(x, y, bounds.getWidth(), bounds.getHeight());
                break;
              }
            }
          }
        }
      }
    }

    // After all processes are handled the whole graph area is marked dirty, the server state and
    // list are refreshed and the selection is cleared before the cache reloads.
    Rectangle2D bounds = graph.getBounds();
    graph.getGraphLayoutCache().addOffscreenDirty(bounds);
    setServerState();
    listProcess.update();
    listProcess.repaint();
    domainSuperviser.updateStatusBar(this);

    graph.clearSelection();
    graph.getGraphLayoutCache().reload();
    graph.repaint();
  }

  MonitorGraph getGraph() {
    return graph;
  }

  boolean isConnected() {
    return connected;
  }

  void setScale(double d) {
    graph.setScale(d);
  }

  // The page size is a static domain-wide setting shared by every server console.
  int getNbMsgPerPage() {
    return DomainSuperviser.nbMsgPerPage; 
  }

  // A null snapshot is replaced by an empty one so readers of snapshot never get null; the gauges
  // are updated and then reset for null, which disconnect and notifyDisconnect pass.
  public synchronized void monitor(Snapshot s) {

    if (s != null) {
      snapshot = s;
    }
    else {
      snapshot = new Snapshot();
    }
    domainSuperviser.updateGauges(this);
    if (s == null) {
      domainSuperviser.resetGauges(this);
    }
  }

  // The message is "jndiName\fentryId\f..." with entryId "time-seq"; for example "42-7" removes
  // the row whose first two columns parse to 42 and 7. Nothing happens when no recover dialog is
  // open for that JNDI name or no row matches.
  public synchronized void updateRecovery(String s) {
    RecoverListPanel recoverListPanel = null;

    StringParser sp = new StringParser(s,"\f");
    String jndiName = sp.nextToken();

    if ((recoverListPanel = (RecoverListPanel)recoveries.get(jndiName)) == null) {
      return;
    }

    String id = sp.nextToken();
    int pos = id.indexOf('-');
    long time = Long.parseLong(id.substring(0,pos));
    long seq = Long.parseLong(id.substring(pos+1));

    ArrayList list = recoverListPanel.recoverEntryTableModel.getDataList();
    for (int i = 0; i < list.size(); i++) {
      ArrayList l = (ArrayList)list.get(i);
      long t0 = Long.parseLong((String)l.get(0));
      long s0 = Long.parseLong((String)l.get(1));
      if (time == t0 && seq == s0) {
        recoverListPanel.recoverEntryTableModel.remove(i);
        return;
      }
    }
  }

  // The message is "jndiName\fsessionId\fop\fparam" and is ignored unless a process list dialog is
  // open for that JNDI name. All rows whose column 3 equals the session id are updated.
  public synchronized void updateProcess(String s) {
    ProcessListPanel plp = null;

    StringParser sp = new StringParser(s,"\f");
    String jndiName = sp.nextToken();
    String sessId = sp.nextToken();
    String op = sp.nextToken();
    String param = sp.nextToken();

    if ((plp = processes.get(jndiName)) == null) {
      return;
    }

    ArrayList list = plp.processEntryTableModel.getDataList();
    for (int i = 0; i < list.size(); i++) {
      ArrayList<String> l = (ArrayList<String>)list.get(i);
      String id = l.get(3);
      if (sessId.equals(id) == true) {
        // Column 2 holds a state code, column 4 a value and column 6 a label: suspend sets 6 with
        // param, unsuspend sets 4 (pending) with "0", abort sets 5, and replay sets 2 (terminated)
        // with "0". Any other op leaves the row as it is.
        if ("suspend".equals(op) == true) {
          l.set(2,"6");// suspended
          l.set(4,param);
          l.set(6,"suspended");
        }
        else if ("unsuspend".equals(op) == true) {
          l.set(2,"4");// pending
          l.set(4,"0");
          l.set(6,"pending");
        }
        else if ("abort".equals(op) == true) {
          l.set(2,"5");// aborted
          l.set(6,"aborted");
        }
        else if ("replay".equals(op) == true) {
          l.set(2,"2");// finished
          l.set(4,"0");
          l.set(6,"terminated");
        }
        // update TABLE
        ListSelectionEvent lse = new ListSelectionEvent(plp.table.getSelectionModel(),i,i,false);
        ListSelectionListener lsl[] = ((DefaultListSelectionModel)plp.table.getSelectionModel()).getListSelectionListeners();
        for (int ii = 0; lsl!=null && ii < lsl.length; ii++) {
          lsl[ii].valueChanged(lse);
        }
      }
    }
    plp.repaint();
  }

  /**
   * Call by HTTP client if a new process is detected on the server
   */
  public synchronized void addProcess(ProcessCell pc) {

    CellView views[] = graph.getGraphLayoutCache().getRoots();

    pc.setVisible(true);

    addProcess(pc, views.length, 0, 0, domainSuperviser.collapseOnStart,true);

    graph.getGraphLayoutCache().reload();
    graph.repaint();
    listProcess.update();
    listProcess.repaint();
    setServerState();
  }

  /**
   * Call by HTTP client if a process has changed on the server
   */
  public synchronized void updateProcess(ProcessCell pc,ProcessCell old) {

    CellView views[] = graph.getGraphLayoutCache().getRoots();

    for (int i = 0; i < views.length; i ++) {
      DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
      if (cell instanceof ProcessCell && 
          ((ProcessCell)cell).getCanonicalName().equals(pc.getCanonicalName()) == true) {

        boolean visible = ((ProcessCell)cell).isVisible();
        // A process that was exactly at (0,0) is passed as 0,0 and so gets grid slot i instead of
        // its old position.
        int x = (int)views[i].getBounds().getX();
        int y = (int)views[i].getBounds().getY();

        HashMap<String, Rectangle2D> m = new HashMap();
        List ol = ((ProcessCell)cell).getChildren();
        for (int jj = 0; jj < ol.size(); jj++) {
          if (ol.get(jj) instanceof ResourceCell) {
            ResourceCell orc = (ResourceCell) ol.get(jj);
            Rectangle2D obounds = GraphConstants.getBounds(orc.getAttributes());
            m.put(orc.getName(), obounds);
          }
        }

        graph.getGraphLayoutCache().remove(new Object[]{cell}, true, true);

        addProcess(pc, i, x, y, domainSuperviser.collapseOnStart, visible);

        List l = pc.getChildren();
        for (int j = 0; j < l.size(); j++) {
          if (l.get(j) instanceof ResourceCell) {
            ResourceCell rc = (ResourceCell) l.get(j);
            Rectangle2D obounds = m.get(rc.getName());
            if (obounds != null) {
              Rectangle2D bounds = GraphConstants.getBounds(rc.getAttributes());
              bounds.setFrame(obounds.getX(), obounds.getY(), 
                  obounds.getWidth(), obounds.getHeight());
            }
          }
        }
        graph.getGraphLayoutCache().reload();
        graph.repaint();
        break;
      }
    }
    // The list and server state are refreshed even when no root matched and the graph was left
    // unchanged.
    listProcess.update();
    setServerState();
  }

  // Only the first root whose canonical name matches is removed, together with its children and
  // edges, and the dirty region is taken from the views that remain.
  public synchronized void removeProcess(ProcessCell pc) {
    CellView views[] = graph.getGraphLayoutCache().getRoots();

    for (int i = 0; i < views.length; i ++) {
      DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
      if (cell instanceof ProcessCell && 
          ((ProcessCell)cell).getCanonicalName().equals(pc.getCanonicalName()) == true) {
        graph.getGraphLayoutCache().remove(new Object[]{cell},true,true);

        graph.getGraphLayoutCache().reload();
        Rectangle2D bounds = GraphLayoutCache.getBounds(graph.getGraphLayoutCache().getAllViews());
        graph.getGraphLayoutCache().addOffscreenDirty(bounds);
        graph.repaint();
        break;
      }
    }
    listProcess.update();
    setServerState();
  }

  // Either argument may be null; the resource view and then the process view are updated, and only
  // a given process marks its own area dirty for repaint.
  public synchronized void refresh(ProcessCell pc, ResourceCell rc) {
    System.err.println("REFRESH : pc=" + pc + " rc=" + rc);
    if (rc!=null) {
      graph.getGraphLayoutCache().update(rc.getView());
    }
    if (pc!=null) {
      graph.getGraphLayoutCache().update(pc.getView());
    }
    graph.getGraphLayoutCache().reload();
    if (pc!=null) {
      Rectangle2D bounds = GraphLayoutCache.getBounds(pc.getViews());
      graph.getGraphLayoutCache().addOffscreenDirty(bounds);
    }
    graph.repaint();
    listProcess.repaint();
    setServerState();
  }

  // Redraws everything from the current cells without changing visibility or layout.
  public synchronized void refreshAll() {
    System.err.println("REFRESH ALL");
    graph.getGraphLayoutCache().reload();
    Rectangle2D bounds = graph.getBounds();
    graph.getGraphLayoutCache().addOffscreenDirty(bounds);
    graph.repaint();
    listProcess.repaint();
    setServerState();
  }

  // State 5, set by setServerState when a process has info, needs the user to confirm first; a
  // YesNoDialog result of 0 means yes. Other states send "reset" at once. Send errors are only
  // printed.
  void resetServerInfo() {
    try {
      boolean yes = false;
      if (serverModel.getState()==5) {
        String msg[] = new String[4];
        msg[0] = getResourceString("yourAbout");
        msg[1] = getResourceString("toResetInfo");
        msg[2] = getResourceString("serverInformation");
        msg[3] = getResourceString("areYouShure");
        int rep = UIFactory.YesNoDialog(getCenterPanel(), msg, 1);
        if (rep == 0) {
          yes = true;
        }
      }
      else {
        yes = true;
      }
      if (yes == true) {
        client.send("reset");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Fetches the "infoServer" transfer, whose non-empty lines are "key\fvalue", and shows it with
  // the given log events. If the fetch fails, the dialog still opens with whatever lines were
  // read.
  public void viewServerError(ArrayList<LogEvent> events) {


    Admin admin = null;
    ArrayList<String[]> info = new ArrayList();

    try {
      admin = connectAdmin();
      int n = admin.startTransfert("infoServer", 1, "");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Each round writes the first n bytes of the buffer that read() returns, n being the count
      // available() just gave; the loop ends when it gives 0.
      while ((n = admin.available()) > 0) {
        byte buff[] = admin.read();
        baos.write(buff, 0, n);
      }
      admin.commitTransfert();
      String x = new String(baos.toByteArray());
      StringParser sp = new StringParser(x, "\n");
      while (sp.hasMoreTokens() == true) {
        String s = sp.nextToken();
        if (s.length() == 0) {
          continue;
        }
        // A line without a form feed makes substring throw; the outer catch handles it, so the
        // lines already parsed are kept and the rest are dropped.
        int sep = s.indexOf('\f');
        String entry[] = new String[2];
        entry[0] = s.substring(0, sep);
        entry[1] = s.substring(sep + 1);
        info.add(entry);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        admin.remove();
      }
      catch (Exception e) { }
    }

    DetailPanels details = new DetailPanels(this);
    JPanel pane = details.getServerDetail(info,events);
    serverErrorDialog = JBPrefs.CreateJBPrefs(getCenterPanel(), getResourceString("serverInfo"), pane, 600, 600, 3);

    serverErrorDialog.setButtonText(1, getResourceString("resetServerError"));
    serverErrorDialog.setButtonText(2, getResourceString("dismiss"));
    serverErrorDialog.setSize(600, 600);
    UIFactory.CenterDialog(null, serverErrorDialog);
    serverErrorDialog.setVisible(true);
    // Button 1 is labelled reset; validating and then confirming asks the server to purge its
    // errors with "resetServer", and a send failure is ignored.
    if (serverErrorDialog.isValidated() == true) {
      String msg[] = new String[3];

      msg[0] = getResourceString("yourAbout");
      msg[1] = getResourceString("toPurgeServerError");
      msg[2] = getResourceString("areYouShure");

      if (UIFactory.YesNoDialog(getCenterPanel(), msg, 1) == 0) {
        try {
          client.send("resetServer");
        }
        catch (IOException ioe) { }
      }
    }
  }

  // Uses the process currently selected in the graph; the detail shown follows the selection, not
  // the given text.
  public void viewProcessDetail(String name) {
    ProcessCell pc = (ProcessCell)graph.selected;
    viewProcessDetail(pc);
  }

  public void viewProcessDetail(ProcessCell pc) {

    // The activity is set to a placeholder first, so the panel shows unknown values until the
    // first poll by ActivityUpdater arrives.
    pc.getProcess().setProcActivity("?:?:?:?:?:?:?:?");
    DetailPanels details = new DetailPanels(this);
    JPanel pane = details.getProcessDetail(pc);

    ActivityUpdater au = new ActivityUpdater(pc,details);
    new Thread(au).start();

    JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(), 
                                           getResourceString("process")+" "+pc.getCanonicalName()+" - "+
                                           getResourceString("detail"), pane, 500, 600, 1);
    dialog.setButtonText(1, getResourceString("dismiss"));
    dialog.setSize(500, 600);
    UIFactory.CenterDialog(null, dialog);
    dialog.setModal(true);
    // setVisible blocks while the modal dialog is open; stopRefresh runs after it closes, and the
    // polling thread stops at its next loop check.
    dialog.setVisible(true);

    au.stopRefresh();
  }

  // Background poller for the process detail dialog: it asks the server for the process activity
  // and timer data and pushes them into the detail panels until stopRefresh clears the flag.
  class ActivityUpdater implements Runnable {

     ProcessCell pc;
     DetailPanels details;
     boolean refresh = true;

     ActivityUpdater(ProcessCell pc, DetailPanels details) {
       this.pc = pc;
       this.details = details;
     }

     public void stopRefresh() {
       System.err.println("stop refresh");
       this.refresh = false;
     }

     public void run() {

       Admin admin = null;

       String name;
       // The server-side name is "application/processName", or "application/jndiName" when the
       // process has no name, the same rule as getSelectedName.
       if (pc.getProcessName()!=null && pc.getProcessName().length()>0) {
         name = pc.getApplicationName()+"/"+pc.getProcessName();
       }
       else {
         name = pc.getApplicationName()+"/"+pc.getProcess().getJndiName();
       }

       try {
         admin = connectAdmin();
         // One Admin connection serves the whole polling loop and is released in finally; any
         // exception ends polling for good.
         while (refresh == true) {
           int n = admin.startTransfert("getProcessActivity", 1, name);
           ByteArrayOutputStream baos = new ByteArrayOutputStream();
           while ((n = admin.available()) > 0) {
             byte buff[] = admin.read();
             baos.write(buff, 0, n);
           }
           admin.commitTransfert();

           String act = baos.toString();
           // The reply is "activity\ftimerData"; when a form feed is present the part after it is
           // loaded into the process's timer cell and only the part before it is kept as activity.
           int sep = act.indexOf('\f');
           if (sep!=-1) {
             pc.getTimer().load(act.substring(sep+1));
             act = act.substring(0,sep);
           }
           pc.getProcess().setProcActivity(act);
           details.updateActivity(pc);
           try {
             // Waits DomainSuperviser.refreshTimeout milliseconds between polls; an interrupt only
             // shortens one wait.
             Thread.sleep(DomainSuperviser.refreshTimeout);
           }
           catch (Exception e) { }
         }
       }
       catch (Exception e) {
         e.printStackTrace();
       }
       finally {
         try {
           admin.remove();
         }
         catch (Exception e) { }
       }
     }
  }

  // Unlike viewProcessDetail, this dialog is not modal and starts no polling thread, so its
  // activity values are not refreshed.
  public void viewDetail(ProcessCell pc) {
    DetailPanels details = new DetailPanels(this);
    JPanel pane = details.getProcessDetail(pc);
    JBPrefs dialog =
        JBPrefs.CreateJBPrefs(
        getCenterPanel(),
        getResourceString("process")+" "+pc.getCanonicalName()+" - "+
        getResourceString("detail"), pane, 500, 600,
        1);
    dialog.setButtonText(1, getResourceString("dismiss"));
    dialog.setSize(500, 600);
    UIFactory.CenterDialog(null, dialog);
    dialog.setModal(false);
    dialog.setVisible(true);
  }

  // For a destination the title uses the destination name with a localized prefix; other resources
  // use their own name and no prefix. The dialog is created 260 high and then sized to 300.
  public void viewDetail(ResourceCell rc) {
    String what = "";
    String name = rc.getName();
    if (rc instanceof DestinationCell) {
      what = getResourceString("destination");
      name = ((DestinationCell)rc).getDestination();
    }

    DetailPanels details = new DetailPanels(this);
    JPanel pane = details.getResourceDetail(rc);

    JScrollPane jsp = new JScrollPane(pane);
    jsp.getHorizontalScrollBar().setUnitIncrement(15);
    jsp.getVerticalScrollBar().setUnitIncrement(15);

    JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(), 
                                           what+" "+name+" - "+
                                           getResourceString("detail"), jsp, 500, 260,
                                           1);
    dialog.setButtonText(1, getResourceString("dismiss"));
    dialog.setSize(500, 300);
    UIFactory.CenterDialog(null, dialog);
    dialog.setModal(false);
    dialog.setVisible(true);
  }

  // Each row is [checked, label, state, cell, array index]. Visible processes come first, sorted
  // by ProcessComparator, followed by the hidden ones sorted the same way.
  public void listProcess() {
    ArrayList list = new ArrayList();

    for (int i = 0; client.processCell!=null && i < client.processCell.length; i++) {
      if (client.processCell[i].isVisible() == true) {
        Object element[] = new Object[5];
        element[0] = new Boolean(true);
        element[1] = client.processCell[i].toString();
        element[2] = new Integer(client.processCell[i].getState());
        element[3] = client.processCell[i];
        element[4] = new Integer(i);
        list.add(element);
      }
    }
    if (list.size()!=0) {
      Object sorted[] = list.toArray(new Object[list.size()]);
      Arrays.sort(sorted,new ProcessComparator());
      list = new ArrayList();
      for (int i = 0; i < sorted.length; i++) {
        list.add(sorted[i]);
      }
    }

    ArrayList hiddenList = new ArrayList();
    for (int i = 0; client.processCell!=null && i < client.processCell.length; i++) {
      if (client.processCell[i].isVisible() == false) {
        Object element[] = new Object[5];
        element[0] = new Boolean(false);
        element[1] = client.processCell[i].toString();
        element[2] = new Integer(client.processCell[i].getState());
        element[3] = client.processCell[i];
        element[4] = new Integer(i);
        hiddenList.add(element);
      }
    }

    if (hiddenList.size()!=0) {
      Object sorted[] = hiddenList.toArray(new Object[hiddenList.size()]);
      Arrays.sort(sorted,new ProcessComparator());
      for (int i = 0; i < sorted.length; i++) {
        list.add(sorted[i]);
      }
    }

    ChooseProcess cp = new ChooseProcess();
    JPanel pane = cp.chooseProcess(list);
    JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(),
                                           getResourceString("chooseProcess"), pane, 600, 500, 3);
    dialog.setSize(600, 500);
    UIFactory.CenterDialog(null, dialog);
    dialog.setVisible(true);

    // After OK (button 1), any row whose flag no longer matches the cell's visibility toggles it;
    // a newly shown process takes slot lastProcessIndex, and hiding one does not give its slot
    // back.
    if (dialog.getButtonPressed() == 1) {
      for (int i = 0; i < list.size(); i++) {
        Object element[] = (Object[]) list.get(i);
        ProcessCell pc = (ProcessCell) element[3];
        if (((Boolean) element[0]).booleanValue() != pc.isVisible()) {
          pc.setVisible(!pc.isVisible());
          if (pc.isVisible() == true) {
            int x = (lastProcessIndex % domainSuperviser.nbProcPerLine) * domainSuperviser.spaceX;
            int y = (lastProcessIndex / domainSuperviser.nbProcPerLine) * domainSuperviser.spaceY;
            pc.setCircle(x, y);
            lastProcessIndex ++;
          }
          graph.getGraphLayoutCache().setVisible(new Object[]{pc}, pc.isVisible());
          graph.getGraphLayoutCache().setVisible(pc.getMyChildren(), pc.isVisible());
        }
      }
      // Cache visibility for each toggled process and its children was set above, so one reload
      // and repaint at the end shows all changes together.
      Rectangle2D bounds = graph.getBounds();
      graph.getGraphLayoutCache().addOffscreenDirty(bounds);
      graph.getGraphLayoutCache().reload();
      graph.repaint();
      listProcess.update();
      listProcess.repaint();
    }
  }

  public void historyList() {
    HistoryListThread thread = new HistoryListThread(this);
    thread.start();
  }

  // Builds the layout that initialize reads: per root "x\002y\002flag", flag "0" for a leaf view,
  // which initialize reads as collapsed, else "1"; expanded processes add "\001name\002x\002y" per
  // resource cell. For example "100\00250\0021\001q\002160\00290". Coordinates are truncated to
  // int.
  public Properties saveFilter() {
    CellView views[] = graph.getGraphLayoutCache().getRoots();
    Properties p = new Properties();

    for (int i = 0; i < views.length; i++) {
      DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
      StringBuffer sb = new StringBuffer();
      sb.append((int) views[i].getBounds().getX()).append('\002');
      sb.append((int) views[i].getBounds().getY()).append('\002');
      sb.append(views[i].isLeaf() == true ? "0" : "1");

      if (views[i].isLeaf() == false) {

        List l = cell.getChildren();
        if (l != null) {
          Iterator it = l.iterator();
          while (it.hasNext() == true) {
            Object o = it.next();
            if (o instanceof ResourceCell == false) {
              continue;
            }
            CellView v[] = graph.getGraphLayoutCache().getMapping(new Object[]{o});
            sb.append('\001').append(o.toString()).append('\002');
            sb.append((int) v[0].getBounds().getX()).append('\002');
            sb.append((int) v[0].getBounds().getY());
          }
        }
      }
      // Keyed by the cell's text, the same key initialize looks up through processCell toString.
      p.put(cell.toString(), sb.toString());
    }
    return p;
  }

  /**
   * Closes the client connection before exit.
   */
  public void cleanupBeforeExit() {
    try {
      client.disconnect();
    }
    catch (Exception ignore) { }
  }

  void connect() {
    connect(true);
  }

  // With displayDialog false nothing is shown: a missing password or any failure just returns
  // false. The password dialog appears only when neither this console nor the model holds one, and
  // the prefilled user is the model's, then this.user, then empty.
  boolean connect(boolean displayDialog) {

    System.err.println(">>> Connect: serverModel=" + serverModel.getName() + " " + serverModel.hashCode());

    try {
      if ((password == null || password.length() == 0) &&
          (serverModel.getEncPassword() == null || 
           serverModel.getEncPassword().length() == 0)) {

        if (displayDialog == false) {
          return false;
        }

        Properties p = new Properties();
        if (serverModel.getUser() != null && serverModel.getUser().length() > 0) {
          p.put("user", serverModel.getUser());
        }
        else if (this.user != null && this.user.length() > 0) {
          p.put("user", this.user);
        }
        else {
          p.put("user", "");
        }

        p.put("password", "");
        PrefsModel pm = new PrefsModel(p);
        Forms forms = new Forms();
        JPanel pane = forms.getUserCard(pm);

        JBPrefs dialog = JBPrefs.CreateJBPrefs(domainSuperviser.getCenterPanel(), 
          getResourceString("authentication"), pane, 300, 200, 3);

        // When a user is already known, focus moves to component 5 of the card so the user can
        // start typing in the next field.
        if ((client.user != null && client.user.length() > 0) ||
            (serverModel.getUser() != null && serverModel.getUser().length() > 0)) {
          pane.getComponent(5).requestFocus();
        }

        dialog.setVisible(true);
        if (dialog.getButtonPressed() != 1) {
          return false;
        }
        user = pm.getProperty("user");
        password = pm.getProperty("password");
        typedPassword = true;
      }

      // Client credentials are only filled when empty, so a user or password that initSuperviser
      // took from the model wins over the ones typed here.
      if (client.user == null || client.user.length() == 0) {
        client.user = user;
      }
      if (client.password == null || client.password.length() == 0) {
        client.password = password;
      }

      // After connecting, the last view is restored, the client thread is started once,
      // executeInit sends "init", and the model is marked loaded with state 2.
      client.doConnect();
      client.connect();

      if (domainSuperviser.listDisplay == true) {
        setViewList();
      }
      else {
        setViewGraph();
      }

      if (client.isStarted() == false) {
        client.setStarted(true);
        client.start();
      }
      executeInit(true);

      serverModel.setLoaded(1);
      serverModel.setState(2);
      this.domainSuperviser.updateStatusBar(this);
      return true;
    }
    catch (ConnectException e) {
      serverModel.setState(1);
      if (DomainSuperviser.verbose) {
        e.printStackTrace();
      }
      if (displayDialog == false) {
        return false;
      }

      String m[] = new String[2];
      m[0] = client.user + "@" + client.host + ":" + client.port;
      m[1] = e.toString();
      UIFactory.WarningBox(domainSuperviser.getCenterPanel(), getResourceString("connectionError"), m);
    }
    catch (SocketTimeoutException e) {
      serverModel.setState(1);
      if (DomainSuperviser.verbose) {
        e.printStackTrace();
      }
      if (displayDialog == false) {
        return false;
      }
      String m[] = new String[2];
      m[0] = client.user + "@" + client.host + ":" + client.port;
      m[1] = e.toString();
      UIFactory.WarningBox(domainSuperviser.getCenterPanel(), getResourceString("connectionError"), m);
    }
    catch (SecurityException e) { // => password error
      // A typed password is also removed from the client, so the next connect asks for it again; a
      // configured one stays.
      password = null;
      if (typedPassword == true) {
        client.password = null;
      }
      serverModel.setState(0);
      if (DomainSuperviser.verbose) {
        e.printStackTrace();
      }
      if (displayDialog == false) {
        return false;
      }
      String m[] = new String[2];
      m[0] = client.user + "@" + client.host + ":" + client.port;
      m[1] = e.toString();
      UIFactory.WarningBox(domainSuperviser.getCenterPanel(), getResourceString("connectionError"), m);
    }
    catch (ProtocolException e) {
      password = null;
      if (typedPassword == true) {
        client.password = null;
      }
      serverModel.setState(0);
      if (DomainSuperviser.verbose) {
        e.printStackTrace();
      }
      if (displayDialog == false) {
        return false;
      }
      String m[] = new String[2];
      m[0] = client.user + "@" + client.host + ":" + client.port;
      m[1] = e.toString();
      UIFactory.WarningBox(domainSuperviser.getCenterPanel(), getResourceString("connectionError"), m);
    }
    catch (Exception e) {
      serverModel.setState(1);
      if (DomainSuperviser.verbose) {
        e.printStackTrace();
      }
      if (displayDialog == false) {
        return false;
      }
      String m[] = new String[2];
      m[0] = client.user + "@" + client.host + ":" + client.port;
      // The simple class name is prefixed; for example a java.io.EOFException shows as
      // "EOFException : " followed by the exception text.
      m[1] = e.getClass().getName().substring(e.getClass().getName().lastIndexOf('.') + 1)+" : "+e.toString();
      UIFactory.WarningBox(domainSuperviser.getCenterPanel(), getResourceString("connectionError"), m);
    }
    return false;
  }

  // With init true, "init" is sent and threads waiting on the client's monitor are woken; the
  // client monitor must be held for notifyAll. The connected actions are then enabled and the
  // roles probed.
  void executeInit(boolean init)  throws IOException {

    if (init == true) {
      client.send("init");
      synchronized (client) {
        client.notifyAll();
      }
    }
    getAction("connect").setEnabled(false);
    getAction("disconnect").setEnabled(true);
    getAction("listProcess").setEnabled(true);
    getAction("historyList").setEnabled(true);
    getAction("serverInfo").setEnabled(true);
    for (int i = 0; i < enableAtConnect.length; i++) {
      getAction(enableAtConnect[i]).setEnabled(true);
    }

    // Admin permission implies all three roles; otherwise superviser and business are tried
    // separately, and each refusal comes back as an exception. If connectAdmin itself fails, the
    // flags keep their previous values.
    Admin admin = null;
    try {
      admin = connectAdmin();
      try {
        admin.checkAdminPermission();
        isAdmin = true;
        isSuperviser = true;
        isBusiness = true;
      }
      catch (Exception ignore) {
        isAdmin = false;
        isSuperviser = false;
      }
      if (isAdmin == false) {
        try {
          admin.checkSuperviserPermission();
          isSuperviser = true;
        }
        catch (Exception ignore) {
          isSuperviser = false;
        }
      }
      if (isAdmin == false) {
        try {
          admin.checkBusinessPermission();
          isBusiness = true;
        }
        catch (Exception ignore) {
          isBusiness = false;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        admin.remove();
      }
      catch (Exception e) { }
    }

    // The status names the highest role found; for example "connected host:8080 as superviser
    // 'bob'" with the localized words.
    StringBuilder sb = new StringBuilder();
    sb.append(getResourceString("connected")).append(" ");
    sb.append(client.host).append(":").append(client.httpPort);
    if (isAdmin) {
      sb.append(" ").append(getResourceString("as")).append(" ").
        append(getResourceString("admin"));
    }
    else if (isSuperviser) {
      sb.append(" ").append(getResourceString("as")).append(" ").
        append(getResourceString("superviser"));
    }
    else if (isBusiness) {
      sb.append(" ").append(getResourceString("as")).append(" ").
        append(getResourceString("business"));
    }
    else {
      sb.append(" ").append(getResourceString("as")).append(" ").
        append(getResourceString("user"));
    }
    sb.append(" '").append(client.user).append("'");

    connected = true;
    setStatus(sb.toString());
    setServerState();
  }

  // doNotConnect runs before disconnect and before the model is marked unloaded with state 0;
  // afterwards the actions are reset, a typed password is forgotten, every root cell is removed
  // and monitor(null) resets the gauges.
  void disconnect() {

    try {
      client.doNotConnect();
      if (client.isConnected() == true) {
        client.disconnect();
      }
      serverModel.setLoaded(0);
      serverModel.setState(0);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }

    getAction("connect").setEnabled(true);
    getAction("disconnect").setEnabled(false);
    getAction("listProcess").setEnabled(false);
    getAction("historyList").setEnabled(false);
    getAction("serverInfo").setEnabled(false);
    for (int i = 0; i < enableAtConnect.length; i++) {
      getAction(enableAtConnect[i]).setEnabled(false);
    }
    setStatus(getResourceString("disconnected"));
    connected = false;

    if (typedPassword == true) {
       client.password = null;
    }

    CellView views[] = graph.getGraphLayoutCache().getRoots();
    for (int i = 0; i < views.length; i++) {
      DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
      graph.getGraphLayoutCache().remove(new Object[]{cell}, true, true);
    }

    listProcess.update();
    monitor(null);
    domainSuperviser.updateStatusBar(this);
  }

  // The client connection is closed before the client itself is stopped.
  void stopSuperviser() {
    disconnect();
    client.stopClient();
  }

  // "RUNNING" is handled specially: when a process is selected and marked stopped, it and all its
  // resource cells are marked running and its attributes pushed to the graph. Any other text is
  // shown as an error box.
  void displayMessage(String s) {

    if (s.equals("RUNNING") == true) {
      if (graph.selected == null || graph.selected instanceof ProcessCell == false) {
        return;
      }
      ProcessCell p = (ProcessCell)graph.selected;
      if (p.getProcess().isStopped()==true) {
        p.getProcess().setStopped(false);
        if (p.getEjb()!=null) {
          EjbCell ejbCell[] = p.getEjb();
          for (int i = 0; i < ejbCell.length ; i ++) {
            ejbCell[i].setStopped(false);
          }
        }
        if (p.getDestination()!=null) {
          DestinationCell destination[] = p.getDestination();
          for (int i = 0; i < destination.length ; i ++) {
            destination[i].setStopped(false);
          }
        }
        if (p.getConnector()!=null) {
          JcaCell jca[] = p.getConnector();
          for (int i = 0; i < jca.length ; i ++) {
            jca[i].setStopped(false);
          }
        }
        if (p.getJava()!=null) {
          JavaCell java[] = p.getJava();
          for (int i = 0; i < java.length ; i ++) {
            java[i].setStopped(false);
          }
        }
        if (p.getWebService()!=null) {
          WebCell webService[] = p.getWebService();
          for (int i = 0; i < webService.length ; i ++) {
            webService[i].setStopped(false);
          }
        }
        if (p.getUser()!=null) {
          p.getUser().setStopped(false);
        }
        if (p.getSocket()!=null) {
          p.getSocket().setStopped(false);
        }
        if (p.getTimer()!=null) {
          p.getTimer().setStopped(false);
        }
        if (p.getLog()!=null) {
          p.getLog().setStopped(false);
        }
        // Editing with the process's own attributes makes the graph redraw the changed cells.
        graph.getGraphLayoutCache().edit(new Object[]{p},p.getAttributes());
      }
    }
    else {
      String m[] = {s};
      UIFactory.WarningBox(domainSuperviser.mainFrame, getResourceString("error"), m);
    }
  }

  // Nothing is recomputed while the model is in state 0 or 1. Otherwise the first process in ERROR
  // gives 4, else the first in WARNING gives 3, else any in INFO gives 5, else 2; a server error
  // reported by the client forces 4. For example one warning and one info process give 3.
  void setServerState() {

    if (serverModel.getState()==1 ||
      serverModel.getState()==0) {
      return;
    }

    int ret = 2;

    CellView views[] = graph.getGraphLayoutCache().getRoots();

    for (int i = 0; i < views.length; i ++) {

      if (views[i].getCell() instanceof ProcessCell == false) {
        continue;
      }

      if (((ProcessCell)views[i].getCell()).getState() == ResourceCell.ERROR) {
        serverModel.setStateStatus(((ProcessCell)views[i].getCell()).getStatus());
        ret = 4;
        break;
      }
    }

    if (ret==2) {
      for (int i = 0; i < views.length; i ++) {
        if (views[i].getCell() instanceof ProcessCell == false) {
          continue;
        }
        if (((ProcessCell)views[i].getCell()).getState() == ResourceCell.WARNING) {
          serverModel.setStateStatus(((ProcessCell)views[i].getCell()).getStatus());
          ret = 3;
          break;
        }
      }
    }

    if (ret==2) {
      for (int i = 0; i < views.length; i ++) {
        if (views[i].getCell() instanceof ProcessCell == false) {
          continue;
        }
        if (((ProcessCell)views[i].getCell()).getState() == ResourceCell.INFO) {
          ret = 5;
          break;
        }
      }
    }


    serverModel.setState(ret);

    if (client.hasServerError() == true) {
      serverModel.setState(4);
    }
  }

  // A selected process is handled by admin(ProcessCell, String). For other selections the command
  // word is ignored and the action toggles: "start" if stopped, else "stop", sent for a
  // destination's gateway, the destination, the EJB or the timer by its JNDI name.
  void admin(String cmdu) {
    String cmd;

    if (graph.selected instanceof ProcessCell) {
      admin((ProcessCell) graph.selected, cmdu);
      return;
    }

    Cursor oldcur = getCursor();
    Admin admin = null;
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      admin = connectAdmin();

      if (graph.selected instanceof DestinationCell &&
          ((DestinationCell)graph.selected).getGateway()!=null) {

        cmd = ((DestinationCell) graph.selected).getGateway().isStopped() ? "start" : "stop";
        admin.execute(cmd,"gw",((DestinationCell)graph.selected).getGateway().getName());
      }
      else if (graph.selected instanceof DestinationCell) {
        cmd = ((DestinationCell) graph.selected).isStopped() ? "start" : "stop";
        admin.execute(cmd,"jms",((DestinationCell)graph.selected).getDestination());
      }
      else if (graph.selected instanceof EjbCell) {
        cmd = ((EjbCell) graph.selected).isStopped() ? "start" : "stop";
        admin.execute(cmd,"ejb",((EjbCell)graph.selected).getName());
      }
      else if (graph.selected instanceof TimerCell) {
        cmd = ((TimerCell) graph.selected).isStopped() ? "start" : "stop";
        admin.execute(cmd,"timer",((TimerCell)graph.selected).getJndiName());
      }
    }
    catch (Exception e) {
      // Failures, including not being connected, end up in displayMessage; the cursor is restored
      // in finally.
      if (client.verbose == true) {
        System.err.println(e.toString());
      }
      displayMessage(e.getMessage());
    }
    finally {
      setCursor(oldcur);
      try {
        admin.remove();
      }
      catch (Exception e) { }
    }
  }

  // enableAll and disableAll become startAll and stopAll; any other value toggles the process by
  // its stopped flag.
  void admin(ProcessCell pc, String cmdu) {
    String cmd;

    Cursor oldcur = getCursor();
    Admin admin = null;
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      admin = connectAdmin();

      if ("enableAll".equals(cmdu) == true) {
        cmd = "startAll";
      }
      else if ("disableAll".equals(cmdu) == true) {
        cmd = "stopAll";
      }
      else {
        cmd = pc.getProcess().isStopped() ? "start" : "stop";
      }

      // A process without a name targets only its ejbjar when another process of the same
      // application has a different ejbjar, otherwise the whole application. For example app A
      // with jars j1 and j2: a process in j1 sends "ejbjar" j1.
      if (pc.getProcessName().length()<=0) {
        boolean found = false;
        for (int i = 0; i < client.processCell.length; i++) {
          if (client.processCell[i].getApplicationName().equals(pc.getApplicationName()) &&
              client.processCell[i].getProcess().getEjbjar().equals(pc.getProcess().getEjbjar())==false) {
            found = true;
            break;
          }
        }
        if (found) {
          admin.execute(cmd,"ejbjar",pc.getProcess().getEjbjar());
        }
        else {
          admin.execute(cmd,"application",pc.getApplicationName());
        }
      }
      else {
        admin.execute(cmd,"application",pc.getApplicationName());
      }
    }
    catch (Exception e) {
      if (client.verbose == true) {
        System.err.println(e.toString());
      }
      displayMessage(e.getMessage());
    }
    finally {
      setCursor(oldcur);
      try {
        admin.remove();
      }
      catch (Exception e) { }
    }
  }

  // A SIMPLE timer is edited as a repeat interval, any other type as a cron expression. The
  // request is "canonicalName\fjndiName\fri=..." or "...\fce=...". The local timer cell is updated
  // only after the transfer commits.
  void changeTimer() {
    Admin admin = null;
    try {
      TimerCell tc = (TimerCell)graph.selected;
      ProcessCell pc = tc.getProcessCell();

      JBGridLayoutPanel p= new JBGridLayoutPanel();
      p.setFill(GridBagConstraints.HORIZONTAL);
      p.setAnchor(GridBagConstraints.NORTHWEST);
      JTextField repeatInterval = null;
      JTextField cronExpression = null;
      if (tc.getType()==TimerCell.SIMPLE) {
        p.add(UIFactory.CreateLabel(getResourceString("repeatInterval")));
        repeatInterval = new JTextField(""+tc.getRepeatInterval(),8);
        p.add(repeatInterval,true);
      }
      else {
        p.add(UIFactory.CreateLabel(getResourceString("cronExpression")));
        cronExpression = new JTextField(tc.getCronExpression(),20);
        p.add(cronExpression,true);
      }

      JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(),
                                             getResourceString("changeTimer"), new JScrollPane(p), 500, 200, 3);

      dialog.setSize(500, 200);
      dialog.setModal(true);
      UIFactory.CenterDialog(null, dialog);
      dialog.setVisible(true);
      // Cancelling returns before any connection is opened, so the finally block has nothing to
      // release.
      if (dialog.getButtonPressed() != 1) {
        return ;
      }

      admin = connectAdmin();
      StringBuilder sb = new StringBuilder(pc.getCanonicalName());
      sb.append("\f").append(tc.getJndiName());
      if (repeatInterval!=null) {
        sb.append("\fri=").append(repeatInterval.getText());
      }
      else if (cronExpression!=null) {
        sb.append("\fce=").append(cronExpression.getText());
      }
      admin.startTransfert("changeTimer", 1, sb.toString());
      admin.commitTransfert();

      if (tc.getType()==TimerCell.SIMPLE) {
        tc.setRepeatInterval(Integer.parseInt(repeatInterval.getText()));
      }
      else {
        tc.setCronExpression(cronExpression.getText());
      }
    }
    catch (ConnectException e) {
      displayMessage(e.getMessage());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (admin!=null) {
          admin.remove();
        }
      }
      catch (Exception ignore) { }
    }
  }

  // The designer is started on its own thread with the process's application name and the given
  // dialog.
  void viewProcessDesign(Dialog dlog, ProcessCell pc) {
    try {
      ProcessDesignerThread pdt = new ProcessDesignerThread(this, pc.getApplicationName(), false, dlog);
      pdt.start();
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
  }

  // Reads the process definition as XML and parses it. Not being connected is rethrown as
  // IllegalStateException with the same message; any other failure returns null.
  zenvizo.process.bpel.Process readProcess(String name) {
    Admin admin = null;
    try {
      admin = connectAdmin();
      String xml = StringUtility.ToString(admin.getProcessAsString(name));
      zenvizo.process.bpel.Process proc = new zenvizo.process.bpel.Process();
      proc.load(xml);
      return proc;
    }
    catch (ConnectException e) {
      throw new IllegalStateException(e.getMessage());
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
    finally {
      try {
        admin.remove();
      }
      catch (Exception ignore) { }
    }
    return null;
  }

  // Same pattern as readProcess for the "readProcessProperties" transfer: the raw bytes are parsed
  // as Properties text, and other failures return null.
  Properties readProcessProperties(String name) {
    Admin admin = null;
    try {
      admin = connectAdmin();
      int n = admin.startTransfert("readProcessProperties", 1, name);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while ((n = admin.available()) > 0) {
        byte buff[] = admin.read();
        baos.write(buff, 0, n);
      }
      admin.commitTransfert();
      ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
      Properties prop = new Properties();
      prop.load(is);
      return prop;
    }
    catch (ConnectException e) {
      throw new IllegalStateException(e.getMessage());
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
    finally {
      try {
        admin.remove();
      }
      catch (Exception ignore) { }
    }
    return null;
  }

  // Builds a non-modal dialog around the JMS panel. The panel's button bar is moved into the
  // dialog's button area, and the panel runs on its own thread started before the dialog is shown.
  void viewDestination(String name) {
    try {
      String title = getResourceString("jms.dialog").replaceAll("%s",name);
      JmsListPanel jlp = new JmsListPanel(name, this);
      SuperviserDialog jmsDialog = new SuperviserDialog(getFrame(getCenterPanel()), title, true, 1);
      jmsDialog.setMainComponent(jlp);
      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(UIConstant.doubleCompBorder);
      p.add(jlp, BorderLayout.CENTER);
      jmsDialog.setMainPanel(p);
      UIFactory.SetMinimumSize(jmsDialog, 800, 440);

      JComponent comp = jlp.getButtonPanel();
      if (comp != null) {
        jlp.getMainPanel().remove(comp);
        ((JPanel) jmsDialog.getButtonPanel()).add(comp, BorderLayout.CENTER);
      }
      jmsDialog.getMainPanel().setBorder(UIConstant.emptyBorder);
      jmsDialog.setSize(800, 440);
      jmsDialog.setButtonText(1, getResourceString("dismiss"));
      UIFactory.CenterDialog(domainSuperviser.mainFrame, jmsDialog);
      jmsDialog.setModal(false);
      jmsDialog.addWindowListener(new AdminWindowAdapter(jlp));
      new Thread(jlp).start();
      jmsDialog.setVisible(true);
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
  }

  void viewRecover() {
    viewRecover((ProcessCell) graph.selected);
  }

  // The panel is registered in recoveries before its thread starts, so updateRecovery can reach it
  // at once; AdminWindowAdapter removes it when the dialog closes.
  void viewRecover(ProcessCell pc) {
    RecoverListPanel rlp = null;

    try {
      String name = pc.getCanonicalName();
      String jndiName = pc.getProcess().getJndiName();
      String title = getResourceString("recover.dialog").replaceAll("%s",pc.getProcess().getName());
      rlp = new RecoverListPanel(name, jndiName, this);
      SuperviserDialog recoverDialog = new SuperviserDialog(getFrame(getCenterPanel()), title, true, 1);
      recoverDialog.setMainComponent(rlp);
      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(UIConstant.doubleCompBorder);
      p.add(rlp, BorderLayout.CENTER);
      recoverDialog.setMainPanel(p);
      UIFactory.SetMinimumSize(recoverDialog, 800, 800);
      JComponent comp = rlp.getButtonPanel();
      if (comp != null) {
        rlp.getMainPanel().remove(comp);
        ((JPanel) recoverDialog.getButtonPanel()).add(comp, BorderLayout.CENTER);
      }
      recoverDialog.getMainPanel().setBorder(UIConstant.emptyBorder);
      recoverDialog.setButtonText(1, getResourceString("dismiss"));
      recoverDialog.setSize(800, 440);
      UIFactory.CenterDialog(domainSuperviser.mainFrame, recoverDialog);
      recoverDialog.setModal(false);
      recoveries.put(rlp.jndiName,rlp);
      recoverDialog.addWindowListener(new AdminWindowAdapter(rlp));
      new Thread(rlp).start();
      recoverDialog.setVisible(true);
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
  }

  void viewHistory() {
    viewHistory((ProcessCell) graph.selected);
  }

  // Same dialog layout as viewRecover, but the history panel is not registered in any map.
  void viewHistory(ProcessCell pc) {
    try {
      String name = pc.getCanonicalName();
      String jndiName = pc.getProcess().getJndiName();
      String title = getResourceString("history.dialog").replaceAll("%s",pc.getProcess().getName());
      HistoryListPanel hlp = new HistoryListPanel(name, jndiName, true, 0, 0, this);
      SuperviserDialog historyDialog = new SuperviserDialog(getFrame(getCenterPanel()), title, true, 1);
      historyDialog.setMainComponent(hlp);
      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(UIConstant.doubleCompBorder);
      p.add(hlp, BorderLayout.CENTER);
      historyDialog.setMainPanel(p);
      UIFactory.SetMinimumSize(historyDialog, 800, 500);

      JComponent comp = hlp.getButtonPanel();
      if (comp != null) {
        hlp.getMainPanel().remove(comp);
        ((JPanel) historyDialog.getButtonPanel()).add(comp, BorderLayout.CENTER);
      }
      historyDialog.getMainPanel().setBorder(UIConstant.emptyBorder);
      historyDialog.setButtonText(1, getResourceString("dismiss"));
      historyDialog.setSize(800, 440);
      UIFactory.CenterDialog(domainSuperviser.mainFrame, historyDialog);
      historyDialog.setModal(false);
      historyDialog.addWindowListener(new AdminWindowAdapter(hlp));
      new Thread(hlp).start();
      historyDialog.setVisible(true);
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
  }

  void viewProcess() {
    viewProcess((ProcessCell) graph.selected);
  }

  // The panel is registered in processes so updateProcess(String) can update its rows; the title
  // uses the history resource with the process name.
  void viewProcess(ProcessCell pc) {
    try {
      String title = getResourceString("history.dialog").replaceAll("%s",pc.getProcessName());

      ProcessListPanel plp = new ProcessListPanel(pc, true, 0, 0, this, null);

      SuperviserDialog processDialog = new SuperviserDialog(getFrame(getCenterPanel()), title, true, 1);
      processDialog.setMainComponent(plp);
      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(UIConstant.doubleCompBorder);
      p.add(plp, BorderLayout.CENTER);
      processDialog.setMainPanel(p);
      UIFactory.SetMinimumSize(processDialog, 800, 600);

      JComponent comp = plp.getButtonPanel();
      if (comp != null) {
        plp.getMainPanel().remove(comp);
        ((JPanel) processDialog.getButtonPanel()).add(comp, BorderLayout.CENTER);
      }
      processDialog.getMainPanel().setBorder(UIConstant.emptyBorder);
      processDialog.setButtonText(1, getResourceString("dismiss"));
      processDialog.setSize(800,600);
      UIFactory.CenterDialog(domainSuperviser.mainFrame, processDialog);
      processes.put(plp.jndiName,plp);
      processDialog.setModal(false);
      plp.setMyParentDialog(processDialog);
      processDialog.addWindowListener(new AdminWindowAdapter(plp));
      new Thread(plp).start();
      processDialog.setVisible(true);
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
  }

  // The documentation is fetched and shown by a separate thread, using the process name as target.
  void viewDocumentation(ProcessCell pc) {
    AdminOperationThread thread = new AdminOperationThread(null, this, "doc", AdminOperationThread.VIEW_FILE);
    thread.setTarget(pc.getProcessName());
    thread.start();
  }

  // Lists the process's archives with one Admin connection, then lets the user view or delete one;
  // a count of 0 shows a message and returns.
  void viewProcessArchive(ProcessCell pc) {
    Admin admin = null;
    try {
      admin = connectAdmin();
      int n = admin.startTransfert("listProcessArchives", 1, pc.getProcessName());
      if (n == 0) {
        String s = getResourceString("noArchive");
        s = s.replaceAll("%s", pc.getProcessName());
        displayMessage(s);
        return;
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while ((n = admin.available()) > 0) {
        byte buff[] = admin.read();
        baos.write(buff, 0, n);
      }
      admin.commitTransfert();

      String l = new String(baos.toByteArray());
      StringParser sp = new StringParser(l,"\f");

      Vector<String> arch = new Vector();
      ArrayList<String> archive = new ArrayList();
      // Each form-feed-separated entry keeps its full path for the actions, while the label drops
      // the directory, the process-name prefix, a leading dash and the extension; for example
      // "/a/orders-2.zip" of process "orders" shows as "2".
      while (sp.hasMoreTokens() == true) {
        String s = sp.nextToken();
        archive.add(s);
        int pos = s.lastIndexOf('/');
        if (pos!=-1) {
          s = s.substring(pos+1);
        }
        if (s.startsWith(pc.getProcessName())==true) {
          s = s.substring(pc.getProcessName().length());
        }
        if (s.startsWith("-")) {
          s = s.substring(1);
        }
        pos = s.indexOf('.');
        if (pos!=-1) {
          s = s.substring(0,pos);
        }
        arch.add(s);
      }

      JList list = new JList(arch);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JBGridLayoutPanel jp = new JBGridLayoutPanel();
      jp.setFill(GridBagConstraints.HORIZONTAL);
      jp.setAnchor(GridBagConstraints.NORTHWEST);
      jp.add(list);
      jp.terminate();
      String s = getResourceString("archiveList");
      s = s.replaceAll("%s", pc.getProcessName());
      JBTitledPanel tp = PanelFactory.CreateTitledPanel(" "+s+" ", false);
      tp.setMainComponent(jp);
      JBPrefs dialog = new JBPrefs(UIFactory.GetFrame(getCenterPanel()),
                                   s,
                                   true, 19,
                                   null) {

        // The delete button runs this instead of a reset; when the changes apply, the dialog
        // closes reporting button 16.
        public void ResetPressed() {
          if (applyChange() == true) {
            setValidated(true);
            setButtonPressed(16);
            setVisible(false);
            dispose();
          }
        }
      };
      JPanel pp = new JPanel(new BorderLayout());
      pp.setBorder(UIConstant.doubleCompBorder);
      pp.add(tp, BorderLayout.CENTER);
      dialog.setMainPanel(tp);
      UIFactory.SetMinimumSize(dialog, 350, 50);
      UIFactory.CenterDialog(dialog.getOwner(), dialog);
      dialog.setButtonText(1, getResourceString("viewArchive"));
      dialog.setButtonText(16, getResourceString("deleteArchive"));
      dialog.setVisible(true);
      // Button 2 or no selection does nothing; 16 deletes after confirmation; any other button
      // opens the archive.
      if (dialog.getButtonPressed() == 2 || list.getSelectedIndex() == -1) {
        return;
      }
      if (dialog.getButtonPressed() == 16) {
        String fileName = archive.get(list.getSelectedIndex());
        int slash = fileName.lastIndexOf('/');
        if (slash!=-1) {
          fileName = fileName.substring(slash+1);
        }
        String msg[] = new String[4];
        msg[0] = getResourceString("yourAbout");
        msg[1] = getResourceString("toDeleteArchive");
        msg[2] = fileName;
        msg[3] = getResourceString("areYouShure");
        int rep = UIFactory.YesNoDialog(getCenterPanel(), msg, 1);
        if (rep == 0) {
           // Only the file name without its path is sent, reusing the connection opened for the
           // listing.
           admin.startTransfert("deleteArchive", 2, fileName);
        }
      }
      else {
        String fileName = archive.get(list.getSelectedIndex());
        String title = getResourceString("history.dialog").replaceAll("%s",pc.getProcessName());

        ProcessListPanel plp = new ProcessListPanel(pc, true, 0, 0, this, fileName);

        SuperviserDialog processDialog = new SuperviserDialog(getFrame(getCenterPanel()), title, true, 1);
        processDialog.setMainComponent(plp);
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(UIConstant.doubleCompBorder);
        p.add(plp, BorderLayout.CENTER);
        processDialog.setMainPanel(p);
        UIFactory.SetMinimumSize(processDialog, 800, 600);

        JComponent comp = plp.getButtonPanel();
        if (comp != null) {
          plp.getMainPanel().remove(comp);
          ((JPanel) processDialog.getButtonPanel()).add(comp, BorderLayout.CENTER);
        }
        processDialog.getMainPanel().setBorder(UIConstant.emptyBorder);
        processDialog.setButtonText(1, getResourceString("dismiss"));
        processDialog.setSize(800, 600);
        UIFactory.CenterDialog(domainSuperviser.mainFrame, processDialog);
        processDialog.setModal(false);
        plp.setMyParentDialog(processDialog);
        processDialog.addWindowListener(new AdminWindowAdapter(plp));
        // The archive panel is loaded by calling init directly on this thread instead of running
        // on a thread of its own.
        plp.init();
        processDialog.setVisible(true);
      }
    }
    catch (Exception e) {
      if (client.verbose) {
        e.printStackTrace();
      }
    }
    finally {
      try {
        admin.remove();
      }
      catch (Exception e) { }
    }
  }

  // Same non-modal dialog layout as viewHistory, around the process log panel, which runs on its
  // own thread.
  void viewProcessLog(ProcessCell pc) {

    try {
      String title = getResourceString("processLog.panelTitle").replaceAll("%s",pc.getProcessName());
      ProcessLogListPanel pllp = new ProcessLogListPanel(pc, true, 0, 0, this, null);
      SuperviserDialog processLogDialog = new SuperviserDialog(getFrame(getCenterPanel()), title, true, 1);
      processLogDialog.setMainComponent(pllp);
      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(UIConstant.doubleCompBorder);
      p.add(pllp, BorderLayout.CENTER);
      processLogDialog.setMainPanel(p);
      UIFactory.SetMinimumSize(processLogDialog, 800, 500);

      JComponent comp = pllp.getButtonPanel();
      if (comp != null) {
        pllp.getMainPanel().remove(comp);
        ((JPanel) processLogDialog.getButtonPanel()).add(comp, BorderLayout.CENTER);
      }
      processLogDialog.getMainPanel().setBorder(UIConstant.emptyBorder);
      processLogDialog.setButtonText(1, getResourceString("dismiss"));
      processLogDialog.setSize(800, 440);
      UIFactory.CenterDialog(domainSuperviser.mainFrame, processLogDialog);
      processLogDialog.setModal(false);
      processLogDialog.addWindowListener(new AdminWindowAdapter(pllp));
      new Thread(pllp).start();
      processLogDialog.setVisible(true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void startProcess(boolean withTimer) {
    startProcess((ProcessCell) graph.selected, withTimer);
  }

  // Without a timer the process is started at once. With a timer nothing happens unless the
  // process declares timers; the server's timer description builds a form, and OK sends each row
  // as "period\fdate", rows separated by \001, with 0 for a row without a period chooser.
  void startProcess(ProcessCell pc, boolean withTimer) {
    try {
      String jndiName = pc.getProcess().getJndiName();
      AdminPanelImpl ap = new AdminPanelImpl(this);
      if (!withTimer) {
        ap.process("startProcess", 2, jndiName,null,null);
        return;
      }
      String timer = "";
      if (pc.getProcess().getTimers()== false) {
        return;
      }
      String ret = ap.process("processTimer", 1, jndiName,"",null);
      JBGridLayoutPanel p = new JBGridLayoutPanel();
      p.setFill(GridBagConstraints.NONE);
      ArrayList list = Forms.CreateTimerPanel(ret,p);
      JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(), getResourceString("Timers"), new JScrollPane(p), 500, 200, 3);

      dialog.setSize(500, 200);
      dialog.setModal(true);
      UIFactory.CenterDialog(null, dialog);
      dialog.setVisible(true);
      if (dialog.getButtonPressed() == 1) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
          Object dc[] = (Object[]) list.get(i);
          if (sb.length()>0) {
            sb.append('\001');
          }
          sb.append(dc[0] == null ? 0 : ((PeriodChooser)dc[0]).getBegin()).append('\f').append(((DateChooser)dc[1]).getBegin());
        }
        timer = sb.toString();
        ap.process("startProcess", 2, jndiName,null,timer);
      }
    }
    catch (Exception e) {
      if (client.verbose == true) {
        e.printStackTrace();
      }
    }
  }

  // Each call builds a new Admin stub over http or https on the client's HTTP port, with the
  // client's debug flag; callers release it with remove() in finally.
  Admin connectAdmin()  throws Exception {
    if (client.connected == false) {
      throw new ConnectException("not connected to " + client.host + ":" + client.port);
    }
    TxContext ctx = new TxContext();
    ctx.setUser(client.user);
    ctx.setPassword(client.password);

    Admin admin = null;
    if (this.adminProtocol == HTTP_PROTOCOL) {
      String url = "http://" + client.host + ":" + client.httpPort + "/acp/servlet/AcpConverter/local#mgmt/Superviser";
      admin = connectAcp(url);
    }
    else if (this.adminProtocol == HTTPS_PROTOCOL) {
      String url = "https://" + client.host + ":" + client.httpPort + "/acp/servlet/AcpConverter/local#mgmt/Superviser";
      admin = connectAcp(url);
    }
    admin.setDebug(client.debug);
    return admin;
  }

  // The stub class is loaded by name at run time and built through its String constructor before
  // its no-argument create method is invoked; a missing class surfaces to the caller as
  // ClassNotFoundException.
  private Admin connectAcp(String url) throws Exception {
    Class homeClass = Class.forName("zenvizo.server.system.superviser.AdminHomeAcpStub");
    Class ct[] = {String.class};
    Constructor constructor = homeClass.getDeclaredConstructor(ct);
    Object param[] = {url};
    Object home = constructor.newInstance(param);
    if (home == null) {
      return null;
    }
    Method mt = homeClass.getDeclaredMethod("create", (Class[]) null);
    Admin admin = (Admin) mt.invoke(home, (Object[])null);
    return admin;
  }

  // Reacts to a lost connection: cells are removed, gauges reset and the model set to state 1,
  // unlike disconnect, which sets 0 and also closes the client and forgets a typed password.
  void notifyDisconnect() {

    CellView views[] = graph.getGraphLayoutCache().getRoots();
    for (int i = 0; i < views.length; i++) {
      DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
      graph.getGraphLayoutCache().remove(new Object[]{cell}, true,true);
    }
    listProcess.update();
    listProcess.repaint();
    monitor(null);
    serverModel.setState(1);
    getAction("connect").setEnabled(true);
    getAction("disconnect").setEnabled(false);
    getAction("listProcess").setEnabled(false);
    getAction("historyList").setEnabled(false);
    getAction("serverInfo").setEnabled(false);
    for (int i = 0; i < enableAtConnect.length; i++) {
      getAction(enableAtConnect[i]).setEnabled(false);
    }
    connected = false;
    setStatus(getResourceString("disconnected"));
    repaint();
    domainSuperviser.updateStatusBar(this);
  }

  // Re-runs the connected setup; even when sending "init" fails, connect is disabled and
  // disconnect enabled.
  void notifyConnect() {

    try {
      executeInit(true);
      serverModel.setState(2);
      setServerState();
      repaint();
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
    getAction("connect").setEnabled(false);
    getAction("disconnect").setEnabled(true);
    domainSuperviser.updateStatusBar(this);
  }

  // Inserts the process as a JGraph group whose children are its resource cells and one edge per
  // resource, at (X, Y) or at grid slot num when both are 0, then collapses or expands it and
  // applies visibility.
  public void addProcess(ProcessCell pc, final int num, final int X, final int Y, boolean collapsed, boolean visible) {

    if (client.verbose == true) {
      System.err.println("ADD_PROCESS [" + pc + "] " + num + ":" + X + ":" + Y + ":"+collapsed+":"+visible);
      if (pc.isVisible() == true) {
        System.err.println(pc.display());
      }
    }

    // create the new process
    pc.getProcess().setProcess(true);

    // Sized for pc.size() cells and pc.size() - 1 edges: the process at index 0, its resources,
    // then one edge per cell after the process. For example size 4 gives 7 slots.
    DefaultGraphCell cells[] = new DefaultGraphCell[pc.size() * 2 - 1];

    int idx = 0;
    cells[idx++] = pc.getProcess();
    if (pc.getUser() != null) {
      cells[idx++] = pc.getUser();
    }
    if (pc.getLog() != null) {
      cells[idx++] = pc.getLog();
    }
    if (pc.getSocket() != null) {
      cells[idx++] = pc.getSocket();
    }
    if (pc.getTimer() != null) {
      cells[idx++] = pc.getTimer();
    }
    if (pc.getWebServiceCall() != null) {
      cells[idx++] = pc.getWebServiceCall();
    }
    if (pc.getEjb() != null) {
      for (int i = 0; i < pc.getEjb().length; i++) {

        // EJB cells marked invisible are not added to the graph.
        if (pc.getEjb()[i].isInvisible() == false) {
          cells[idx++] = pc.getEjb()[i];
        }
      }
    }
    if (pc.getDestination() != null) {
      for (int i = 0; i < pc.getDestination().length; i++) {
        cells[idx++] = pc.getDestination()[i];
      }
    }
    if (pc.getConnector() != null) {
      for (int i = 0; i < pc.getConnector().length; i++) {
        cells[idx++] = pc.getConnector()[i];
      }
    }

    if (pc.getWebService() != null) {
      for (int i = 0; i < pc.getWebService().length; i++) {
        cells[idx++] = pc.getWebService()[i];
      }
    }

    if (pc.getJava() != null) {
      for (int i = 0; i < pc.getJava().length; i++) {
        cells[idx++] = pc.getJava()[i];
      }
    }

    // Each edge runs from the process port (child 0) to the resource port. The arrow sits at the
    // resource end when getWay() is TO_EXTERNAL, and at the process end otherwise. The cast requires every
    // cell after index 0 to be a ResourceCell.
    for (int i = 1; i < pc.size(); i++) {
      DefaultEdge edge = new DefaultEdge();
      edge.setSource(cells[0].getChildAt(0));
      edge.setTarget(cells[i].getChildAt(0));

      int arrow = GraphConstants.ARROW_TECHNICAL;
      GraphConstants.setLineColor(edge.getAttributes(), DomainSuperviser.edgeColor);
      if (((ResourceCell) cells[i]).getWay() == ResourceCell.TO_EXTERNAL) {
        GraphConstants.setLineEnd(edge.getAttributes(), arrow);
      }
      else {
        GraphConstants.setLineBegin(edge.getAttributes(), arrow);
      }
      GraphConstants.setEndFill(edge.getAttributes(), true);
      GraphConstants.setBeginFill(edge.getAttributes(), true);
      GraphConstants.setSelectable(edge.getAttributes(), false);
      cells[idx++] = edge;
    }

    int x,y;

    // 0,0 means no saved position; with 4 per line, num 5 gives column 1, row 1, that is (spaceX,
    // spaceY).
    if (X == 0 && Y == 0) {
      x = (num % domainSuperviser.nbProcPerLine) * domainSuperviser.spaceX;
      y = (num / domainSuperviser.nbProcPerLine) * domainSuperviser.spaceY;
    }
    else {
      x = X;
      y = Y;
    }

    pc.setChildren(cells);
    // create and place the circle on the screen
    pc.setCircle(x, y);
    if (collapsed == true) {
      // A collapsed process shows at (x, y): its grid slot, or where saveFilter read its view.
      Rectangle2D b = GraphConstants.getBounds(pc.getAttributes());
      b.setFrame(x, y, b.getWidth(), b.getHeight());
    }

    // Every child and edge is parented to the process cell, so the group moves, collapses and is
    // removed as one unit.
    ParentMap pm = new ParentMap();
    for (int i = 0; i < cells.length; i++) {
      pm.addEntry(cells[i], pc);
    }

    Object tab[] = {pc};
    graph.getGraphLayoutCache().insert(tab, null, null, pm);

    if (collapsed == true) {
      graph.getGraphLayoutCache().collapse(tab);
    }
    else {
      graph.getGraphLayoutCache().expand(tab);
    }
    // The resources of a collapsed process stay hidden; showing them would expand it again.
    graph.getGraphLayoutCache().setVisible(pc.getMyChildren(), pc.isVisible() && collapsed == false);
    try {
      // Any exception from the visibility change is ignored, leaving the cell inserted.
      graph.getGraphLayoutCache().setVisible(tab, pc.isVisible());
    }
    catch (Exception ignore) { }
  }


  public ImageIcon getLargeIcon() {
    return null;
  }

  public ImageIcon getSmallIcon() {
    return Superviser.getImageIcon("builderIcon");
  }

  public String getApplicationName() { return "Zenvizo-Superviser"; }
  public String getPrefix() { return "superviser"; }

  protected UIDefaultResourceTool initResourceTool() {
    return new UIDefaultResourceTool(superviserResLoader, "Superviser.",false);
  }

  protected String getMenubarDesc() {
    // Names of the menus built for the menu bar, in display order.
    return "connection filters superviser";
  }

  protected String getToolbarDesc() {
    // Action names on the toolbar; "|" separates groups.
    return "connect disconnect properties | collapseAll expandAll alignAll nbProcPerLine ";
  }

  protected void initDefaultMenusDesc(UIToolsBuilder uiTool) {
    uiTool.addMenu("connection", "connect disconnect properties");
    uiTool.addMenu("displayType", "graph list");
    // This order fixes the menu indices used elsewhere: 0 is allFilter, 1 to 5 follow sysFilter, 6
    // is eisFilter, 7 the separator and 8 userFilter. Saved filters are inserted at the top of the
    // userFilter submenu, above its separator.
    uiTool.addMenu("filters","allFilter errorFilter warningFilter infoFilter noticeFilter processFilter eisFilter " +
                   "- userFilter");
    uiTool.addGroup("filters", "allFilter errorFilter warningFilter infoFilter noticeFilter processFilter eisFilter");
    uiTool.addMenu("userFilter"," - saveFilter removeFilter");

    uiTool.addMenu("superviser", "listProcess historyList serverInfo initialize reload displayType alignAll nbProcPerLine");

    uiTool.addMenu("procPopup", "detail reset align - history recover - enable disable enableAll disableAll");
    uiTool.addMenu("processPopup", "detail documentation reset align - processHistory processArchive startProcess - enable disable enableAll disableAll");
    uiTool.addMenu("destPopup", "detail content reset - start stop");
    uiTool.addMenu("timerPopup", "detail reset - start stop changeTimer");
    uiTool.addMenu("rscPopup", "detail reset - start stop");
    uiTool.addMenu("logPopup", "content reset");

    uiTool.addMenu("startProcess", "startProcessWithoutTimer startProcessWithTimer");
  }

  // Actions usable before connecting; the connection-dependent ones are enabled later by
  // executeInit.
  protected String[] enableAtStartup() {
    String keys[] = {"connect", "properties", "saveFilter", "removeFilter", "exit", "content",
                     "allFilter","errorFilter","warningFilter","infoFilter","noticeFilter","eisFilter","processFilter",
                     "userFilter"};
    return keys;
  }

  // Popups are built from the menu descriptions registered in initDefaultMenusDesc.
  public void postInit() {
    procPopup = new JBPopupMenu(getResourceTool(), getToolsBuilder());
    procPopup.createPopup("procPopup");

    processPopup = new JBPopupMenu(getResourceTool(), getToolsBuilder());
    processPopup.createPopup("processPopup");

    timerPopup = new JBPopupMenu(getResourceTool(), getToolsBuilder());
    timerPopup.createPopup("timerPopup");

    rscPopup = new JBPopupMenu(getResourceTool(), getToolsBuilder());
    rscPopup.createPopup("rscPopup");

    destPopup = new JBPopupMenu(getResourceTool(), getToolsBuilder());
    destPopup.createPopup("destPopup");

    logPopup = new JBPopupMenu(getResourceTool(), getToolsBuilder());
    logPopup.createPopup("logPopup");
  }

  // Nothing is shown while disconnected. Actions are enabled from the roles and the cell's state
  // before the popup is chosen by cell type; the popup opens 5 pixels right of the point.
  void showPopup(JComponent comp, Point pt, Object what) {
    if (!connected) {
      return;
    }
    getAction("reset").setEnabled(true);

    if (what instanceof ProcessCell) {
      ProcessCell pc = (ProcessCell) what;
      // Without superviser or admin rights, enable and disable are turned off; enableAll and
      // disableAll then keep their last state.
      if (isSuperviser == false && isAdmin == false) {
        getAction("disable").setEnabled(false);
        getAction("enable").setEnabled(false);
      }
      else {
        getAction("disable").setEnabled(pc.getProcess().isStopped() == false);
        getAction("enable").setEnabled(pc.getProcess().isStopped() == true);
        getAction("disableAll").setEnabled(pc.isAllEnabled());
        getAction("enableAll").setEnabled(pc.isAllDisabled());
      }

      if (isSuperviser == false && isAdmin == false && isBusiness == false) {
        getAction("recover").setEnabled(false);
        getAction("history").setEnabled(false);
        getAction("processHistory").setEnabled(false);
        getAction("processArchive").setEnabled(false);
      }
      else {
        getAction("recover").setEnabled(pc.getProcess().getRecoverable());
        getAction("history").setEnabled(true);
        getAction("processHistory").setEnabled(true);
        getAction("processArchive").setEnabled(true);
      }

      getAction("startProcess").setEnabled(pc.getProcess().getStartable());
      getAction("startProcessWithTimer").setEnabled(pc.getProcess().getTimers() && pc.getProcess().getStartable());
      getAction("startProcessWithoutTimer").setEnabled(pc.getProcess().getStartable());

      getAction("align").setEnabled(currentView == VIEW_GRAPH);

      // A process without a name gets procPopup, with recover and history; a named process gets
      // processPopup, with documentation, archives and start.
      if (pc.getProcessName() == null || pc.getProcessName().length() == 0) {
        procPopup.show(comp, pt.x + 5, pt.y);
      }
      else {
        processPopup.show(comp, pt.x + 5, pt.y);
      }
    }
    else if (what instanceof DestinationCell) {

      if (isSuperviser == false && isAdmin == false) {
        getAction("stop").setEnabled(false);
        getAction("start").setEnabled(false);
      }
      else {
        if (((DestinationCell)what).getGateway()!=null) {
          getAction("stop").setEnabled(((DestinationCell)what).getGateway().isStopped() == false);
          getAction("start").setEnabled(((DestinationCell)what).getGateway().isStopped() == true);
        }
        else {
          getAction("stop").setEnabled(((DestinationCell)what).isStopped() == false);
          getAction("start").setEnabled(((DestinationCell)what).isStopped() == true);
        }
      }
      destPopup.show(comp, pt.x + 5, pt.y);
    }
    else if (what instanceof TimerCell) {

      if (isSuperviser == false && isAdmin == false) {
        getAction("stop").setEnabled(false);
        getAction("start").setEnabled(false);
        getAction("changeTimer").setEnabled(false);
      }
      else {
        getAction("stop").setEnabled(((ResourceCell)what).isStopped() == false);
        getAction("start").setEnabled(((ResourceCell)what).isStopped() == true);
        getAction("changeTimer").setEnabled(true);
      }

      timerPopup.show(comp, pt.x + 5, pt.y);
    }
    else if (what instanceof LogCell) {
      getAction("reset").setEnabled(((ResourceCell)what).getActivity()>0);
      logPopup.show(comp, pt.x+5, pt.y);
    }
    else if (what instanceof JavaCell) {
      // Java cells get no popup.
      return;
    }
    else {
      // For remaining resource types start and stop apply only to an EJB cell, and only with
      // superviser or admin rights.
      getAction("stop").setEnabled((isSuperviser || isAdmin) && what instanceof EjbCell && ((ResourceCell)what).isStopped() == false);
      getAction("start").setEnabled((isSuperviser || isAdmin) && what instanceof EjbCell && ((ResourceCell)what).isStopped() == true);
      rscPopup.show(comp, pt.x + 5, pt.y);
    }
  }

  // Each action is a GraphAction named by its command, which actionPerformed dispatches on; the
  // names must match the menu and toolbar descriptions.
  protected void initActions(UIToolsBuilder uiTool) {

    super.initActions(uiTool);
    uiTool.addAction("connect", new GraphAction("connect", this));
    uiTool.addAction("disconnect", new GraphAction("disconnect", this));
    uiTool.addAction("properties", new GraphAction("properties", this));
    uiTool.addAction("saveFilter", new GraphAction("saveFilter", this));
    uiTool.addAction("removeFilter", new GraphAction("removeFilter", this));
    uiTool.addAction("listProcess", new GraphAction("listProcess", this));
    uiTool.addAction("historyList", new GraphAction("historyList", this));
    uiTool.addAction("detail", new GraphAction("detail", this));
    uiTool.addAction("documentation", new GraphAction("documentation", this));
    uiTool.addAction("content", new GraphAction("content", this));
    uiTool.addAction("reset", new GraphAction("reset", this));
    uiTool.addAction("allFilter", new GraphAction("allFilter", this));
    uiTool.addAction("errorFilter", new GraphAction("errorFilter", this));
    uiTool.addAction("warningFilter", new GraphAction("warningFilter", this));
    uiTool.addAction("infoFilter", new GraphAction("infoFilter", this));
    uiTool.addAction("noticeFilter", new GraphAction("noticeFilter", this));
    uiTool.addAction("eisFilter", new GraphAction("eisFilter", this));
    uiTool.addAction("processFilter", new GraphAction("processFilter", this));
    uiTool.addAction("align", new GraphAction("align", this));
    uiTool.addAction("enable", new GraphAction("enable", this));
    uiTool.addAction("disable", new GraphAction("disable", this));
    uiTool.addAction("enableAll", new GraphAction("enableAll", this));
    uiTool.addAction("disableAll", new GraphAction("disableAll", this));
    uiTool.addAction("start", new GraphAction("start", this));
    uiTool.addAction("stop", new GraphAction("stop", this));
    uiTool.addAction("changeTimer", new GraphAction("changeTimer", this));
    uiTool.addAction("recover", new GraphAction("recover", this));
    uiTool.addAction("history", new GraphAction("history", this));
    uiTool.addAction("processHistory", new GraphAction("processHistory", this));
    uiTool.addAction("processArchive", new GraphAction("processArchive", this));
    uiTool.addAction("startProcess", new GraphAction("startProcess", this));
    uiTool.addAction("startProcessWithoutTimer", new GraphAction("startProcessWithoutTimer", this));
    uiTool.addAction("startProcessWithTimer", new GraphAction("startProcessWithTimer", this));
    uiTool.addAction("reload", new GraphAction("reload", this));
    uiTool.addAction("serverInfo", new GraphAction("serverInfo", this));

    uiTool.addAction("collapseAll", new GraphAction("collapseAll", this));
    uiTool.addAction("expandAll", new GraphAction("expandAll", this));
    uiTool.addAction("alignAll", new GraphAction("alignAll", this));
    uiTool.addAction("nbProcPerLine", new GraphAction("nbProcPerLine", this));
    uiTool.addAction("initialize", new GraphAction("initialize", this));
    uiTool.addAction("graph", new GraphAction("graph", this));
    uiTool.addAction("list", new GraphAction("list", this));
  }

  // A missing key prints a stack trace and falls back to the last dotted segment with its first
  // letter upper-cased; for example "jms.dialog" becomes "Dialog".
  public static String getResourceString(String nm) {

    String s = superviserResLoader.getResourceString("Superviser." + nm);
    if (s == null || s.length() == 0) {
      new Exception(">>>>> UNRESOLVED RS [ " + nm + " ] <<<<<").printStackTrace();

      int pos = nm.lastIndexOf('.');
      if (pos!=-1) {
        nm = nm.substring(pos + 1);
      }
      return Character.toUpperCase(nm.charAt(0))+nm.substring(1);
    }
    return s;
  }

  public static ImageIcon getImageIcon(String nm) {
    return UIConstant.IconResLoader.getImageIcon(nm);
  }

  // The view factory gives process cells a ProcessView, every other vertex a ResourceView and
  // edges a SuperviserEdgeView. mainPanel stays empty until a view is chosen.
  public JComponent createCenterPanel(UIDefaultResourceTool rsTool,
                                      UIToolsBuilder uiTool) {
    DefaultGraphModel dgm = new DefaultGraphModel();
    final ProcessGraphLayoutCache glc = new ProcessGraphLayoutCache(dgm,
        new DefaultCellViewFactory() {
          protected VertexView createVertexView(Object c) {
            if (c instanceof ProcessCell) {
              return new ProcessView(c,Superviser.this);
            }
            else {
              return new ResourceView(c,Superviser.this);
            }
          }

          protected EdgeView createEdgeView(Object c) {
            return new SuperviserEdgeView(c);
          }
        });

    mainPanel = new JPanel(new BorderLayout());

    graph = new MonitorGraph(dgm, glc,this);
    listProcess = new ListProcess(this);
    return mainPanel;
  }


  // A new scroll pane wraps the graph each time, and the choice is recorded in the domain's
  // listDisplay so connect restores it.
  void setViewGraph() {

    currentView = VIEW_GRAPH;
    listProcess.setEnable(false);
    mainPanel.removeAll();
    JScrollPane jsp = new JScrollPane(graph);
    jsp.getHorizontalScrollBar().setUnitIncrement(25);
    jsp.getVerticalScrollBar().setUnitIncrement(25);
    mainPanel.add(jsp);
    getAction("graph").setEnabled(false);
    getAction("list").setEnabled(true);
    getAction("align").setEnabled(true);
    getAction("alignAll").setEnabled(true);
    getAction("nbProcPerLine").setEnabled(true);
    getAction("collapseAll").setEnabled(true);
    getAction("expandAll").setEnabled(true);
    domainSuperviser.listDisplay = false;
    graph.requestFocus();
    domainSuperviser.validate();
    domainSuperviser.repaint();
  }

  // Graph-only actions such as align and collapse are turned off while the list is shown, and
  // focus goes to the list's table.
  void setViewList() {

    currentView = VIEW_LIST;
    listProcess.setEnable(true);
    mainPanel.removeAll();
    mainPanel.add(listProcess);
    getAction("graph").setEnabled(true);
    getAction("list").setEnabled(false);
    getAction("align").setEnabled(false);
    getAction("alignAll").setEnabled(false);
    getAction("nbProcPerLine").setEnabled(false);
    getAction("collapseAll").setEnabled(false);
    getAction("expandAll").setEnabled(false);
    domainSuperviser.listDisplay = true;
    listProcess.table.requestFocus();
    domainSuperviser.validate();
    domainSuperviser.repaint();
  }

  // Returns the frame of the domain view, whatever component is passed.
  Frame getFrame(Component comp) {
    return UIFactory.GetFrame(domainSuperviser);
  }

  // Edge view that reports 0 points when the base class throws NullPointerException while counting
  // them.
  class SuperviserEdgeView extends EdgeView {

    SuperviserEdgeView(Object c) {
      super(c);
    }

    public int getPointCount() {
      try {
        return super.getPointCount();
      }
      catch (NullPointerException npe) {
        return 0;
      }
    }
  }

  // Both closing and closed remove the panel's entry, so whichever event arrives, updates stop
  // going to the dialog; the second removal finds nothing.
  class AdminWindowAdapter extends WindowAdapter {

    AdminPanelImpl admin;

    AdminWindowAdapter(AdminPanelImpl ad) {
      admin = ad;
    }

    public void windowClosing(WindowEvent e) {
      if (admin instanceof RecoverListPanel) {
        recoveries.remove(((RecoverListPanel) admin).jndiName);
      }
      else if (admin instanceof ProcessListPanel) {
        processes.remove(((ProcessListPanel) admin).jndiName);
      }
    }

    public void windowClosed(WindowEvent e) {
      if (admin instanceof RecoverListPanel) {
        recoveries.remove(((RecoverListPanel) admin).jndiName);
      }
      else if (admin instanceof ProcessListPanel) {
        processes.remove(((ProcessListPanel) admin).jndiName);
      }
    }
  }


  public class GraphAction extends JBAbstractAction {

    Superviser superviser;

    public GraphAction(String name, Superviser m) {
      super(name, m);
      superviser = m;
    }

    /**
     * Dispatches on the action command, which is the action's name.
     */
    public void actionPerformed(ActionEvent ae) {
      String cmd = ae.getActionCommand();

      if ("graph".equals(cmd)) {
        superviser.setViewGraph();
      }
      else if ("list".equals(cmd)) {
        superviser.setViewList();
      }
      else if ("content".equals(cmd)) {
        // Content is shown for a destination or for a log cell, whose parent process is used;
        // other selections do nothing.
        if (graph.selected instanceof DestinationCell) {
          superviser.viewDestination(((DestinationCell)graph.selected).getDestination());
        }
        else if (graph.selected instanceof LogCell) {
          superviser.viewProcessLog(
              (ProcessCell)((LogCell)graph.selected).getParent());
        }
      }
      else if ("recover".equals(cmd)) {
        // In the graph view these commands need a process selection; in the list view they use the
        // list's selected process.
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ProcessCell) {
            superviser.viewRecover();
          }
        }
        else {
          superviser.viewRecover(listProcess.getSelectedProcess());
        }
      }
      else if ("history".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ProcessCell) {
            superviser.viewHistory();
          }
        }
        else {
          superviser.viewHistory(listProcess.getSelectedProcess());
        }
      }
      else if ("processHistory".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ProcessCell) {
            superviser.viewProcess();
          }
        }
        else {
          superviser.viewProcess(listProcess.getSelectedProcess());
        }
      }
      else if ("documentation".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ProcessCell) {
            superviser.viewDocumentation((ProcessCell)graph.selected);
          }
        }
        else {
          superviser.viewDocumentation(listProcess.getSelectedProcess());
        }
      }
      else if ("processArchive".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ProcessCell) {
            superviser.viewProcessArchive((ProcessCell)graph.selected);
          }
        }
        else {
          superviser.viewProcessArchive(listProcess.getSelectedProcess());
        }
      }
      else if ("startProcessWithoutTimer".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ProcessCell) {
            superviser.startProcess(false);
          }
        }
        else {
          superviser.startProcess(listProcess.getSelectedProcess(),false);
        }
      }
      else if ("startProcessWithTimer".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ProcessCell) {
            superviser.startProcess(true);
          }
        }
        else {
          superviser.startProcess(listProcess.getSelectedProcess(),true);
        }
      }
      else if ("listProcess".equals(cmd)) {
        superviser.listProcess();
      }
      else if ("historyList".equals(cmd)) {
        superviser.historyList();
      }
      else if ("detail".equals(cmd)) {
        // In the graph view a resource shows its own detail, and other selections go through
        // getSelectedName to the process detail.
        if (currentView == VIEW_GRAPH) {
          if (graph.selected instanceof ResourceCell) {
            superviser.viewDetail((ResourceCell)graph.selected);
          }
          else {
            String name = getSelectedName();
            if (name!=null) {
              superviser.viewProcessDetail(name);
            }
          }
        }
        else {
          superviser.viewProcessDetail(listProcess.getSelectedProcess());
        }
      }
      else if ("reset".equals(cmd)) {
        try {
          // In the list view the reset acts on the process selected in the list.
          if (currentView == VIEW_LIST) {
            // In the list view the list selection is written into graph.selected, so the code
            // below handles both views alike.
            graph.selected = listProcess.getSelectedProcess();
          }
          String name = getSelectedName();
          // No selection resets the server information, with the same confirmation rule as
          // resetServerInfo.
          if (name==null) {
            // server info
            boolean yes = false;
            if (serverModel.getState()==5) {
              String msg[] = new String[4];
              msg[0] = getResourceString("yourAbout");
              msg[1] = getResourceString("toResetInfo");
              msg[2] = getResourceString("serverInformation");
              msg[3] = getResourceString("areYouShure");
              int rep = UIFactory.YesNoDialog(superviser.getCenterPanel(), msg, 1);
              if (rep == 0) {
                yes = true;
              }
            }
            else {
              yes = true;
            }

            if (yes == true) {
              superviser.client.send("reset");
            }
          }
          else {
            boolean yes = false;

            if (graph.selected instanceof ProcessCell == false) {
              // A resource is reset as "reset application/process\fresourceName"; a cell in INFO
              // state asks for confirmation first.
              name = name + "\f" + ((ResourceCell) graph.selected).getName();

              if (((ResourceCell) graph.selected).getState() == ResourceCell.INFO) {
                String msg[] = new String[4];

                msg[0] = getResourceString("yourAbout");
                msg[1] = getResourceString("toResetInfo");
                msg[2] = ((ResourceCell) graph.selected).toString();
                msg[3] = getResourceString("areYouShure");

                int rep = UIFactory.YesNoDialog(superviser.getCenterPanel(), msg, 1);
                if (rep == 0) {
                  yes = true;
                }
              }
              else {
                yes = true;
              }
            }
            else {
              if (((ProcessCell) graph.selected).getState() == ResourceCell.INFO) {

                String msg[] = new String[4];

                msg[0] = getResourceString("yourAbout");
                msg[1] = getResourceString("toResetInfo");
                msg[2] = ((ProcessCell) graph.selected).getCanonicalName();
                msg[3] = getResourceString("areYouShure");
                int rep = UIFactory.YesNoDialog(superviser.getCenterPanel(), msg, 1);
                if (rep == 0) {
                  yes = true;
                }
              }
              else {
                yes = true;
              }
            }

            if (yes == true) {
              superviser.client.send("reset "+name);

              // A process in INFO state is also reset locally so the graph changes without waiting
              // for the server.
              if (graph.selected instanceof ProcessCell &&
                ((ProcessCell)graph.selected).getState() == ResourceCell.INFO) {
                ((ProcessCell)graph.selected).reset();
                graph.repaint();
              }
            }
          }
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
      else if ("align".equals(cmd)) {
        // Re-places only the selected process's circle, with no coordinates given.
        if (superviser.graph.selected instanceof ProcessCell) {
          ((ProcessCell) superviser.graph.selected).setCircle();
          Rectangle2D bounds = graph.getBounds();
          graph.getGraphLayoutCache().addOffscreenDirty(bounds);
          graph.getGraphLayoutCache().reload();
          graph.repaint();
        }
      }
      else if ("start".equals(cmd) || "enable".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          // In the graph view admin(String) ignores "start" versus "stop" and toggles the selected
          // cell's state.
          superviser.admin("start");
        }
        else {
          superviser.admin(listProcess.getSelectedProcess(), "start");
        }
      }
      else if ("stop".equals(cmd) || "disable".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          superviser.admin("stop");
        }
        else {
          superviser.admin(listProcess.getSelectedProcess(), "stop");
        }
      }
      else if ("enableAll".equals(cmd) || "disableAll".equals(cmd)) {
        if (currentView == VIEW_GRAPH) {
          superviser.admin(cmd);
        }
        else {
          superviser.admin(listProcess.getSelectedProcess(), cmd);
        }
      }
      else if ("changeTimer".equals(cmd)) {
        superviser.changeTimer();
      }
      else if ("initialize".equals(cmd)) {
        try {
          superviser.client.send("init");
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
      else if ("reload".equals(cmd)) {
        try {
          superviser.client.send("reload");
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
      else if ("disconnect".equals(cmd) == true) {
        superviser.disconnect();
      }
      else if ("connect".equals(cmd) == true) {
        superviser.connect();
      }
      else if ("properties".equals(cmd) == true) {
        // The "%s" in the localized title is replaced with the server name.
        String s = getResourceString("editServer");
        s = s.replaceAll("%s",serverModel.getName());
        domainSuperviser.editServer(serverModel,s);
      }
      else if ("serverInfo".equals(cmd) == true) {
        try {
          // Only sends the request; the answer arrives through the client.
          client.send("serverError");
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
      else if ("collapseAll".equals(cmd)) {
        // Collapse and expand act on every root and then mark the whole graph dirty.
        CellView views[] = superviser.graph.getGraphLayoutCache().getRoots();
        for (int i = 0; i < views.length; i++) {
          DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
          superviser.graph.getGraphLayoutCache().collapse(new Object[]{cell});
        }
        Rectangle2D bounds = graph.getBounds();
        graph.getGraphLayoutCache().addOffscreenDirty(bounds);
      }
      else if ("expandAll".equals(cmd)) {
        CellView views[] = superviser.graph.getGraphLayoutCache().getRoots();
        for (int i = 0; i < views.length; i++) {
          DefaultGraphCell cell = (DefaultGraphCell) views[i].getCell();
          superviser.graph.getGraphLayoutCache().expand(new Object[]{cell});
        }
        Rectangle2D bounds = graph.getBounds();
        graph.getGraphLayoutCache().addOffscreenDirty(bounds);
      }
      else if ("alignAll".equals(cmd)) {
        // Visible processes are placed on the grid in array order and their attributes pushed to
        // the cache, then the view scrolls back to the origin.
        int n = 0;
        for (int i = 0; i < client.processCell.length; i++) {
          if (client.processCell[i].isVisible() == true) {
            int x = (n % domainSuperviser.nbProcPerLine) * domainSuperviser.spaceX;
            int y = (n / domainSuperviser.nbProcPerLine) * domainSuperviser.spaceY;
            client.processCell[i].setCircle(x, y);
            superviser.graph.getGraphLayoutCache().edit(new Object[]{client.processCell[i]}, client.processCell[i].getAttributes());
            n++;
          }
        }
        superviser.graph.scrollPointToVisible(new Point(0, 0));
      }
      else if ("nbProcPerLine".equals(cmd)) {
        JBGridLayoutPanel p = new JBGridLayoutPanel();
        JLabel lab = new JLabel(getResourceString("nbProcPerLine") + " : ");
        p.add(lab);

        // Accepts 1 to 10 per line in steps of 1; the processes are re-laid out afterwards even
        // when the dialog is cancelled, with the count unchanged.
        SpinnerModel spinnerModel = new SpinnerNumberModel(domainSuperviser.nbProcPerLine, 1, 10, 1);
        JSpinner spinner = new JSpinner(spinnerModel);
        p.add(spinner);
        p.changeLine();
        p.terminate();
        JBPrefs dlog = JBPrefs.CreateJBPrefs(getCenterPanel(),getResourceString("nbProcPerLineTitle"), p, 250, 150);
        dlog.setVisible(true);
        if (dlog.isValidated()) {
          domainSuperviser.nbProcPerLine = (Integer) spinner.getValue();
        }

        int n = 0;
        for (int i = 0; i < client.processCell.length; i++) {
          if (client.processCell[i].isVisible() == true) {
            int x = (n % domainSuperviser.nbProcPerLine) * domainSuperviser.spaceX;
            int y = (n / domainSuperviser.nbProcPerLine) * domainSuperviser.spaceY;
            client.processCell[i].setCircle(x, y);
            superviser.graph.getGraphLayoutCache().edit(new Object[]{client.processCell[i]}, client.processCell[i].getAttributes());
            n++;
          }
        }
      }
      else if ("saveFilter".equals(cmd)) {
        // The layout is captured before the dialog opens, so it is what the graph showed when the
        // command ran.
        Properties p = superviser.saveFilter();
        JBGridLayoutPanel jp = new JBGridLayoutPanel();
        jp.setFill(GridBagConstraints.NONE);

        JLabel lab = new JLabel(getResourceString("filterChoice"));
        jp.add(lab, 3, 1, true);
        jp.changeLine();
        jp.addVerticalStrut(15);
        jp.changeLine();

        final JTextField newFld = new JTextField(10);
        ArrayList<String> filterList = new ArrayList();
        if (serverModel.getFilters()!=null) {
          for (int i = 0; i < serverModel.getFilters().length; i++) {
            filterList.add(serverModel.getFilters()[i].getConfigPropertyName());
          }
        }
        final JComboBox cb = UIFactory.CreateComboBox(filterList);

        // The two radio buttons switch between typing a new name and choosing an existing filter
        // from the combo box.
        JRadioButton radio1 = new JRadioButton(new AbstractAction(getResourceString("saveNewFilter")) {
          public void actionPerformed(ActionEvent e) {
            newFld.setEnabled(true);
            cb.setEnabled(false);
          }
        });
        radio1.setSelected(true);
        cb.setEnabled(false);
        jp.add(radio1, 3, 1, true);

        jp.changeLine();
        jp.addHorizontalStrut(20);
        lab = UIFactory.CreateLabel(getResourceString("filterNew")+" : ");
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        lab.setAlignmentX(1.0f);
        jp.setFill(GridBagConstraints.HORIZONTAL);
        jp.add(lab);
        jp.setFill(GridBagConstraints.NONE);
        jp.add(newFld,true);

        jp.changeLine();
        jp.addVerticalStrut(15);
        jp.changeLine();

        JRadioButton radio2 = new JRadioButton(new AbstractAction(getResourceString("filterSaveAs")) {
          public void actionPerformed(ActionEvent e) {
            newFld.setEnabled(false);
            cb.setEnabled(true);
          }
        });
        jp.add(radio2, 3, 1, true);
        jp.changeLine();
        jp.addHorizontalStrut(20);
        lab = UIFactory.CreateLabel(getResourceString("filterSelect"));
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        lab.setAlignmentX(1.0f);
        jp.setFill(GridBagConstraints.HORIZONTAL);
        jp.add(lab);
        if (UIFactory.isEmptyList(filterList) == false) {
          cb.setSelectedIndex(0);
        }
        jp.setFill(GridBagConstraints.NONE);
        jp.add(cb,true);
        jp.changeLine();
        jp.terminate();

        ButtonGroup bg = new ButtonGroup();
        bg.add(radio1);
        bg.add(radio2);

        JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(),
                                               getResourceString("filter"), jp, 450, 250, 3);
        dialog.setVisible(true);
        if (dialog.getButtonPressed() == 1) {
          String name = "";
          ConfigProperty cp[] = null;

          int idx = 0;
          boolean found = false;
          // The second radio button means overwrite: the chosen name is looked up in the model's
          // filters and replaced in place at its index.
          if (radio1.isSelected() == false) {
            name = (String)cb.getSelectedItem();
            if (serverModel.getFilters()==null) {
              return;
            }
            for (int i = 0; i < serverModel.getFilters().length; i++) {
              if (serverModel.getFilters()[i].getConfigPropertyName().equals(name)) {
                cp = serverModel.getFilters();
                idx = i;
                found = true;
                break;
              }
            }
          }
          else {
            // A new name that already exists is refused with an alert; otherwise the array grows
            // by one, so with 2 filters the new one goes to index 2.
            name = newFld.getText().trim();
            if (serverModel.getFilters()!=null) {
              for (int i = 0; i < serverModel.getFilters().length; i++) {
                if (serverModel.getFilters()[i].getConfigPropertyName().equals(name)) {
                  UIFactory.AlertBox(getCenterPanel(), getResourceString("warning"), getResourceString("filterConfirme"));
                  return;
                }
              }
              cp = new ConfigProperty[serverModel.getFilters().length + 1];
              System.arraycopy(serverModel.getFilters(), 0, cp, 0, serverModel.getFilters().length);
              idx = serverModel.getFilters().length;
            }
            else {
              cp = new ConfigProperty[1];
            }
          }

          cp[idx] = new ConfigProperty();
          cp[idx].setConfigPropertyName(name);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          try {
            // The layout is stored as Properties text, the same form initSuperviser parses when
            // the model is loaded.
            p.store(baos, "");
          }
          catch (IOException ignore) { }
          cp[idx].setConfigPropertyValue(baos.toString());
          cp[idx].setConfigPropertyType("java.lang.String");
          serverModel.setFilters(cp);
          filters.put(name, p);

          // Only a new filter gets a menu item; an overwritten one keeps its item.
          if (found == false) {
            JMenu jm = getMenuBar().getMenu("filters");
            JMenu submenu = (JMenu)jm.getItem(userFilterIndex);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(new FilterAction(name));
            item.setSelected(true);
            submenu.insert(item,0);
            getMenuBar().getGroup("filters").add(item);
          }

        }
      }
      else if ("removeFilter".equals(cmd)) {
        if (serverModel.getFilters()==null) {
          UIFactory.WarningBox(getCenterPanel(), getResourceString("removeFilter"), 
                               getResourceString("filterEmpty"));
          return;
        }
        // Names come from the filters map, in sorted order, with the first one preselected.
        JList list = new JList(new Vector(filters.keySet()));
        JBGridLayoutPanel jp = new JBGridLayoutPanel();
        JLabel lab = new JLabel(getResourceString("filterDelete"));
        jp.add(lab);
        jp.changeLine();
        jp.addVerticalStrut();
        jp.changeLine();
        list.setSelectedIndex(0);
        jp.add(new JScrollPane(list));
        jp.terminate();
        JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(), 
                                               getResourceString("removeFilter"), jp, 200, 60, 3);
        dialog.setVisible(true);
        if (dialog.getButtonPressed() == 1) {
          String s = (String)list.getSelectedValue();
          // Removing the last filter clears the model's list and drops the top item of the
          // userFilter submenu.
          if (serverModel.getFilters().length == 1) {
            serverModel.setFilters(null);
            getMenuBar().getMenu("filters").getItem(userFilterIndex).remove(0);
            filters.remove(s);
            if (s.equals(filter)) {
              // When the removed filter was active, the process filter is applied through a nested
              // call to actionPerformed.
              actionPerformed(new ActionEvent(ae.getSource(), ae.getID(),"processFilter"));
            }
            return;
          }
          ConfigProperty cp[] = new ConfigProperty[serverModel.getFilters().length - 1];
          int j = 0;
          for (int i = 0; i < serverModel.getFilters().length; i++) {
            if (s.equals(serverModel.getFilters()[i].getConfigPropertyName()) == false) {
              cp[j++] = serverModel.getFilters()[i];
            }
          }
          serverModel.setFilters(cp);
          JMenu submenu = (JMenu)getMenuBar().getMenu("filters").getItem(userFilterIndex);
          // Saved filter items sit at the top of the submenu, so the scan stops at the first item
          // without a FilterAction.
          for (int i = 0; submenu.getItem(i).getAction()!=null &&
               submenu.getItem(i).getAction() instanceof FilterAction;i++) {
            FilterAction fa = (FilterAction)submenu.getItem(i).getAction();
            if (fa.getActionName().equals(s)) {
              submenu.remove(i);
              break;
            }
          }
          filters.remove(s);
          if (s.equals(filter)) {
            actionPerformed(new ActionEvent(ae.getSource(), ae.getID(),"processFilter"));
          }
        }
      }
      else if ("allFilter".equals(cmd)) {
        // Each standard filter clears the other two filter kinds, sets its code and realigns the
        // visible processes on the grid.
        filterProperties = null;
        filter = null;
        infoFilter = 0;
        eisFilter = null;
        initialize(false,true);
      }
      else if ("errorFilter".equals(cmd)) {
        filterProperties = null;
        filter = null;
        eisFilter = null;
        infoFilter = 1;
        initialize(false,true);
      }
      else if ("warningFilter".equals(cmd)) {
        filterProperties = null;
        filter = null;
        eisFilter = null;
        infoFilter = 2;
        initialize(false,true);
      }
      else if ("infoFilter".equals(cmd)) {
        filterProperties = null;
        filter = null;
        eisFilter = null;
        infoFilter = 8;
        initialize(false,true);
      }
      else if ("noticeFilter".equals(cmd)) {
        filterProperties = null;
        filter = null;
        eisFilter = null;
        infoFilter = 11;
        initialize(false,true);
      }
      else if ("processFilter".equals(cmd)) {
        filterProperties = null;
        filter = null;
        eisFilter = null;
        infoFilter = 16;
        initialize(false,true);
      }
      else if ("eisFilter".equals(cmd)) {
        // Collects the EIS names of all processes into a sorted map; a map whose only entry is an
        // empty name and empty value counts as no EIS and shows a message instead of the list.
        TreeMap<String, String> map = new TreeMap();
        for (int i = 0; client.processCell != null && i < client.processCell.length; i++) {
          client.processCell[i].getEis(map);
        }
        if (map == null || (map.size()==1 && (map.containsKey("") && map.containsValue("")))) {
          UIFactory.MessageBox(getCenterPanel(),getResourceString("eisList"),
                               getResourceString("noEis"),1);
          return;
        }
        JList list = new JList(new Vector(map.keySet()));
        JBGridLayoutPanel jp = new JBGridLayoutPanel();
        jp.add(list);
        jp.terminate();
        JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(),getResourceString("eisList"),
                                               jp, 200, 60, 3);
        dialog.setVisible(true);
        if (dialog.getButtonPressed() == 1) {
          // With no selection the value is null, so initialize falls back to infoFilter 0 and
          // shows every process.
          eisFilter = (String)list.getSelectedValue();
          filterProperties = null;
          filter = null;
          infoFilter = 0;
          initialize(false,true);
        }
      }
    }

    public String getResourceString(String nm) {
      return Superviser.getResourceString(nm);
    }

    public ImageIcon getImageIcon(String nm) {
      return Superviser.getImageIcon(nm);
    }
  }

  // For a process, or a resource whose parent is a process, returns "application/processName", or
  // "application/jndiName" when the process has no name; any other selection, or none, gives null.
  String getSelectedName() {

    if (graph.selected==null) {
     return null;
    }
    String name = null;
    if (graph.selected instanceof ProcessCell) {
      ProcessCell pc = (ProcessCell) graph.selected;
      if (pc.getProcessName()!=null && pc.getProcessName().length()>0) {
        name = pc.getApplicationName()+"/"+pc.getProcessName();
      }
      else {
        name = pc.getApplicationName()+"/"+pc.getProcess().getJndiName();
      }
    }
    else if (graph.selected.getParent() instanceof ProcessCell) {
      ProcessCell pc = (ProcessCell)graph.selected.getParent();
      if (pc.getProcessName()!=null && pc.getProcessName().length()>0) {
        name = pc.getApplicationName()+"/"+pc.getProcessName();
      }
      else {
        name = pc.getApplicationName()+"/"+pc.getProcess().getJndiName();
      }
    }
    return name;
  }

  // The console is identified in text by its client.
  public String toString() {
    return client.toString();
  }
}
