/*
 * Drives the running console through its server menu, server table and dialogs, and checks how
 * servers are added, edited, removed, picked and saved. Each test either writes a list file with
 * list(...) and starts with -f, or passes a server URL with -me or -systray. It then reads the
 * program's private state, such as the supervisers map and the serverListManager, by reflection on
 * the event thread. Actions that open a dialog go through dialog(...), which runs them later on
 * the event thread and polls for the showing JDialog, so the test thread can then fill the form
 * and press its buttons with edt(...).
 */
package zenvizo.superviser;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import zenvizo.adt.ADTServerModel;
import zenvizo.server.deploy.ConfigProperty;
import zenvizo.ui.JBMenuBar;
import zenvizo.util.Cipher;

/** The server list, used through the menus, the list and the dialogs of the running program. */
public class ServerListTest extends UiTest {

  @Test
  public void startShowsTheListTheGaugesTheConsoleAndWritesTheProperties() throws Exception {
    start("-f", list("alpha").getPath());
    // No -prop is given, so the start writes its properties under the temporary folder that UiTest
    // made user.home.
    assertTrue(new File(tmp.getRoot(), ".zenvizo/superviser.properties").isFile());
    edt(() -> {
      assertTrue(ds.mainFrame.isShowing());
      JSplitPane split = ds.getLeftSplitPane();
      assertEquals(1, all(split, SuperviserListPanel.class).size());
      assertEquals(1, all(split, Gauges.class).size());
      // The console of a server is found through the supervisers map, keyed by the server's model.
      Superviser su = supervisers().get(serverList().getADTServer(0));
      assertTrue(SwingUtilities.isDescendingFrom(su.getCenterPanel(), split.getRightComponent()));
      assertTrue(ds.getStatusBar().isShowing());
      JBMenuBar mb = ds.getMenuBar();
      // Whatever console menus are merged in, the servers menu stays first and Help stays last.
      assertEquals("Servers", mb.getMenu(0).getText());
      assertEquals("Help", mb.getMenu(mb.getMenuCount() - 1).getText());
    });
  }

  @Test
  public void firstRunAsksForTheServerGivenWithMe() throws Exception {
    // run is called inside dialog's invokeLater, so the program is built on the event thread and
    // ds is set there. The dialog returned is the server form that -me opens on a first run.
    JDialog d = dialog(() -> run("-me", "http://bob:pw@srv.example:8181/zv#4011"));
    ServerPanel sp = all(d, ServerPanel.class).get(0);
    edt(() -> {
      // The form is filled from the URL: the name joins the path and the host with '@', the
      // address is the host, the HTTP port is the URL's port and the user is the URL's user.
      // Auto-connect starts checked.
      assertEquals("zv@srv.example", sp.nameFld.getText());
      assertEquals("srv.example", sp.addrFld.getText());
      assertEquals("8181", sp.httpPortNumberFld.getText());
      assertEquals("bob", sp.usrFld.getText());
      assertTrue(sp.autoConnect.isSelected());
      // Unchecking auto-connect before OK shows that the saved model takes the form's value, not
      // the preset.
      sp.autoConnect.doClick();
      button(d, "OK").doClick();
    });
    edt(() -> {
      ADTServerModel sm = serverList().getADTServer(0);
      // The number after '#' becomes the server port, and the URL's password is kept encrypted, so
      // only decrypting gives it back.
      assertEquals(4011, sm.getPort());
      assertEquals("pw", Cipher.decrypt("ADT", sm.getEncPassword()));
      assertFalse(sm.isAutoConnect());
      // OK also creates a console for the new server.
      assertNotNull(supervisers().get(sm));
    });
  }

  @Test
  public void systrayAddsAndShowsTheServerWithoutDialog() throws Exception {
    int closed;
    // Binding to port 0 gets a free port, and closing the socket at once leaves a port where
    // nothing listens, so the auto-connect that -systray starts has no server to reach.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    start("-systray", "http://bob:pw@localhost:" + closed + "/zv#4011");
    edt(() -> {
      ADTServerModel sm = serverList().getADTServer(0);
      assertEquals("zv@localhost", sm.getName());
      assertTrue(sm.isAutoConnect());
      // The added server's console becomes the current one, read through the private
      // currentSuperviser field.
      assertSame(supervisers().get(sm), get(ds, "currentSuperviser"));
      // -systray must add the server without asking, so no dialog may be showing.
      for (Window w : Window.getWindows()) {
        assertFalse(w instanceof JDialog && w.isShowing());
      }
    });
  }

  @Test
  public void addServerAddsARowWithItsStateIconAndItsView() throws Exception {
    start("-f", list("alpha").getPath());
    JMenuItem add = item("serverList", "addserver");
    // The first opening is cancelled, and the list must still hold one server.
    press(dialog(add::doClick), "Cancel");
    edt(() -> assertEquals(1, serverList().size()));
    JDialog d = dialog(add::doClick);
    ServerPanel sp = all(d, ServerPanel.class).get(0);
    edt(() -> {
      sp.nameFld.setText("beta");
      sp.addrFld.setText("beta.example");
      button(d, "OK").doClick();
    });
    edt(() -> {
      // The new server is appended as row 1, after alpha.
      assertEquals(2, serverList().size());
      ADTServerModel sm = serverList().getADTServer(1);
      assertEquals("beta.example", sm.getAddress());
      JTable t = table();
      // The renderer prepared for column 0 of the new row is a JLabel that carries the state icon.
      assertNotNull(((JLabel) t.prepareRenderer(t.getCellRenderer(1, 0), 1, 0)).getIcon());
      Superviser su = supervisers().get(sm);
      // The graph inside the center panel and an enabled list action show that the new console
      // opens in graph view.
      assertTrue(SwingUtilities.isDescendingFrom(su.graph, su.getCenterPanel()));
      assertTrue(su.getAction("list").isEnabled());
    });
  }

  @Test
  public void removeServerDropsTheSelectedRowAndStopsItsConsole() throws Exception {
    start("-f", list("alpha", "beta", "gamma").getPath());
    edt(() -> {
      // changeSelection selects row 1, beta, and delete acts on the selected row.
      table().changeSelection(1, 1, false, false);
      ADTServerModel beta = serverList().getADTServer(1), gamma = serverList().getADTServer(2);
      Superviser su = supervisers().get(beta);
      item("serverList", "delserver").doClick();
      assertEquals(2, serverList().size());
      // alpha stays first, and gamma moves up to index 1.
      assertEquals("alpha", serverList().getADTServer(0).getName());
      assertFalse(supervisers().containsValue(su));
      // The removed console leaves the map, and its client's serve flag is cleared.
      assertFalse(su.client.serve);
      // the state icons follow the servers left, and no longer the one removed
      assertArrayEquals(new Object[] {get(ds, "superviserListPanel")}, ((PropertyChangeSupport) get(gamma, "changes")).getPropertyChangeListeners("serverState"));
      // The removed server's change support has no serverState listener left.
      assertEquals(0, ((PropertyChangeSupport) get(beta, "changes")).getPropertyChangeListeners("serverState").length);
      // With nothing selected, delete and properties do nothing, so two servers remain.
      table().clearSelection();
      item("serverList", "delserver").doClick();
      item("serverList", "properties").doClick();
      assertEquals(2, serverList().size());
    });
  }

  @Test
  public void editServerKeepsOkEditsAndCancelLeavesItUnchanged() throws Exception {
    start("-f", list("alpha").getPath());
    JTable t = table();
    JDialog d = dialog(() -> {
      Rectangle r = t.getCellRect(0, 1, true);
      // The MOUSE_CLICKED event carries a click count of 2, so this double click on row 0 opens
      // the edit form. It is dispatched inside dialog's job, so the test can wait for the form.
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
    });
    // The form's title is "Server " followed by the server name.
    assertEquals("Server alpha", d.getTitle());
    ServerPanel sp = all(d, ServerPanel.class).get(0);
    edt(() -> {
      sp.descFld.setText("edited");
      sp.addrFld.setText("other.example");
      sp.passFld.setText("s3cret");
      // Index 1 of the filter list is the one the model stores as the default filter "error".
      sp.filterList.setSelectedIndex(1);
      button(d, "OK").doClick();
    });
    edt(() -> {
      ADTServerModel sm = serverList().getADTServer(0);
      assertEquals("edited", sm.getDescription());
      assertEquals("error", sm.getADTServer().getDefaultFilter());
      // The password is kept encrypted, not as typed.
      assertNotEquals("s3cret", sm.getEncPassword());
      assertEquals("s3cret", Cipher.decrypt("ADT", sm.getEncPassword()));
      Superviser su = supervisers().get(sm);
      // OK also passes the new host and the plain password to the running console's client.
      assertEquals("other.example", su.client.host);
      assertEquals("s3cret", su.client.password);
    });
    JDialog d2 = dialog(() -> item("serverList", "properties").doClick());
    ServerPanel sp2 = all(d2, ServerPanel.class).get(0);
    edt(() -> {
      sp2.descFld.setText("dropped");
      sp2.addrFld.setText("dropped.example");
      // Cancel must discard both edits, in the model and in the client.
      button(d2, "Cancel").doClick();
    });
    edt(() -> {
      ADTServerModel sm = serverList().getADTServer(0);
      assertEquals("edited", sm.getDescription());
      assertEquals("other.example", supervisers().get(sm).client.host);
      // a form given another server edits that one
      ADTServerModel other = server("other");
      // The form is built for sm and then rebound to other. Typing in the name field writes
      // straight into the bound model, before any OK, while sm keeps "alpha".
      ServerPanel p = new ServerPanel(sm);
      p.setADTServerModel(other);
      assertEquals("other", p.nameFld.getText());
      p.nameFld.setText("renamed");
      assertEquals(List.of("renamed", "alpha"), List.of(other.getName(), sm.getName()));
    });
  }

  @Test
  public void aProgressDialogShowsUntilItsWorkEnds() throws Exception {
    Progress p = new Progress("Working", null);
    // start opens the dialog titled with the Progress name.
    JDialog d = dialog(p::start);
    assertEquals("Working", d.getTitle());
    // Clearing running lets the progress thread end. join waits up to 10 s, and the dialog must
    // then be hidden.
    p.running = false;
    p.join(10000);
    assertFalse(p.isAlive());
    edt(() -> assertFalse(d.isShowing()));
  }

  @Test
  public void pickServerBringsItsConsoleMenusToolbarAndStatus() throws Exception {
    start("-f", list("alpha", "beta").getPath());
    edt(() -> {
      JTable t = table();
      // Selecting row 1 puts beta's console on the right of the split.
      t.changeSelection(1, 1, false, false);
      Superviser beta = supervisers().get(serverList().getADTServer(1));
      assertTrue(SwingUtilities.isDescendingFrom(beta.getCenterPanel(), ds.getLeftSplitPane().getRightComponent()));
      JBMenuBar mb = ds.getMenuBar();
      // beta's filters and superviser menus take slots 1 and 2 of the main bar, and Help moves to
      // slot 3.
      assertSame(beta.getMenuBar().getMenu("filters"), mb.getMenu(1));
      assertSame(beta.getMenuBar().getMenu("superviser"), mb.getMenu(2));
      assertEquals("Help", mb.getMenu(3).getText());
      // Item 3 of the servers menu is bound to the picked console's connect action.
      assertSame(beta.getAction("connect"), mb.getMenu(0).getItem(3).getAction());
      assertSame(ds, beta.getToolBar().getParent());
      // The status bar names the filter of the selected console: beta shows its error filter,
      // alpha shows none, and going back to beta shows beta's filter again.
      item(beta, "filters", "errorFilter").doClick();
      assertEquals("Filter Errors", ds.statusBar.getFilter());
      t.changeSelection(0, 1, false, false);
      assertEquals("", ds.statusBar.getFilter());
      assertSame(ds, supervisers().get(serverList().getADTServer(0)).getToolBar().getParent());
      t.changeSelection(1, 1, false, false);
      assertEquals("Filter Errors", ds.statusBar.getFilter());
    });
  }

  @Test
  public void helpAboutAndJavaEnvShowTheirBoxes() throws Exception {
    start("-f", list("alpha").getPath());
    // Each pair holds an action command of the helpm menu and a text expected among the box's
    // labels.
    String[][] boxes = {{"help", "Help will be shortly available here"}, {"about", "Version 1.0"}, {"javaenv", "java.version: "}};
    for (String[] b : boxes) {
      JDialog d = dialog(() -> item("helpm", b[0]).doClick());
      // texts joins all the labels, and contains is a substring check, so a text such as
      // "java.version: " matches any value after it.
      assertTrue(b[0], texts(d).contains(b[1]));
      press(d, "OK");
    }
  }

  @Test
  public void exitSavesServersWithFiltersAndPropertiesThatTheNextStartReads() throws Exception {
    File f = new File(tmp.getRoot(), "servers.xml");
    // The list file is built directly with the manager: one server with a user filter "mine" that
    // is also its default filter.
    SuperviserListManager m = new SuperviserListManager(new SuperviserListModel(), f);
    ADTServerModel alpha = server("alpha");
    ConfigProperty mine = new ConfigProperty();
    mine.setConfigPropertyName("mine");
    // A filter value is properties text, one "process=true" line per process shown.
    mine.setConfigPropertyValue("app1/Orders=true\n");
    alpha.setFilters(new ConfigProperty[] {mine});
    alpha.getADTServer().setDefaultFilter("mine");
    m.addADTServer(alpha);
    m.saveServers();
    File props = new File(tmp.getRoot(), ".zenvizo/superviser.properties");

    start("-f", f.getPath());
    edt(() -> {
      // The width is changed before exit so the saved properties must record 900.
      ds.mainFrame.setSize(900, 640);
      // The exit menu item disposes the main frame, which is then no longer displayable.
      item("serverList", "exit").doClick();
      assertFalse(ds.mainFrame.isDisplayable());
    });
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(props)) {
      p.load(in);
    }
    assertEquals("900", p.getProperty("width"));

    // The second start reads the width back and opens the console on its default filter "mine".
    start("-f", f.getPath());
    edt(() -> {
      assertEquals(900, ds.mainFrame.getWidth());
      Superviser su = supervisers().get(serverList().getADTServer(0));
      assertEquals("mine", su.filter);
      assertTrue(su.filters.containsKey("mine"));
      // Both files are deleted before the window closes, so the asserts below show that closing
      // the window writes them again, as the exit menu does.
      props.delete();
      f.delete();
      ds.mainFrame.dispatchEvent(new WindowEvent(ds.mainFrame, WindowEvent.WINDOW_CLOSING));
      assertFalse(ds.mainFrame.isDisplayable());
    });
    assertTrue(props.isFile());
    assertEquals("mine", new SuperviserListManager(new SuperviserListModel(), f).getADTServer(0).getFilters()[0].getConfigPropertyName());
  }
}
