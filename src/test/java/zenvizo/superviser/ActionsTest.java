/*
 * Drives the supervision console, connected as admin, through the popups, menus and dialogs a user
 * reaches, and checks both what the windows show and what the server state receives. Each test
 * seeds that state with st.change or st.error, waits with until for the console cells to reflect
 * it, acts through pick, fire or a menu item, then waits again for the server side or the cells to
 * follow. Dialogs open on the event thread, so the test finds them afterwards by title or text
 * through dialog and box and presses their buttons through press. The @After step restores the two
 * static settings and disconnects the client.
 */
package zenvizo.superviser;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Proc;
import standin.State;
import zenvizo.adt.procdes.MonitorProcessDesigner;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.MaximizeDialog;

/** Server, process and resource actions and the rules under them. */
public class ActionsTest extends StandInHarness {
  /**
   * Button texts come from the look and feel, so press matches the option pane buttons by the same
   * strings they display.
   */
  static final String YES = UIManager.getString("OptionPane.yesButtonText"), OK = UIManager.getString("OptionPane.okButtonText");
  /**
   * Saved so back can restore the statics after the run, because start writes a
   * superviser.properties that sets both.
   */
  final int timeout = DomainSuperviser.refreshTimeout;
  final String viewer = DomainSuperviser.pdfViewer;
  State st;
  Superviser su;

  @Before
  public void start() throws Exception {
    startServer("standin");
    st = server.getState();
    // The version line is what the server information test finds as "test".
    Files.writeString(data.resolve("info.txt"), "version = test\nlicense = =superviser:1-0-5-9223372036854775807\n");
    // Adds a second application whose process has one resource of each kind that the shop process
    // lacks, which resourceDetailsShowEachKind reads.
    Files.writeString(data.resolve("processes/partners.txt"), "process PartnerProc app=partners processName=Partners\n"
        + "web PartnerWS jndi=partners/PartnerWS location=http://localhost/ws/partners\njca Ledger url=eis://ledger/100 eis=ledger-db\nsocket Feed port=9100\nuser Approval operations=approve\n");
    // Read again so the files written above count before the console connects.
    st.reload();
    // The script moves the file it is given to seen.pdf, so a test can tell the viewer ran by that
    // file's length.
    File sh = new File(tmp.getRoot(), "viewer.sh");
    Files.writeString(sh.toPath(), "#!/bin/sh\nmv \"$1\" " + tmp.getRoot() + "/seen.pdf\n");
    sh.setExecutable(true);
    Files.writeString(tmp.getRoot().toPath().resolve("superviser.properties"), "refreshTimeout=1000\npdfViewer=" + sh + "\n");
    su = connected("admin", "admin");
  }

  /**
   * Looked up on each call, since initialize replaces the cells, as
   * initializeAndReloadStandInTheSuperviserMenu checks with shop() != old.
   */
  ProcessCell shop() {
    return process(su, "shop/OrderProc");
  }

  @After
  public void back() {
    DomainSuperviser.refreshTimeout = timeout;
    DomainSuperviser.pdfViewer = viewer;
    try { // Client.disconnect races with the client thread's own when the server ends the session
      su.client.doNotConnect();
      su.client.disconnect();
    }
    catch (Exception e) {
    }
  }

  /** Right-clicks cell as the graph does and picks the item cmd of the popup shown (later on the event thread). */
  void pick(DefaultGraphCell cell, String cmd) throws Exception {
    // One-element array, so the lambda run on the event thread can hand the found item back to the
    // retry loop.
    JMenuItem[] item = {null};
    // retried: a reconnect (Superviser.initialize off the event thread, seen and left alone) resets the rights for a while
    until(cmd, () -> {
      try {
        SwingUtilities.invokeAndWait(() -> {
          // MonitorGraph's mousePressed sets selected before showPopup; done here the same way so
          // the popup's actions see the same selection.
          su.graph.selected = cell;
          su.showPopup(su.graph, new Point(5, 5), cell);
          // Only the popup that showPopup made visible is searched, then hidden, so no menu stays
          // on screen between tries.
          for (JPopupMenu m : List.of(su.procPopup, su.processPopup, su.destPopup, su.timerPopup, su.rscPopup, su.logPopup))
            if (m.isVisible()) {
              item[0] = find(m, cmd);
              m.setVisible(false);
            }
        });
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      // The try counts only when the item exists and is enabled; otherwise until runs it again up
      // to its limit.
      return item[0] != null && item[0].isEnabled();
    }, 10);
    // Clicked later instead of inside invokeAndWait: an action that opens a modal dialog would
    // block, and invokeAndWait would then never return to the test.
    SwingUtilities.invokeLater(item[0]::doClick);
  }

  /**
   * Depth-first: an item whose action command equals cmd is taken, otherwise its sub-elements are
   * searched, so items in submenus are found too; null when nothing matches.
   */
  static JMenuItem find(MenuElement m, String cmd) {
    for (MenuElement e : m.getSubElements()) {
      JMenuItem i = e instanceof JMenuItem && cmd.equals(((JMenuItem) e).getActionCommand()) ? (JMenuItem) e : find(e, cmd);
      if (i != null) return i;
    }
    return null;
  }

  /** The texts a window shows: labels, fields, buttons and titled borders. */
  static String text(Container c) {
    // Each text ends with a newline, so tests can match a whole value with its neighbours, as with
    // "\ndisk\n".
    StringBuilder sb = new StringBuilder();
    for (Component x : components(c)) {
      if (x instanceof JLabel) sb.append(((JLabel) x).getText()).append('\n');
      if (x instanceof JTextComponent) sb.append(((JTextComponent) x).getText()).append('\n');
      if (x instanceof AbstractButton) sb.append(((AbstractButton) x).getText()).append('\n');
      // Titled borders are read as well, since section titles are drawn by borders and are not
      // components.
      if (x instanceof JComponent && ((JComponent) x).getBorder() instanceof TitledBorder) sb.append(((TitledBorder) ((JComponent) x).getBorder()).getTitle()).append('\n');
    }
    return sb.toString();
  }

  static <T extends Component> T first(Container c, Class<T> t) {
    // get throws when no component of that class is there, so the test fails at once.
    return t.cast(components(c).stream().filter(t::isInstance).findFirst().get());
  }

  static JDialog dialog(String title) throws InterruptedException {
    // Matched by containment, so a resource detail is found by the resource name followed by " -
    // ".
    return window(JDialog.class, d -> d.getTitle() != null && d.getTitle().contains(title));
  }

  /** A showing option pane's dialog whose text has s. */
  static JDialog box(String s) throws InterruptedException {
    // Requires an option pane inside as well as the text, so a plain dialog that merely mentions s
    // is not taken.
    return window(JDialog.class, d -> components(d).stream().anyMatch(c -> c instanceof JOptionPane) && text(d).contains(s));
  }

  static void press(Window w, String button) throws Exception {
    // Every button whose text equals button is clicked on the event thread; if none matches,
    // nothing happens.
    SwingUtilities.invokeAndWait(() -> {
      for (Component c : components(w)) if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
    });
  }

  static String rs(String key) {
    return Superviser.getResourceString(key);
  }

  Proc.Cell cell(String proc, String name) {
    return st.procs.get(proc).cell(name);
  }

  @Test
  public void serverInformationShowsTheInfoTheErrorsAndTheProcessesThenResetsTheErrors() throws Exception {
    // A server error, an error mark on OrderBean and an info mark on Ledger put the two processes
    // under in-error and has-info in the dialog, and nothing under warning.
    st.error("disk", "no space left");
    st.change("shop/OrderProc", p -> p.cell("OrderBean").attrs.put("error", "stock unknown"));
    st.change("partners/PartnerProc", p -> p.cell("Ledger").attrs.put("info", "slow"));
    // Waits until the client has seen the server error and the process state is ERROR, so the
    // dialog is built from the final marks.
    until("the marks", () -> su.client.hasServerError() && shop().getState() == ResourceCell.ERROR, 10);
    fire(su, "serverInfo");
    JDialog d = dialog(rs("serverInfo"));
    String s = text(d);
    for (String x : List.of("test", "Default", "superviser", "1/5", rs("permanent"), DomainSuperviser.shortSdf.format(st.start),
        rs("processInError"), rs("processHasInfo"), "OrderProc\n", "PartnerProc\n"))
      assertTrue(x, s.contains(x));
    assertFalse(s.contains(rs("processInWarning")));
    // The table lists the single server error.
    JTable t = first(d, JTable.class);
    assertEquals(1, t.getRowCount());
    // Sent later, with a click count of 2, because the double click opens the error detail dialog.
    SwingUtilities.invokeLater(() -> {
      t.setRowSelectionInterval(0, 0);
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
    });
    JDialog e = dialog(rs("errorDetail"));
    assertTrue(text(e), text(e).contains("\ndisk\n") && text(e).contains("\nno space left\n"));
    press(e, rs("dismiss"));
    // After YES the errors are gone on the server and no longer flagged by the client, while state
    // 4, which the next test waits on as the error state, stays with OrderBean's error mark still
    // set.
    press(d, rs("resetServerError"));
    press(box(rs("toPurgeServerError")), YES);
    until("the reset", () -> st.errors.isEmpty() && !su.client.hasServerError() && su.serverModel.getState() == 4, 10);
  }

  @Test
  public void resetsOfTheServerInformationSendTheLinesThatTheServerStateFollows() throws Exception {
    // Each mark moves the server state: the info mark gives 5, a full destination 3, and an EJB
    // error 4 with its message as the status text.
    st.change("shop/OrderProc", p -> p.cell("OrderBean").attrs.put("info", "note"));
    until("the info state", () -> su.serverModel.getState() == 5, 10);
    st.change("shop/OrderProc", p -> p.cell("Outbox").attrs.put("full", "1"));
    until("the warning state", () -> su.serverModel.getState() == 3, 10);
    st.change("shop/OrderProc", p -> p.cell("OrderBean").attrs.put("error", "stock unknown"));
    until("the error state", () -> su.serverModel.getState() == 4 && "stock unknown".equals(su.serverModel.getStateStatus()), 10);
    // The console's reset acts on the selected server row, so row 0 is selected first.
    SwingUtilities.invokeAndWait(() -> ((SuperviserListPanel) get(console, "superviserListPanel")).getServerTable().setRowSelectionInterval(0, 0));
    fire(console, "reset");
    // The reset clears the error and full marks and moves the error text into OrderBean's info on
    // both sides, leaving state 5.
    until("the reset lines", () -> !shop().getEjb()[0].isInError() && !shop().getDestination()[0].isFull() && su.serverModel.getState() == 5, 10);
    assertTrue(shop().getEjb()[0].getInfo().toString().contains("stock unknown"));
    assertEquals("stock unknown", cell("shop/OrderProc", "OrderBean").attrs.get("info"));
    // With no graph selection, the frame's reset asks toResetInfo and clears the info of every
    // process; afterwards the state is 2.
    su.graph.selected = null;
    fire(su, "reset");
    press(box(rs("toResetInfo")), YES);
    until("the cleared info", () -> su.serverModel.getState() == 2 && shop().getEjb()[0].getInfoSize() == 0, 10);
    // A later server error brings back state 4, so the state still follows changes after the
    // resets.
    st.error("disk", "full");
    until("the server error state", () -> su.serverModel.getState() == 4, 10);
  }

  @SuppressWarnings("unchecked")
  static <T> T get(Object o, String field) {
    try {
      java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return (T) f.get(o);
    }
    catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void processDetailShowsTheCountersTheTimerAndTheMarksAndFollowsTheActivity() throws Exception {
    // counts holds counters separated by colons; the detail shows the first under the terminated
    // label and the second under the faulty label.
    st.change("shop/OrderProc", p -> p.process().attrs.putAll(Map.of("counts", "3:1:0:0:0:0:0:0", "error", "late", "info", "checked")));
    until("the error", () -> shop().getProcess().isInError(), 10);
    pick(shop(), "detail");
    JDialog d = dialog("shop/OrderProc");
    String terminated = rs("terminated") + "\n", faulty = rs("faulty") + "\n";
    until("the counters", () -> text(d).contains(terminated + "3\n" + faulty + "1\n"), 10);
    String s = text(d);
    // The timer's next fire date must lie ahead and appear formatted with millisSdf.
    assertTrue(s.contains(DomainSuperviser.millisSdf.format(shop().getTimer().getNextFireDate())) && shop().getTimer().getNextFireDate() > System.currentTimeMillis());
    assertTrue(s.contains("late") && s.contains("checked"));
    // Written straight into the attributes without st.change, yet the open dialog comes to show 4,
    // so it keeps following the activity while open.
    st.procs.get("shop/OrderProc").process().attrs.put("counts", "4:1:0:0:0:0:0:0");
    until("the new counters", () -> text(d).contains(terminated + "4\n"), 10);
    press(d, rs("dismiss"));
  }

  @Test
  public void processNameLinkShowsTheDesignReadFromTheServer() throws Exception {
    // The descriptor under the Orders application is what readProcess reads for the process
    // design.
    Files.createDirectories(data.resolve("apps/Orders/META-INF"));
    Files.writeString(data.resolve("apps/Orders/META-INF/process.xml"), "<process><receive name=\"takeOrder\" input=\"o\"/><invoke name=\"check\"/></process>");
    pick(shop(), "detail");
    JDialog d = dialog("shop/OrderProc");
    // The Orders link starts a ProcessDesignerThread, whose MaximizeDialog is owned by the detail
    // dialog and titled with the application name shop.
    press(d, "Orders");
    MaximizeDialog m = window(MaximizeDialog.class, w -> w.getOwner() == d);
    assertEquals("shop", m.getTitle());
    assertNotNull(first(m, MonitorProcessDesigner.class));
    m.dispose();
    press(d, rs("dismiss"));
  }

  @Test
  public void resourceDetailsShowEachKind() throws Exception {
    ProcessCell partners = process(su, "partners/PartnerProc");
    // Each case: the cell, the title its detail dialog starts with, and one text the detail must
    // show.
    Object[][] cases = {{shop().getEjb()[0], "OrderBean", " OrderBean "}, {shop().getDestination()[0], "queue/Outbox", "\nftpOut\n"},
        {partners.getConnector()[0], "Ledger", "ledger-db"}, {partners.getWebServiceCall(), "PartnerWS", "http://localhost/ws/partners"},
        {partners.getUser(), "Approval", "approve"}, {partners.getSocket(), "Feed", "9100"}, {shop().getTimer(), "Tick", "60000"}};
    for (Object[] c : cases) {
      pick((DefaultGraphCell) c[0], "detail");
      JDialog d = dialog(c[1] + " - ");
      assertTrue(c[1] + ": " + text(d), text(d).contains((String) c[2]));
      // Disposed, so the next title search cannot find the previous dialog.
      d.dispose();
    }
  }

  @Test
  public void resetClearsTheMarksOfAResourceOfTheLogAndOfAProcess() throws Exception {
    st.change("shop/OrderProc", p -> {
      p.cell("OrderBean").attrs.put("error", "stock unknown");
      // The log's activity is set through its __LOG__ cell.
      p.cell("__LOG__").attrs.put("activity", "2");
    });
    until("the marks", () -> shop().getEjb()[0].isInError() && shop().getLog().getActivity() == 2, 10);
    pick(shop().getEjb()[0], "reset");
    // A resource reset clears the error flag but keeps the message as one info entry, on the
    // server as well.
    until("the resource reset", () -> !shop().getEjb()[0].isInError() && shop().getEjb()[0].getInfoSize() == 1, 10);
    assertEquals("stock unknown", cell("shop/OrderProc", "OrderBean").attrs.get("info"));
    pick(shop().getLog(), "reset");
    until("the log reset", () -> shop().getLog().getActivity() == 0, 10);
    assertNull(cell("shop/OrderProc", "__LOG__").attrs.get("activity"));
    // For the cleared log the popup leaves reset disabled.
    SwingUtilities.invokeAndWait(() -> su.showPopup(su.graph, new Point(5, 5), shop().getLog()));
    assertFalse(su.getAction("reset").isEnabled());
    // The process keeps state INFO, since OrderBean's info was kept by the resource reset.
    assertEquals(ResourceCell.INFO, shop().getState());
    // A process reset first asks for confirmation in a box naming the process.
    pick(shop(), "reset");
    press(box("shop/OrderProc"), YES);
    // the console clears a process in state 8 at once; the stand-in's own reset follows
    until("the process reset", () -> shop().getState() == ResourceCell.RUNNING && cell("shop/OrderProc", "OrderBean").attrs.get("info") == null, 10);
  }

  @Test
  public void enableDisableStartAndStopChangeTheServerWhichPushesTheStates() throws Exception {
    // disable stops the process, its EJB and its timer but leaves the destination running; the
    // gateway has a stop of its own.
    pick(shop(), "disable");
    until("the stopped process", () -> shop().getProcess().isStopped() && shop().getEjb()[0].isStopped() && shop().getTimer().isStopped(), 10);
    assertTrue(cell("shop/OrderProc", "OrderProc").is("stopped") && cell("shop/OrderProc", "Tick").is("stopped"));
    assertFalse(shop().getDestination()[0].isStopped());
    pick(shop(), "enable");
    until("the started process", () -> !shop().getProcess().isStopped() && !shop().getTimer().isStopped(), 10);
    pick(shop().getDestination()[0], "stop");
    until("the stopped gateway", () -> shop().getDestination()[0].getGateway().isStopped(), 10);
    pick(shop().getEjb()[0], "stop");
    until("the stopped EJB", () -> shop().getEjb()[0].isStopped(), 10);
    pick(shop().getTimer(), "stop");
    until("the stopped timer", () -> shop().getTimer().isStopped(), 10);
    // Each stop reaches only its own resource: ftpOut and OrderBean are stopped on the server,
    // Outbox is not.
    assertTrue(cell("shop/OrderProc", "ftpOut").is("stopped") && cell("shop/OrderProc", "OrderBean").is("stopped") && !cell("shop/OrderProc", "Outbox").is("stopped"));
    pick(shop().getEjb()[0], "start");
    until("the started EJB", () -> !shop().getEjb()[0].isStopped() && !cell("shop/OrderProc", "OrderBean").is("stopped"), 10);
  }

  @Test
  public void disableAllAndEnableAllStandInTheProcessPopupsAndReachTheBulkCommands() throws Exception {
    pick(shop(), "disableAll");
    until("all stopped", () -> shop().isAllDisabled(), 10);
    assertTrue(cell("shop/OrderProc", "Outbox").is("stopped") && cell("shop/OrderProc", "ftpOut").is("stopped"));
    fire(su, "list");
    // The list view has one row for each of the three processes.
    until("the list", () -> su.listProcess.table.getRowCount() == 3, 10);
    ProcessCell billing = process(su, "billing/InvoiceMDB");
    SwingUtilities.invokeAndWait(() -> {
      // Selects rows from 0 until the list's selected process is shop, while the graph selection
      // is set to billing, so enableAll from the list popup must act on shop and not on the graph
      // selection.
      for (int i = 0; i == 0 || su.listProcess.getSelectedProcess() != shop(); i++) su.listProcess.table.setRowSelectionInterval(i, i);
      su.graph.selected = billing;
      su.showPopup(su.listProcess, new Point(5, 5), shop());
      find(su.processPopup, "enableAll").doClick();
      su.processPopup.setVisible(false);
    });
    until("all started", () -> shop().isAllEnabled(), 10);
    // The graph's process popup still offers disableAll.
    assertNotNull(find(su.procPopup, "disableAll"));
  }

  @Test
  public void initializeAndReloadStandInTheSuperviserMenu() throws Exception {
    st.change("shop/OrderProc", p -> p.cell("OrderBean").attrs.put("stopped", "1"));
    until("the stopped EJB", () -> shop().getEjb()[0].isStopped(), 10);
    // Kept to show that initialize builds new cells while the stopped mark, read again from the
    // server, survives.
    ProcessCell old = shop();
    item(su, "initialize").doClick();
    until("the new cells", () -> shop() != old && processes(su).size() == 3 && shop().getEjb()[0].isStopped(), 10);
    // Only reload picks up this new process file, which makes a fourth process.
    Files.writeString(data.resolve("processes/stock.txt"), "process StockProc app=stock\n");
    item(su, "reload").doClick();
    until("the new process", () -> process(su, "stock/StockProc") != null && processes(su).size() == 4, 10);
  }

  static JMenuItem item(Superviser su, String cmd) {
    return find(su.getMenuBar().getMenu("superviser").getPopupMenu(), cmd);
  }

  @Test
  public void changeTimerSendsTheIntervalOrTheCronExpression() throws Exception {
    pick(shop().getTimer(), "changeTimer");
    JDialog d = dialog(rs("changeTimer"));
    JTextField f = first(d, JTextField.class);
    // An interval timer edits its interval in milliseconds.
    assertEquals("60000", f.getText());
    SwingUtilities.invokeAndWait(() -> f.setText("120000"));
    press(d, OK);
    until("the new interval", () -> shop().getTimer().getRepeatInterval() == 120000, 10);
    assertEquals("120000", cell("shop/OrderProc", "Tick").attrs.get("interval"));
    // A cron attribute turns the timer into CRON; the same dialog then edits the expression, and
    // sending one removes the interval attribute on the server.
    st.change("shop/OrderProc", p -> p.cell("Tick").attrs.put("cron", "0 0 * * * ?"));
    until("the cron timer", () -> shop().getTimer().getType() == TimerCell.CRON, 10);
    pick(shop().getTimer(), "changeTimer");
    JDialog c = dialog(rs("changeTimer"));
    JTextField g = first(c, JTextField.class);
    assertEquals("0 0 * * * ?", g.getText());
    SwingUtilities.invokeAndWait(() -> g.setText("0 30 6 * * ?"));
    press(c, OK);
    until("the new cron", () -> "0 30 6 * * ?".equals(shop().getTimer().getCronExpression()), 10);
    assertNull(cell("shop/OrderProc", "Tick").attrs.get("interval"));
  }

  @Test
  public void startProcessNowOrWithItsTimersEvenAnAbsoluteOne() throws Exception {
    Proc.Cell pc = st.procs.get("shop/OrderProc").process();
    pick(shop(), "startProcessWithoutTimer");
    // Starting without timers raises the first counter to 1 at once, with activity 8.
    until("the instance", () -> "1:0:0:0:0:0:0:0".equals(pc.attrs.get("counts")) && "8".equals(pc.attrs.get("activity")), 10);
    pick(shop(), "startProcessWithTimer");
    press(dialog(rs("Timers")), OK);
    until("the waiting instance", () -> "1:0:1:0:0:0:0:0".equals(pc.attrs.get("counts")), 10);
    // The started attribute holds the interval and a time separated by a form feed.
    assertTrue(pc.attrs.get("started"), pc.attrs.get("started").matches("60000\f\\d+"));
    // With an absolute time set an hour ahead, the interval sent becomes 0 and the time sent is
    // that date within a second.
    long at = System.currentTimeMillis() + 3600000;
    cell("shop/OrderProc", "Tick").attrs.put("at", "" + at);
    pick(shop(), "startProcessWithTimer");
    press(dialog(rs("Timers")), OK);
    until("the instance with an absolute timer", () -> "1:0:2:0:0:0:0:0".equals(pc.attrs.get("counts")), 10);
    String[] sent = pc.attrs.get("started").split("\f");
    assertTrue(sent[0].equals("0") && Math.abs(Long.parseLong(sent[1]) - at) < 1000);
  }

  @Test
  public void documentationIsWrittenAndShownByThePdfViewerOrNotFound() throws Exception {
    Files.createDirectories(data.resolve("apps/Orders/META-INF"));
    byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
    Files.write(data.resolve("apps/Orders/META-INF/documentation.pdf"), pdf);
    pick(shop(), "documentation");
    File seen = new File(tmp.getRoot(), "seen.pdf");
    // The viewer script moved the PDF to seen.pdf; an equal length shows the whole file was
    // written before the viewer ran.
    until("the viewer", () -> seen.length() == pdf.length, 10);
    pick(process(su, "partners/PartnerProc"), "documentation");
    // The partners application has no documentation, so a message box names its processName,
    // Partners.
    JDialog notFound = box("Partners");
    // the thread of this view: one of an earlier test's list may still be alive
    AdminOperationThread t = Thread.getAllStackTraces().keySet().stream().filter(x -> x instanceof AdminOperationThread)
        .map(x -> (AdminOperationThread) x).filter(x -> "Partners".equals(x.target)).findFirst().get();
    // The thread is joined with a ten second bound after its box is gone, then must no longer be
    // running.
    notFound.dispose();
    t.join(10000);
    assertFalse(t.isRunning);
  }
}
