package zenvizo.superviser;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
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
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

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

/** The instances of a named process (J40, J49-J58), their pages (J43) and the archives (J41), on the stand-in. */
public class InstanceListTest extends StandInHarness {
  static final String JNDI = "shop/OrderProc";
  final List<String> sent = new CopyOnWriteArrayList<String>();
  Map<String, Calls.Call> calls, kept;
  int[] statics = {DomainSuperviser.nbMsgPerPage, DomainSuperviser.refreshTimeout};
  Superviser su;
  ProcessListPanel plp;

  /** Starts the stand-in and the console, 20 rows a page and a refresh each second; the stand-in records every call. */
  @Before
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    startServer("instances");
    Files.writeString(tmp.getRoot().toPath().resolve("superviser.properties"), "lineperpage=20\nrefreshTimeout=1000\n");
    Method m = AdminCalls.class.getDeclaredMethod("registry");
    m.setAccessible(true);
    m.invoke(null);
    Field f = AdminCalls.class.getDeclaredField("calls");
    f.setAccessible(true);
    calls = (Map<String, Calls.Call>) f.get(null);
    kept = new HashMap<String, Calls.Call>(calls);
    calls.replaceAll((k, c) -> (a, x) -> {
      sent.add(k + Arrays.toString(x));
      return c.call(a, x);
    });
    su = connected("admin", "admin");
  }

  /** Also stops the refresh of the lists, which disposing their dialogs leaves running. */
  @Override
  public void stopAll() throws Exception {
    for (Window w : Window.getWindows()) if (w instanceof SuperviserDialog) ((SuperviserDialog) w).mainComponent.stopRefresh();
    super.stopAll();
    calls.putAll(kept);
    DomainSuperviser.nbMsgPerPage = statics[0];
    DomainSuperviser.refreshTimeout = statics[1];
  }

  /** Opens the instance list of Orders from the process popup and waits for its rows. */
  ProcessListPanel open() throws Exception {
    su.graph.selected = process(su, JNDI);
    fire(su, "processHistory");
    until("the instances", () -> (plp = su.processes.get(JNDI)) != null && plp.table.getRowCount() > 0, 20);
    return plp;
  }

  InstanceCalls.Instance inst(String sess) throws Exception {
    return InstanceCalls.instance(server.getState(), "Orders", null, sess);
  }

  @SuppressWarnings("unchecked")
  List<String> row(int viewRow) {
    return (List<String>) plp.processEntryTableModel.get(((TableSorter) plp.table.getModel()).modelIndex(viewRow));
  }

  List<String> row(String sess) {
    for (int r = 0; r < plp.table.getRowCount(); r++) if (row(r).get(3).equals(sess)) return row(r);
    return null;
  }

  /** The session ids of the rows, as the table shows them. */
  List<String> sessions() {
    List<String> l = new ArrayList<String>();
    for (int r = 0; r < plp.table.getRowCount(); r++) l.add(row(r).get(3));
    return l;
  }

  void select(String sess) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      int r = sessions().indexOf(sess);
      plp.table.setRowSelectionInterval(r, r);
    });
  }

  /** Clicks, later on the event thread, the button of the panel (or of the window w) with that action command. */
  static void click(Component w, String cmd) {
    SwingUtilities.invokeLater(() -> {
      for (Component c : components((java.awt.Container) w))
        if (c instanceof AbstractButton && cmd.equals(((AbstractButton) c).getActionCommand())) {
          assertTrue(cmd, c.isEnabled());
          ((AbstractButton) c).doClick();
          return;
        }
      fail("no button " + cmd);
    });
  }

  static JDialog shown(String title) throws InterruptedException {
    return window(JDialog.class, d -> title.equals(d.getTitle()));
  }

  /** Presses the button of w with that text and waits. */
  static void press(Window w, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Component c : components(w))
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
          ((AbstractButton) c).doClick();
          return;
        }
      fail("no button " + text);
    });
  }

  /** Answers the option pane shown with that option (yes, no, ok) and returns its lines. */
  static List<String> answer(String option) throws Exception {
    JDialog d = window(JDialog.class, x -> components(x).stream().anyMatch(c -> c instanceof JOptionPane));
    Object m = ((JOptionPane) components(d).stream().filter(c -> c instanceof JOptionPane).findFirst().get()).getMessage();
    press(d, UIManager.getString("OptionPane." + option + "ButtonText"));
    return m instanceof String[] ? Arrays.asList((String[]) m) : List.of(String.valueOf(m));
  }

  static <T> T find(Window w, Class<T> type, int i) {
    return type.cast(components(w).stream().filter(type::isInstance).toArray()[i]);
  }

  /** The text field of w that is cols columns wide. */
  static JTextField field(Window w, int cols) {
    return (JTextField) components(w).stream().filter(c -> c instanceof JTextField && ((JTextField) c).getColumns() == cols).findFirst().get();
  }

  boolean live(String sess) throws Exception {
    return InstanceCalls.store(server.getState()).live.get("Orders").stream().anyMatch(i -> i.sess.equals(sess));
  }

  boolean sent(String call) {
    return sent.stream().anyMatch(s -> s.equals(call));
  }

  @Test
  public void theListShowsTheInstancesOfTheStandInAndFollowsTheirStates() throws Exception {
    open();
    assertTrue(shown("History of Orders").isShowing());
    assertEquals(List.of("i10", "i09", "i08", "i07", "i06", "i05", "i04", "i03", "i02", "i01"), sessions());
    assertEquals(List.of("0", "4", "i03", "0", "2", "pending", "2", "", "", "0"), row("i03").subList(1, 11));
    assertEquals("1", row("i02").get(10));
    assertEquals("Page 1 / 1 (Total 10)", plp.info.getText());
    inst("i05").state = 2;
    until("the refreshed state", () -> row("i05").get(2).equals("2"), 10);
    assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.startsWith("startTransfert[refreshProcessList, 1, " + JNDI + "\fi10\1i09\1i08")));
  }

  @Test
  public void pagesMoveByTheirOffsetsAlsoAfterAFilterChange() throws Exception {
    DomainSuperviser.nbMsgPerPage = 4;
    open();
    JDialog d = shown("History of Orders");
    assertEquals("Page 1 / 3 (Total 10)", plp.info.getText());
    press(d, ">");
    assertEquals(List.of("i06", "i05", "i04", "i03"), sessions());
    press(d, ">|");
    assertEquals(List.of("i02", "i01"), sessions());
    press(d, "<<");
    assertEquals(List.of("i10", "i09", "i08", "i07"), sessions());
    press(d, ">>");
    press(d, "<");
    assertEquals("Page 2 / 3 (Total 10)", plp.info.getText());
    click(plp, "filter");
    JDialog f = shown("Filter");
    SwingUtilities.invokeAndWait(() -> field(f, 10).setText("2"));
    press(f, "OK");
    until("the version 2 instances from the second page on", () -> sessions().equals(List.of("i05", "i04", "i03", "i02")), 10);
    assertTrue(sent.contains("listActivity[true, Orders, 0, 0, 2, 0, 4, 4, null, null, true, false, 0]"));
  }

  @Test
  public void theFilterSendsItsChoicesAndListsTheInstancesThatMatch() throws Exception {
    open();
    click(plp, "filter");
    JDialog f = shown("Filter");
    SwingUtilities.invokeAndWait(() -> {
      find(f, JComboBox.class, 0).setSelectedItem("order");
      field(f, 50).setText("/order[who='Ada']");
    });
    click(f, "editMessageFilter");
    JDialog empty = shown("Message data filter");
    assertTrue(components(empty).stream().anyMatch(c -> c instanceof javax.swing.JTree && ((javax.swing.JTree) c).getRowCount() > 1));
    press(empty, "Cancel");
    press(f, "OK");
    until("Ada's orders", () -> sessions().equals(List.of("i09", "i01")), 10);
    assertTrue(sent(
        "getActivityCount[true, Orders, 0, 0, null, 0, " + JNDI + "#order#/order[who='Ada'], null, false, 0]"));
    assertEquals("Filter Data order XPath /order[who='Ada']", plp.filterZone.getText());
    click(plp, "filter");
    JDialog g = shown("Filter");
    SwingUtilities.invokeAndWait(() -> {
      find(g, JComboBox.class, 0).setSelectedIndex(0);
      find(g, JCheckBox.class, 3).doClick(); // the context
    });
    press(g, "No");
    press(g, "Terminated");
    press(g, "OK");
    until("the terminated instance without context", () -> sessions().equals(List.of("i07")), 10);
    assertTrue(sent("getActivityCount[true, Orders, 0, 0, null, 2, null, null, false, -1]"));
    assertEquals("Filter Context -1, State Terminated", plp.filterZone.getText());
  }

  static AbstractButton button(Window w, String text) {
    return (AbstractButton) components(w).stream().filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).findFirst().orElse(null);
  }

  @Test
  public void anInstanceOpensInTheMonitorWithItsPathPainted() throws Exception {
    open();
    select("i02");
    click(plp, "edit");
    JDialog md = shown("Detail");
    JGraph g = find(md, JGraph.class, 0);
    Map<Integer, Color> painted = new HashMap<Integer, Color>();
    for (Object c : DefaultGraphModel.getRoots(g.getModel()))
      if (c instanceof DefaultGraphCell && ((DefaultGraphCell) c).getUserObject() instanceof Activity)
        painted.put(((Activity) ((DefaultGraphCell) c).getUserObject()).getSequenceNumber(), GraphConstants.getBackground(((DefaultGraphCell) c).getAttributes()));
    assertEquals(Map.of(0, DomainSuperviser.defaultActivityColor, 1, DomainSuperviser.errorActivityColor, 2, Color.WHITE, 3, Color.WHITE), painted);
    assertTrue(sent("startTransfert[getStack, 1, " + JNDI + "\fOrders\f\fi02]"));
    press(md, "Close");
    select("i06");
    click(plp, "edit");
    JDialog obsolete = shown("The instance cannot be edited");
    assertTrue(texts(obsolete).contains("Its process version is no longer deployed."));
    obsolete.dispose();
  }

  static String texts(Window w) {
    StringBuilder sb = new StringBuilder();
    for (Component c : components(w)) if (c instanceof JLabel) sb.append(((JLabel) c).getText()).append('\n');
    else if (c instanceof JTextArea || c instanceof JTextField) sb.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
    return sb.toString();
  }

  @Test
  public void aPendingInstanceIsSuspendedUntilADateThenResumed() throws Exception {
    open();
    select("i03");
    click(plp, "suspend");
    JDialog d = shown("Suspend until");
    press(d, "Timeout");
    press(d, "OK");
    until("the suspended row", () -> row("i03").get(2).equals("6") && row("i03").get(6).equals("suspended"), 10);
    assertEquals(inst("i03").timeout, Long.parseLong(row("i03").get(4)));
    assertEquals(6, inst("i03").state);
    assertTrue(Math.abs(inst("i03").timeout - System.currentTimeMillis() - 3600000) < 5000);
    JDialog list = shown("History of Orders");
    until("the resume button", () -> button(list, "Resume") != null, 5);
    click(plp, "suspend");
    until("the pending row", () -> row("i03").get(2).equals("4") && row("i03").get(4).equals("0"), 10);
    assertEquals(4, inst("i03").state);
  }

  /** Replays sess with the choice of that label and returns the dialog it opens next, if any. */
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
    assertEquals(List.of(0, 1, 2, 3), inst("i02").stack);
    replay("i05", "Replay all activities");
    until("i05 terminated", () -> row("i05").get(2).equals("2"), 10);
    replay("i01", "Choose the activities");
    JDialog md = shown("Replay process");
    JGraph g = find(md, JGraph.class, 0);
    SwingUtilities.invokeAndWait(() -> {
      List<Object> chosen = new ArrayList<Object>();
      for (Object c : DefaultGraphModel.getRoots(g.getModel()))
        if (c instanceof DefaultGraphCell && ((DefaultGraphCell) c).getUserObject() instanceof Activity
            && List.of(1, 2).contains(((Activity) ((DefaultGraphCell) c).getUserObject()).getSequenceNumber())) chosen.add(c);
      g.setSelectionCells(chosen.toArray());
    });
    press(md, "OK");
    until("the chosen replay", () -> sent("startTransfert[processOperation, 1, " + JNDI + "\fi01\freplay\f1\0012\0010\0010]"), 10);
    assertEquals(List.of(0, 1, 2), inst("i01").stack);
    replay("i06", "Replay all activities");
    assertEquals(List.of("The version 1 of Orders is no longer deployed"), answer("ok"));
    assertEquals(2, inst("i06").state);
    assertEquals(List.of(0, 1, 3), inst("i06").stack);
  }

  @Test
  public void replayAllReplaysTheInstancesInErrorOfThePeriod() throws Exception {
    open();
    click(plp, "replayAll");
    press(shown("Replay"), "OK");
    until("the replayed rows", () -> List.of("i02", "i05", "i09").stream().allMatch(s -> row(s).get(2).equals("2")), 10);
    assertTrue(sent("startTransfert[getProcessState, 1, Orders\f0\f0\f]"));
    assertTrue(sent("startTransfert[replayAll, 1, Orders\f" + JNDI + "\f0\f0\f\f1\f]"));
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
    until("the new end of Remind", () -> {
      try {
        return inst("i03").timers.get("Remind")[1] != 0;
      }
      catch (Exception e) {
        return false;
      }
    }, 10);
    long[] remind = inst("i03").timers.get("Remind");
    assertEquals(3600000, remind[0]);
    assertTrue(Math.abs(remind[1] - System.currentTimeMillis() - 3600000) < 5000);
    assertArrayEquals(new long[] {0, 0, due}, inst("i03").timers.get("Due"));
  }

  @Test
  public void deleteRemovesTheSelectedRowsOfTheSortedTableAndDeleteAllTheFilteredOnes() throws Exception {
    open();
    JTableHeader h = plp.table.getTableHeader();
    SwingUtilities.invokeAndWait(() -> {
      Rectangle r = h.getHeaderRect(plp.table.getColumnModel().getColumnIndex("Start"));
      for (MouseListener l : h.getMouseListeners()) l.mouseClicked(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
    });
    assertEquals("i01", sessions().get(0));
    select("i02");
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
    assertTrue(sent("deleteProcess[Orders, 0:0:2:0, null]"));
    assertEquals(List.of(), sessions());
  }

  /** Purges with the confirmation answered yes; returns its lines and waits for the result. */
  List<String> purge(String cmd, String result) throws Exception {
    click(plp, cmd);
    List<String> lines = answer("yes");
    JDialog d = window(JDialog.class, w -> texts(w).contains(result));
    d.dispose();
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
    assertEquals("*", inst("i01").input);
    assertEquals("*", inst("i08").input);
    purge("purgeAndArchive", "3 record(s) archived.");
    assertTrue(sent("startPurgeHistory[Orders\f0\f0\f5]"));
    assertFalse(live("i01") || live("i07") || live("i08"));
    assertEquals(3, InstanceCalls.store(server.getState()).archives.size());
    click(plp, "filter");
    JDialog f = shown("Filter");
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
    JDialog d = shown("Log of instance i02");
    for (String t : List.of("\nDown\n", "\nCheck is down\n", "\ntries\n", "\n3\n")) assertTrue(texts(d), texts(d).contains(t));
    assertTrue(sent("startTransfert[readProcessLog, 1, Orders\f\fi02]"));
  }

  @Test
  public void anArchiveIsListedOpenedReadOnlyAndDeleted() throws Exception {
    su.graph.selected = process(su, JNDI);
    fire(su, "processArchive");
    JDialog d = shown("Archives of Orders");
    JList<?> l = find(d, JList.class, 0);
    assertEquals(List.of("2023", "v1"), List.of(l.getModel().getElementAt(0), l.getModel().getElementAt(1)));
    SwingUtilities.invokeAndWait(() -> l.setSelectedIndex(0));
    press(d, "View");
    JDialog v = shown("History of Orders");
    plp = (ProcessListPanel) components(v).stream().filter(c -> c instanceof ProcessListPanel).findFirst().get();
    assertEquals(List.of("a2", "a1"), sessions());
    assertNull(button(v, "Suspend"));
    assertNotNull(button(v, "Filter"));
    press(v, "Close");
    fire(su, "processArchive");
    JDialog e = shown("Archives of Orders");
    SwingUtilities.invokeAndWait(() -> find(e, JList.class, 0).setSelectedIndex(1));
    press(e, "Delete");
    assertEquals(List.of("You are about to", "delete the archive", "Orders-v1.txt", "Are you sure?"), answer("yes"));
    until("the archive deleted", () -> sent("startTransfert[deleteArchive, 2, Orders-v1.txt]"), 10);
    assertEquals(List.of("archives/Orders-2023.txt"), new ArrayList<String>(InstanceCalls.store(server.getState()).archives.keySet()));
  }
}
