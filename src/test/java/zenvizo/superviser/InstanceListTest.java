/*
 * Exercises the console's instance list for the process shop/OrderProc against the harness server
 * started on "instances". Before each test, start wraps every entry of AdminCalls' static call map
 * so that each call is recorded as its name plus its argument list, and connects a console. Each
 * test then opens the list from the process popup with open, drives buttons and dialogs through
 * click, shown, press and answer, and waits with until. Checks compare the rows read through
 * sessions and row, the server's instance objects read through inst and live, and the recorded
 * calls read through sent. stopAll stops the list refreshes, puts back the unwrapped calls and
 * restores the two static settings changed by tests.
 */
package zenvizo.superviser;

import static org.junit.Assert.*;
import static zenvizo.superviser.UiTest.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.junit.Before;
import org.junit.Test;

import standin.AdminCalls;
import standin.Calls;
import standin.InstanceCalls;
import zenvizo.process.bpel.Activity;
import zenvizo.ui.TableSorter;

/** The instances of a named process, their pages and the archives, on the stand-in. */
public class InstanceListTest extends StandInHarness {
  /**
   * Key of the list panel in su.processes, and the first argument of several recorded calls that
   * the tests match.
   */
  static final String JNDI = "shop/OrderProc";
  /**
   * The call wrappers append to this list while the test thread reads it, so a copy-on-write list
   * lets both sides iterate without failing.
   */
  final List<String> sent = new CopyOnWriteArrayList<String>();
  /**
   * calls is AdminCalls' own static map, so replacing its entries changes what every later call
   * runs; kept is a copy of the unwrapped entries for stopAll to put back.
   */
  Map<String, Calls.Call> calls, kept;
  /**
   * Snapshot taken when the test instance is built, before any test sets nbMsgPerPage, so stopAll
   * can put both static values back.
   */
  int[] statics = {DomainSuperviser.nbMsgPerPage, DomainSuperviser.refreshTimeout};
  Superviser su;
  ProcessListPanel plp;

  /** The stand-in, whose calls are recorded in sent, and the console, 20 rows a page and a refresh each second. */
  @Before
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    startServer("instances");
    // Written into the root of the temporary folder before the console connects below.
    Files.writeString(tmp.getRoot().toPath().resolve("superviser.properties"), "lineperpage=20\nrefreshTimeout=1000\n");
    // registry is private, so it is opened and invoked reflectively, and this happens before the
    // calls field is read and wrapped.
    Method m = AdminCalls.class.getDeclaredMethod("registry");
    m.setAccessible(true);
    m.invoke(null);
    Field f = AdminCalls.class.getDeclaredField("calls");
    f.setAccessible(true);
    calls = (Map<String, Calls.Call>) f.get(null);
    kept = new HashMap<String, Calls.Call>(calls);
    // Each wrapper captures its key k and the original call c, records for example "abort[...]"
    // from k and Arrays.toString of the arguments, then returns what c returns, so the server
    // still answers each call as before.
    calls.replaceAll((k, c) -> (a, x) -> {
      sent.add(k + Arrays.toString(x));
      return c.call(a, x);
    });
    su = connected("admin", "admin");
  }

  /** Also stops the refresh of the lists, which disposing their dialogs leaves running. */
  @Override
  public void stopAll() throws Exception {
    // Runs before super.stopAll, while the dialogs still exist to be found through
    // Window.getWindows.
    for (Window w : Window.getWindows()) if (w instanceof SuperviserDialog) ((SuperviserDialog) w).mainComponent.stopRefresh();
    super.stopAll();
    // Without this, the next test would wrap these wrappers again, and its calls would also be
    // appended to this test's list.
    calls.putAll(kept);
    DomainSuperviser.nbMsgPerPage = statics[0];
    DomainSuperviser.refreshTimeout = statics[1];
  }

  /** Opens the instances of Orders from the process popup; waits for the rows and their column widths (list's last step). */
  void open() throws Exception {
    // The popup action acts on the selected cell, so the process cell must be selected before the
    // action fires.
    su.graph.selected = process(su, JNDI);
    fire(su, "processHistory");
    // plp is assigned inside the condition itself, so it is set once the panel exists; the fourth
    // column from the end reaching a maximum width of 130 shows that the rows are in place.
    until("the instances", () -> (plp = su.processes.get(JNDI)) != null && plp.table.getRowCount() > 0
        && plp.table.getColumnModel().getColumn(plp.table.getColumnCount() - 4).getMaxWidth() == 130, 20);
  }

  /**
   * Returns the server's own instance object, so tests change what the server reports by assigning
   * its fields, as in inst("i05").state = 2.
   */
  InstanceCalls.Instance inst(String sess) throws Exception {
    return InstanceCalls.instance(server.getState(), "Orders", null, sess);
  }

  /**
   * False once the session has left the live list of Orders, as it does after a delete or a purge.
   */
  boolean live(String sess) throws Exception {
    return InstanceCalls.store(server.getState()).live.get("Orders").stream().anyMatch(i -> i.sess.equals(sess));
  }

  /**
   * Searches the model in its own order, not the sorted view, matching the session held in column
   * 3; returns null when no row holds it.
   */
  @SuppressWarnings("unchecked")
  List<String> row(String sess) {
    for (Object o : plp.processEntryTableModel.getDataList()) if (((List<String>) o).get(3).equals(sess)) return (List<String>) o;
    return null;
  }

  /** The session ids of the rows as the table shows them (read on the event thread, where the sorter maps them). */
  @SuppressWarnings("unchecked")
  List<String> sessions() {
    // View rows are mapped to model rows through TableSorter.modelIndex, so the list follows any
    // sort applied from the header.
    List<String> l = new ArrayList<String>();
    Runnable r = () -> {
      for (int i = 0; i < plp.table.getRowCount(); i++)
        l.add(((List<String>) plp.processEntryTableModel.get(((TableSorter) plp.table.getModel()).modelIndex(i))).get(3));
    };
    // invokeAndWait cannot be called from the event thread, so the runnable runs directly there,
    // which is the case when select calls this inside edt; is turns any exception into a failed
    // assertion.
    assertTrue(is(() -> {
      if (SwingUtilities.isEventDispatchThread()) r.run();
      else SwingUtilities.invokeAndWait(r);
      return true;
    }));
    return l;
  }

  void select(String sess) throws Exception {
    // Runs on the event thread, so sessions takes its direct branch; the view index of the session
    // becomes a one-row selection.
    edt(() -> plp.table.setRowSelectionInterval(sessions().indexOf(sess), sessions().indexOf(sess)));
  }

  /** Clicks later, on the event thread, the enabled button of c with that action command. */
  static void click(Container c, String cmd) {
    // invokeLater keeps the test thread free when the button opens a modal dialog, which the test
    // then finds with shown; get throws when no button carries that command.
    SwingUtilities.invokeLater(() -> {
      AbstractButton b = all(c, AbstractButton.class).stream().filter(x -> cmd.equals(x.getActionCommand())).findFirst().get();
      assertTrue(cmd, b.isEnabled());
      b.doClick();
    });
  }

  static JDialog shown(String title) throws InterruptedException {
    // Matches the whole title exactly.
    return window(JDialog.class, d -> title.equals(d.getTitle()));
  }

  /** Answers the option pane shown with that option (yes, no, ok) and returns its lines. */
  static List<String> answer(String option) throws Exception {
    // Finds any open dialog that contains an option pane, whoever opened it.
    JDialog d = window(JDialog.class, x -> !all(x, JOptionPane.class).isEmpty());
    Object m = all(d, JOptionPane.class).get(0).getMessage();
    // The option picks the look-and-feel key, so "ok" reads "OptionPane.okButtonText"; it must be
    // written in lower case to match that key.
    press(d, UIManager.getString("OptionPane." + option + "ButtonText"));
    // A String[] message gives one entry per line of the pane, and any other message gives a
    // single entry.
    return m instanceof String[] ? Arrays.asList((String[]) m) : List.of(String.valueOf(m));
  }

  /**
   * The fields of the filter dialog are told apart by their width: the tests use 10 columns for
   * the version and 50 for the XPath.
   */
  static JTextField field(Container c, int columns) {
    return all(c, JTextField.class).stream().filter(f -> f.getColumns() == columns).findFirst().get();
  }

  /** The texts of the labels and text fields of c, a line each. */
  static String text(Container c) {
    StringBuilder sb = new StringBuilder();
    // Each text ends with a newline, so a search for "\n3\n" matches only a whole line that reads
    // 3, and never the first line.
    for (Component x : components(c))
      if (x instanceof JLabel || x instanceof JTextComponent) sb.append(x instanceof JLabel ? ((JLabel) x).getText() : ((JTextComponent) x).getText()).append('\n');
    return sb.toString();
  }

  /** The graph cells of the activities whose sequence numbers are listed. */
  static List<DefaultGraphCell> activities(JGraph g, List<Integer> seqs) {
    List<DefaultGraphCell> l = new ArrayList<DefaultGraphCell>();
    // Only root cells whose user object is an Activity are kept; the result follows the order of
    // the model, not the order of seqs.
    for (Object c : DefaultGraphModel.getRoots(g.getModel()))
      if (c instanceof DefaultGraphCell && ((DefaultGraphCell) c).getUserObject() instanceof Activity
          && seqs.contains(((Activity) ((DefaultGraphCell) c).getUserObject()).getSequenceNumber())) l.add((DefaultGraphCell) c);
    return l;
  }

  /** Whether c holds; false while it throws (the stand-in may be changing what it reads). */
  static boolean is(Callable<Boolean> c) {
    try {
      return c.call();
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Needs an exact match of the whole recorded string, argument list included.
   */
  boolean sent(String call) {
    return sent.contains(call);
  }

  @Test
  public void theListShowsTheInstancesOfTheStandInAndFollowsTheirStates() throws Exception {
    open();
    assertEquals("History of Orders", plp.getPanelTitle());
    // The default view lists the newest session first.
    assertEquals(List.of("i10", "i09", "i08", "i07", "i06", "i05", "i04", "i03", "i02", "i01"), sessions());
    // Columns 1 to 10 of the row for i03; column 3 holds the session and column 2 holds the state
    // code that later tests wait on.
    assertEquals(List.of("0", "4", "i03", "0", "2", "pending", "2", "", "", "0"), row("i03").subList(1, 11));
    assertEquals("1", row("i02").get(10));
    assertEquals("Page 1 / 1 (Total 10)", plp.info.getText());
    inst("i05").state = 2;
    until("the refreshed state", () -> row("i05").get(2).equals("2"), 10);
    // startsWith is enough here, since the refresh carries the shown sessions in view order after
    // JNDI and the rest of the list follows.
    assertTrue(sent.stream().anyMatch(s -> s.startsWith("startTransfert[refreshProcessList, 1, " + JNDI + "\fi10\1i09\1i08")));
  }

  @Test
  public void pagesMoveByTheirOffsetsAlsoAfterAFilterChange() throws Exception {
    // Set before open so the panel is built with 4 rows a page: 10 instances give ceil(10 / 4) = 3
    // pages.
    DomainSuperviser.nbMsgPerPage = 4;
    open();
    JDialog d = shown("History of Orders");
    assertEquals("Page 1 / 3 (Total 10)", plp.info.getText());
    // Page 2 holds the fifth to eighth newest sessions, i06 down to i03.
    press(d, ">");
    assertEquals(List.of("i06", "i05", "i04", "i03"), sessions());
    press(d, ">|");
    assertEquals(List.of("i02", "i01"), sessions());
    press(d, "<<");
    assertEquals(List.of("i10", "i09", "i08", "i07"), sessions());
    press(d, ">>");
    press(d, "<");
    assertEquals("Page 2 / 3 (Total 10)", plp.info.getText());
    // The filter is applied while page 2 is showing, so the new list starts at offset 4, which is
    // what the recorded listActivity call shows.
    click(plp, "filter");
    JDialog f = shown("Filter");
    edt(() -> field(f, 10).setText("2"));
    press(f, "OK");
    until("the version 2 instances from the second page on", () -> sessions().equals(List.of("i05", "i04", "i03", "i02")), 10);
    assertTrue(sent("listActivity[true, Orders, 0, 0, 2, 0, 4, 4, null, null, true, false, 0]"));
    // With 2 rows a page, the 2 terminated instances fill a single page.
    DomainSuperviser.nbMsgPerPage = 2;
    click(plp, "filter");
    JDialog t = shown("Filter");
    press(t, "Terminated");
    press(t, "OK");
    until("the two terminated instances on the one page", () -> sessions().equals(List.of("i07", "i01")) && plp.info.getText().equals("Page 1 / 1 (Total 2)"), 10);
    click(plp, "filter");
    JDialog none = shown("Filter");
    edt(() -> field(none, 10).setText("7"));
    press(none, "OK");
    // An empty result still reads as page 1 of 1.
    until("no version 7 instance, counted on the label", () -> sessions().isEmpty() && plp.info.getText().equals("Page 1 / 1 (Total 0)"), 10);
  }

  @Test
  public void theFilterSendsItsChoicesAndListsTheInstancesThatMatch() throws Exception {
    open();
    click(plp, "filter");
    JDialog f = shown("Filter");
    edt(() -> {
      // The first combo chooses the message data that the XPath below is matched against.
      all(f, JComboBox.class).get(0).setSelectedItem("order");
      field(f, 50).setText("/order[who='Ada']");
    });
    click(f, "editMessageFilter");
    JDialog empty = shown("Message data filter");
    assertTrue(all(empty, JTree.class).get(0).getRowCount() > 1);
    press(empty, "Cancel");
    press(f, "OK");
    until("Ada's orders", () -> sessions().equals(List.of("i09", "i01")), 10);
    // The count request joins the JNDI name, the message name and the XPath with '#' into a single
    // argument.
    assertTrue(sent("getActivityCount[true, Orders, 0, 0, null, 0, " + JNDI + "#order#/order[who='Ada'], null, false, 0]"));
    assertEquals("Filter Data order XPath /order[who='Ada']", plp.filterZone.getText());
    click(plp, "filter");
    JDialog g = shown("Filter");
    edt(() -> {
      all(g, JComboBox.class).get(0).setSelectedIndex(0);
      // The check boxes are picked by their index in the dialog's component order, so any change
      // to the dialog's layout moves them.
      all(g, JCheckBox.class).get(2).doClick(); // the alert
      all(g, JCheckBox.class).get(3).doClick(); // the context
    });
    press(g, "No");
    press(g, "Terminated");
    press(g, "OK");
    until("the terminated instance with alerts and without context", () -> sessions().equals(List.of("i07")), 10);
    assertTrue(sent("getActivityCount[true, Orders, 0, 0, null, 2, null, null, true, -1]"));
    assertEquals("Filter Context -1, State Terminated, Alert", plp.filterZone.getText());
  }

  @Test
  public void anInstanceOpensInTheMonitorWithItsPathPainted() throws Exception {
    // An input of "-" leaves the edit button disabled for i08.
    inst("i08").input = "-";
    open();
    select("i08");
    assertFalse(all(plp, AbstractButton.class).stream().filter(b -> "edit".equals(b.getActionCommand())).findFirst().get().isEnabled());
    select("i02");
    click(plp, "edit");
    JDialog md = shown("Detail");
    JGraph g = all(md, JGraph.class).get(0);
    Map<Object, Color> painted = new HashMap<Object, Color>();
    for (DefaultGraphCell c : activities(g, List.of(0, 1, 2, 3))) painted.put(c.getUserObject().toString(), GraphConstants.getBackground(c.getAttributes()));
    // Along the path of i02, take gets the default color, check the error color, and the
    // activities after the failure stay white.
    assertEquals(Map.of("take", DomainSuperviser.defaultActivityColor, "check", DomainSuperviser.errorActivityColor, "approve", Color.WHITE,
        "done", Color.WHITE), painted);
    assertTrue(sent("startTransfert[getStack, 1, " + JNDI + "\fOrders\f\fi02]"));
    press(md, "Close");
    inst("i05").state = 2;
    // Shows that the list still refreshes after the monitor is closed.
    until("the refresh after the monitor", () -> row("i05").get(2).equals("2"), 10);
    select("i06");
    click(plp, "edit");
    JDialog obsolete = shown("The instance cannot be edited");
    // i06 belongs to a process version that is no longer deployed, so edit shows a message instead
    // of the monitor.
    assertTrue(text(obsolete).contains("Its process version is no longer deployed."));
  }

  @Test
  public void aPendingInstanceIsSuspendedUntilADateThenResumed() throws Exception {
    open();
    select("i03");
    click(plp, "suspend");
    JDialog d = shown("Suspend until");
    press(d, "Timeout");
    press(d, "OK");
    // Column 2 becomes the code 6 and column 6 reads "suspended" once the list refreshes.
    until("the suspended row", () -> row("i03").get(2).equals("6") && row("i03").get(6).equals("suspended"), 10);
    assertEquals(inst("i03").timeout, Long.parseLong(row("i03").get(4)));
    assertEquals(6, inst("i03").state);
    // The Timeout choice sets the end about an hour ahead, so up to 5 seconds of delay is allowed.
    assertTrue(Math.abs(inst("i03").timeout - System.currentTimeMillis() - 3600000) < 5000);
    until("the resume button", () -> all(plp, AbstractButton.class).stream().anyMatch(b -> b.getText().equals("Resume")), 5);
    // The same "suspend" command now acts as Resume, and it clears the timeout in column 4.
    click(plp, "suspend");
    until("the pending row", () -> row("i03").get(2).equals("4") && row("i03").get(4).equals("0"), 10);
    assertEquals(4, inst("i03").state);
  }

  /**
   * Selects the row, opens the replay dialog and confirms with the named choice.
   */
  void replay(String sess, String choice) throws Exception {
    select(sess);
    click(plp, "replay");
    JDialog d = shown("Replay");
    press(d, choice);
    press(d, "OK");
  }

  @Test
  public void anInstanceIsReplayedWholeFromItsFailedActivityOrOnChosenActivities() throws Exception {
    open();
    replay("i02", "Replay from the failed activity");
    until("i02 terminated", () -> row("i02").get(2).equals("2"), 10);
    // The replay runs through every activity, 0 to 3.
    assertEquals(List.of(0, 1, 2, 3), inst("i02").stack);
    replay("i05", "Replay all activities");
    until("i05 terminated", () -> row("i05").get(2).equals("2"), 10);
    replay("i01", "Choose the activities");
    JDialog md = shown("Replay process");
    JGraph g = all(md, JGraph.class).get(0);
    edt(() -> g.setSelectionCells(activities(g, List.of(1, 2)).toArray()));
    press(md, "OK");
    // is is needed here because the stack may still be changing while it is read.
    until("the chosen replay", () -> is(() -> inst("i01").stack.equals(List.of(0, 1, 2))), 10);
    assertTrue(sent("startTransfert[processOperation, 1, " + JNDI + "\fi01\freplay\f1\0012\0010\0010]"));
    replay("i06", "Replay all activities");
    assertEquals(List.of("The version 1 of Orders is no longer deployed"), answer("ok"));
    // The failed replay leaves the stack of i06 as it was.
    assertEquals(List.of(0, 1, 3), inst("i06").stack);
  }

  @Test
  public void replayAllReplaysTheInstancesInErrorOfThePeriod() throws Exception {
    open();
    click(plp, "replayAll");
    press(shown("Replay"), "OK");
    until("the replayed rows", () -> List.of("i02", "i05", "i09").stream().allMatch(s -> row(s).get(2).equals("2")), 10);
    // The period state is requested before the replay of all instances is sent.
    assertTrue(sent("startTransfert[getProcessState, 1, Orders\f0\f0\f]"));
    assertTrue(sent("startTransfert[replayAll, 1, Orders\f" + JNDI + "\f0\f0\f\f1\f]"));
    // i10 is not one of the replayed rows, and its state stays at 9.
    assertEquals(9, inst("i10").state);
  }

  @Test
  public void abortActsOnTheSelectedPendingInstances() throws Exception {
    open();
    select("i03");
    click(plp, "abort");
    until("the aborted row", () -> row("i03").get(2).equals("5"), 10);
    assertEquals(5, inst("i03").state);
  }

  @Test
  public void theTimersOfAnInstanceAreShownAndChanged() throws Exception {
    open();
    select("i03");
    long due = inst("i03").timers.get("Due")[2];
    click(plp, "timer");
    JDialog d = shown("Timers");
    press(d, "Timeout");
    press(d, "OK");
    until("the new end of Remind", () -> is(() -> inst("i03").timers.get("Remind")[1] != 0), 10);
    long[] remind = inst("i03").timers.get("Remind");
    assertEquals(3600000, remind[0]);
    assertTrue(Math.abs(remind[1] - System.currentTimeMillis() - 3600000) < 5000);
    assertArrayEquals(new long[] {0, 0, due}, inst("i03").timers.get("Due"));
  }

  @Test
  public void deleteRemovesTheSelectedRowsOfTheSortedTableAndDeleteAllTheFilteredOnes() throws Exception {
    open();
    JTableHeader h = plp.table.getTableHeader();
    edt(() -> {
      Rectangle r = h.getHeaderRect(plp.table.getColumnModel().getColumnIndex("Start"));
      // Each header listener gets the click directly, 2 pixels inside the Start column's header,
      // and this sorts the view so i01 comes first.
      for (MouseListener l : h.getMouseListeners()) l.mouseClicked(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
    });
    assertEquals("i01", sessions().get(0));
    select("i02");
    // Selecting i02 shows its error text.
    assertEquals("down", plp.errorZone.getText());
    click(plp, "Delete");
    until("i02 deleted", () -> !sessions().contains("i02"), 10);
    assertTrue(sent("deleteProcess[Orders, i02, ]"));
    assertFalse(live("i02"));
    click(plp, "filter");
    JDialog f = shown("Filter");
    press(f, "Terminated");
    press(f, "OK");
    click(plp, "deleteAll");
    assertTrue(answer("ok").contains("with status terminated"));
    until("the terminated instances deleted", () -> plp.table.getRowCount() == 0, 10);
    // The delete of all filtered rows sends the filter's choices, not a session.
    assertTrue(sent("deleteProcess[Orders, 0:0:2:0, null]"));
    assertFalse(live("i01") || live("i07"));
  }

  /** Purges with the confirmation answered yes; returns its lines once the result shows. */
  List<String> purge(String cmd, String result) throws Exception {
    click(plp, cmd);
    List<String> lines = answer("yes");
    window(JDialog.class, w -> text(w).contains(result)).dispose();
    return lines;
  }

  @Test
  public void purgesAskWithThePeriodAndTheProcessThenPurgeOrArchiveOnTheStandIn() throws Exception {
    open();
    assertEquals(List.of("You are about to", "purge the instances of obsolete versions", "for process Orders", "Are you sure?"),
        purge("purgeObsolete", "1 record(s) purged."));
    assertTrue(sent("startPurgeHistory[Orders\f0\f0\f3]"));
    assertFalse(live("i06"));
    purge("purgeContext", "2 record(s) purged.");
    // The context purge replaces the input of i01 with "*".
    assertEquals("*", inst("i01").input);
    purge("purgeAndArchive", "3 record(s) archived.");
    assertTrue(sent("startPurgeHistory[Orders\f0\f0\f5]"));
    assertFalse(live("i01") || live("i07") || live("i08"));
    // One archive is counted per archived instance.
    assertEquals(3, InstanceCalls.store(server.getState()).archives.size());
    click(plp, "filter");
    JDialog f = shown("Filter");
    // Choosing From gives a period with no rows, and the confirmation then gains a "Since" line,
    // making 5 lines.
    press(f, "From");
    press(f, "OK");
    until("the empty period", () -> plp.table.getRowCount() == 0, 10);
    click(plp, "purgeObsolete");
    List<String> lines = answer("no");
    assertEquals(5, lines.size());
    assertTrue(lines.get(2), lines.get(2).startsWith("Since "));
    assertEquals("for process Orders", lines.get(3));
  }

  @Test
  public void theAlertsOfAnInstanceAreShown() throws Exception {
    open();
    select("i02");
    click(plp, "alert");
    String t = text(shown("Log of instance i02"));
    // Each text must appear as a whole line of the log dialog.
    for (String s : List.of("\nDown\n", "\nCheck is down\n", "\ntries\n", "\n3\n")) assertTrue(t, t.contains(s));
    assertTrue(sent("startTransfert[readProcessLog, 1, Orders\f\fi02]"));
  }

  @Test
  public void anArchiveIsListedOpenedReadOnlyAndDeleted() throws Exception {
    su.graph.selected = process(su, JNDI);
    fire(su, "processArchive");
    JDialog d = shown("Archives of Orders");
    JList<?> l = all(d, JList.class).get(0);
    // The entries of the archive list, read from its model in order.
    assertEquals(List.of("2023", "v1"), List.of(l.getModel().getElementAt(0), l.getModel().getElementAt(1)));
    edt(() -> l.setSelectedIndex(0));
    press(d, "View");
    JDialog v = shown("History of Orders");
    plp = all(v, ProcessListPanel.class).get(0);
    assertEquals(List.of("a2", "a1"), sessions());
    // An archived list offers only Edit and Filter; buttons without text are left out of the list.
    assertEquals(List.of("Edit", "Filter"), all(plp, AbstractButton.class).stream().map(AbstractButton::getText).filter(x -> !x.isEmpty()).toList());
    press(v, "Close");
    fire(su, "processArchive");
    JDialog e = shown("Archives of Orders");
    edt(() -> all(e, JList.class).get(0).setSelectedIndex(1));
    press(e, "Delete");
    // Index 1 is v1, and the confirmation names its file.
    assertEquals(List.of("You are about to", "delete the archive", "Orders-v1.txt", "Are you sure?"), answer("yes"));
    Map<String, ?> archives = InstanceCalls.store(server.getState()).archives;
    until("the archive deleted", () -> archives.size() == 1, 10);
    assertTrue(sent("startTransfert[deleteArchive, 2, Orders-v1.txt]"));
    // The archive that was not selected stays in the store under its path.
    assertTrue(archives.containsKey("archives/Orders-2023.txt"));
  }
}
