package zenvizo.superviser;

import static org.junit.Assert.*;
import static zenvizo.superviser.UiTest.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.JBGauge;
import zenvizo.ui.JBPrefs;

/** Connecting, auto-connecting, disconnecting and following the server. */
public class ConnectionTest extends StandInHarness {

  @Before
  public void start() throws Exception {
    // Every test starts from a server on the "standin" data; tests that stop or replace it use the
    // server and data fields.
    startServer("standin");
  }

  /**
   * Collects the canonical names of the process cells the client currently holds; callers only
   * check size and membership, so order does not matter.
   */
  static List<String> names(Superviser su) {
    List<String> l = new ArrayList<String>();
    for (ProcessCell pc : processes(su)) l.add(pc.getCanonicalName());
    return l;
  }

  /** Connects the listed server through the connect action, answering the login form. */
  Superviser login(String user, String password) throws Exception {
    // The login form only appears after connect is fired, so the form is awaited with window and
    // filled by answer, which also checks that it shows the user given to servers.
    servers(user, "sample");
    console();
    Superviser su = superviser("sample");
    fire(su, "connect");
    answer(window(JBPrefs.class, d -> true), user, password);
    return su;
  }

  /** Checks the user that the login form shows, types the password and presses OK. */
  static void answer(JBPrefs form, String user, String password) throws Exception {
    // Runs on the event thread because Swing fields are read and written; JPasswordField extends
    // JTextField, so it is tested first and the else branch sees only plain fields, each of which
    // must hold the user name.
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Component c : components(form)) {
        if (c instanceof JPasswordField) ((JTextField) c).setText(password);
        else if (c instanceof JTextField) assertEquals(user, ((JTextField) c).getText());
      }
    });
    // OK is matched by the look-and-feel's button text, so the press works whatever the locale.
    press(form, UIManager.getString("OptionPane.okButtonText"));
  }

  @Test
  public void connectAsksTheLoginThenShowsTheProcessesInTheGraphAndTheList() throws Exception {
    Superviser su = login("admin", "admin");
    // The standin data holds three processes, and the graph fills after the login, hence the
    // polling.
    until("the processes", () -> names(su).size() == 3, 20);
    assertTrue(names(su).containsAll(List.of("shop/OrderProc", "billing/InvoiceMDB", "partners/PartnerProc")));
    List<String> around = new ArrayList<String>();
    // Only ResourceCell children of the process cell are collected; other children are skipped.
    for (Object c : process(su, "shop/OrderProc").getChildren()) if (c instanceof ResourceCell) around.add(((ResourceCell) c).getName());
    assertTrue(around.toString(), around.containsAll(List.of("OrderBean", "Outbox", "Tick")));
    until("the rights", () -> su.isAdmin && su.isSuperviser && su.isBusiness, 10);
    fire(su, "list");
    until("the list", () -> su.listProcess.table.getRowCount() == 3, 10);
    // Any positive count shows that the bytes read from the server were counted.
    until("the bytes received", () -> su.receivedBytes > 0, 5);
  }

  @Test
  public void aWrongPasswordShowsTheConnectionErrorAndLeavesTheServerDisconnected() throws Exception {
    Superviser su = login("admin", "nope");
    // The error comes as a dialog holding a JOptionPane whose message is a String array, so it is
    // joined before searching for the server's text.
    JDialog box = window(JDialog.class, d -> components(d).stream().anyMatch(c -> c instanceof JOptionPane));
    JOptionPane pane = (JOptionPane) components(box).stream().filter(c -> c instanceof JOptionPane).findFirst().get();
    assertTrue(String.join(" ", (String[]) pane.getMessage()).contains("wrong user or password"));
    box.dispose();
    // A refused login leaves state 0 and connect enabled, so the user can retry, as the end of the
    // test does.
    assertFalse(su.isConnected());
    assertEquals(0, su.serverModel.getState());
    assertTrue(su.getAction("connect").isEnabled());
    assertTrue(processes(su).isEmpty());
    fire(su, "connect");
    answer(window(JBPrefs.class, d -> true), "admin", "admin");
    until("the connection with the password typed again", () -> su.isConnected() && names(su).size() == 3, 20);
  }

  @Test
  public void aSupervisionUserGetsTheSupervisionRightsOnly() throws Exception {
    Superviser su = login("watcher", "watcher");
    until("the processes", () -> names(su).size() == 3, 20);
    until("the status", () -> su.getStatusBar().getStatus().endsWith(Superviser.getResourceString("superviser") + " 'watcher'"), 10);
    until("the rights", () -> su.isSuperviser, 10);
    assertFalse(su.isAdmin);
    assertFalse(su.isBusiness);
    // The refusal arrives as a RemoteException wrapping a SecurityException; finally removes the
    // Admin object even when the check fails.
    Admin admin = su.connectAdmin();
    try {
      admin.checkBusinessPermission();
      fail("a supervision user has no business right");
    }
    catch (RemoteException e) {
      assertTrue(e.getCause() instanceof SecurityException);
    }
    finally {
      admin.remove();
    }
  }

  @Test
  public void autoConnectConnectsAtStartAndAgainAfterTheServerRestarts() throws Exception {
    // Unlike login, connected returns with the processes already there, so the count is asserted
    // at once.
    Superviser su = connected("admin", "admin");
    assertEquals(3, names(su).size());
    // The port is kept so the new server listens where the client will look for it again.
    int port = server.getPort();
    server.stop();
    // Losing the server is expected to empty the processes and give state 1, unlike the 0 that a
    // user disconnect leaves.
    until("the disconnection", () -> !su.isConnected() && su.serverModel.getState() == 1 && processes(su).isEmpty(), 20);
    // A new server on the same port and data; the client must reconnect by itself, hence the
    // longer limit of 40.
    server = new StandInServer(port, data);
    server.start();
    until("the reconnection", () -> su.isConnected() && names(su).size() == 3 && su.serverModel.getState() == 2, 40);
  }

  @Test
  public void disconnectEmptiesTheGraphAndDisablesTheConnectedActions() throws Exception {
    Superviser su = connected("admin", "admin");
    assertTrue(su.getAction("historyList").isEnabled() && su.getAction("serverInfo").isEnabled());
    fire(su, "disconnect");
    until("the disconnection", () -> !su.isConnected(), 10);
    // Waiting for an empty task on the event thread lets UI updates queued by the disconnection
    // run before the checks.
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(processes(su).isEmpty());
    // Each action that needs a connection must be disabled once disconnected, while connect stays
    // enabled.
    for (String a : List.of("disconnect", "listProcess", "historyList", "serverInfo", "reload", "reset"))
      assertFalse(a, su.getAction(a).isEnabled());
    assertTrue(su.getAction("connect").isEnabled());
    assertEquals(Superviser.getResourceString("disconnected"), console.statusBar.getStatus());
    assertEquals(0, su.serverModel.getState());
  }

  @Test
  public void anEditedAddressIsTheOneTheNextConnectUses() throws Exception {
    Superviser su = connected("admin", "admin");
    // Deleting billing before the other server starts on the same data leaves that server two
    // processes, so a count of 2 shows which server was reached.
    Files.delete(data.resolve("processes/billing.txt"));
    // Port 0, with getPort read back below, lets this server run beside the first.
    StandInServer other = new StandInServer(0, data);
    other.start();
    try {
      // Queued with invokeLater so the test thread stays free to find and fill the form that
      // editServer opens.
      SwingUtilities.invokeLater(() -> console.editServer(su.serverModel, "edit"));
      JBPrefs form = window(JBPrefs.class, d -> true);
      ServerPanel sp = (ServerPanel) components(form).stream().filter(c -> c instanceof ServerPanel).findFirst().get();
      SwingUtilities.invokeAndWait(() -> sp.httpPortNumberFld.setText("" + other.getPort()));
      press(form, UIManager.getString("OptionPane.okButtonText"));
      // The edited port is only used by the next connect, hence the disconnect and connect.
      fire(su, "disconnect");
      until("the disconnection", () -> !su.isConnected(), 10);
      fire(su, "connect");
      until("the processes of the other server", () -> su.isConnected() && names(su).size() == 2, 20);
    }
    finally {
      other.stop();
    }
  }

  @Test
  public void reloadPushesTheNewChangedAndRemovedProcessesAndTheStates() throws Exception {
    Superviser su = connected("admin", "admin");
    // Four changes go to one reload: a new stock process, billing removed, a JCA connector for
    // partners, and an error attribute on the session bean of orders.
    Files.writeString(data.resolve("processes/stock.txt"), "process StockProc app=stock\nejb StockBean\n");
    Files.delete(data.resolve("processes/billing.txt"));
    Files.writeString(data.resolve("processes/partners.txt"), Files.readString(data.resolve("processes/partners.txt")) + "jca Ledger url=eis://ledger\n");
    String orders = Files.readString(data.resolve("processes/orders.txt"));
    Files.writeString(data.resolve("processes/orders.txt"), orders.replace("type=session", "type=session error=stock unknown"));
    fire(su, "reload");
    until("the new list", () -> names(su).contains("stock/StockProc") && !names(su).contains("billing/InvoiceMDB"), 20);
    // The bean error must raise the server model to state 4 and put the shop process cell in
    // ERROR.
    until("the error", () -> su.serverModel.getState() == 4, 10);
    ProcessCell shop = process(su, "shop/OrderProc");
    assertEquals("stock unknown", shop.getEjb()[0].getErrorCause());
    assertEquals(ResourceCell.ERROR, shop.getState());
    assertEquals("Ledger", process(su, "partners/PartnerProc").getConnector()[0].getName());
    assertTrue(names(su).contains("partners/PartnerProc"));

    // A change made straight in the server state, with no reload, must reach both the process and
    // its web service.
    server.getState().change("partners/PartnerProc", p -> p.process().attrs.put("stopped", "1"));
    until("the stop", () -> process(su, "partners/PartnerProc").getProcess().isStopped(), 10);
    assertTrue(process(su, "partners/PartnerProc").getWebService()[0].isStopped());

    // With the list open, the second reload must also update its rows: stock goes, leaving two
    // entries that still include the shop cell fetched earlier, while partners gains a socket.
    fire(su, "list");
    until("the list", () -> su.listProcess.table.getRowCount() == 3, 10);
    Files.delete(data.resolve("processes/stock.txt"));
    Files.writeString(data.resolve("processes/partners.txt"), Files.readString(data.resolve("processes/partners.txt")) + "socket Feed port=9100\n");
    fire(su, "reload");
    until("the list of the processes pushed", () -> process(su, "partners/PartnerProc").getSocket() != null && su.listProcess.list.size() == 2
        && su.listProcess.list.containsAll(List.of(shop, process(su, "partners/PartnerProc"))), 10);
  }

  @Test
  public void theGaugesShowTheServerFiguresAndTheStateFollowsItsErrors() throws Exception {
    Superviser su = connected("admin", "admin");
    assertEquals(2, su.serverModel.getState());
    assertTrue(console.statusBar.getStatus().startsWith(Superviser.getResourceString("connected")));
    until("the figures", () -> su.snapshot.getThreads() > 0, 10);
    // The gauges field is private to DomainSuperviser, so it is read by reflection from the
    // console.
    Field f = DomainSuperviser.class.getDeclaredField("gauges");
    f.setAccessible(true);
    JBGauge threads = ((Gauges) f.get(console)).gauges[Gauges.THREADS];
    // The tooltip is the thread count divided by three, rounded, over 100; 10 threads give 3 / 100
    // and 11 give 4 / 100.
    until("the gauge", () -> (Math.round(su.snapshot.getThreads() / 3.0) + " / 100").equals(threads.getToolTipText()), 10);
    // A server error moves the state to 4, and resetErrors brings it back to 2.
    server.getState().error("disk", "no space left");
    until("the error state", () -> su.serverModel.getState() == 4, 10);
    server.getState().resetErrors();
    until("the ok state", () -> su.serverModel.getState() == 2, 10);
  }

  @Test
  public void theTestClientLogsInPrintsWhatItReceivesAndEndsOnQuit() throws Exception {
    // System.in and System.err are swapped for a pipe and a buffer so the test can type commands
    // and read the client's log; finally restores both.
    InputStream in = System.in;
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PipedOutputStream keys = new PipedOutputStream();
    System.setIn(new PipedInputStream(keys));
    System.setErr(new PrintStream(log, true));
    try {
      Thread cli = new Thread(() -> {
        try {
          // main runs on its own thread because it keeps reading commands until quit; its checked
          // exception is rethrown unchecked to fit Runnable.
          Client.main(new String[] {"-v", "-http", "" + server.getPort()});
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      cli.start();
      until("the login", () -> log.toString().contains("connected to JBMS"), 20);
      keys.write("get version\n".getBytes());
      until("the answer", () -> log.toString().contains("<value uri=\"version\">test</value>"), 10);
      keys.write("quit\n".getBytes());
      // Waits at most 10000 ms; the client must have ended by itself after quit.
      cli.join(10000);
      assertFalse(cli.isAlive());
    }
    finally {
      System.setIn(in);
      System.setErr(err);
      // Client is a Thread, so any instance still alive after the test is stopped rather than left
      // running into the next one.
      for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof Client) ((Client) t).stopClient();
    }
  }
}
