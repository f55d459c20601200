/*
 * Opens the administration lists of the console, from graph popups, the list view and the menu,
 * and checks paging, sorting, filtering and the list operations against the books the server state
 * keeps. The properties file sets two lines a page, so with the seeded data each page's rows can
 * be named exactly, for instance the seven calls of billing/InvoiceMDB spread over four pages.
 * Static helpers act as a user: popup right-clicks a cell and choose picks the popup item, later
 * runs what opens modal dialogs, filter and answer fill the dialogs that follow, and list waits
 * for a panel to show a given number of rows.
 */
package zenvizo.superviser;

import static org.junit.Assert.*;
import static zenvizo.superviser.UiTest.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.HistoryCalls;
import standin.JmsCalls;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.TableSorter;

/**
 * Call history, recovery, destination content, alert logs and the history overview, opened from
 * the popups and the list view, two rows a page.
 */
public class AdminListsTest extends StandInHarness {
  /**
   * A UIManager key rather than a text; answer and the OK presses look the text up.
   */
  static final String OK = "OptionPane.okButtonText";
  /**
   * The static page size is saved and restored because some tests change it.
   */
  int perPage;
  Superviser su;

  @Before
  public void start() throws Exception {
    perPage = DomainSuperviser.nbMsgPerPage;
    // zenvizo.home points at the temporary root, where the properties file with lineperpage=2 is
    // written before connecting.
    System.setProperty("zenvizo.home", tmp.getRoot().getPath());
    startServer("standin");
    Files.writeString(tmp.getRoot().toPath().resolve("superviser.properties"), "lineperpage=2\n");
    su = connected("admin", "admin");
    // the first figures come after the process list is wholly read, so the graph is settled then
    until("the first figures", () -> su.isConnected() && su.snapshot.getThreads() > 0, 20);
  }

  @After
  public void restore() {
    DomainSuperviser.nbMsgPerPage = perPage;
    System.clearProperty("zenvizo.home");
  }

  /** Runs j later on the event thread, for what opens a modal dialog. */
  static void later(Job j) {
    // An exception is rethrown unchecked on the event thread; it does not reach the test thread.
    SwingUtilities.invokeLater(() -> {
      try {
        j.run();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  void popup(Object cell, String cmd) throws Exception {
    popup(su, cell, cmd);
  }

  /** Right-clicks cell in the graph of su as a user does, then chooses the popup item cmd. */
  static void popup(Superviser su, Object cell, String cmd) throws Exception {
    edt(() -> {
      // A ProcessCell is a group, so the press goes to the centre of its process vertex;
      // MonitorGraph's mousePressed finds that vertex with getLeafViewAt and toProcessOrResource
      // maps it back to the ProcessCell before showing the popup.
      Rectangle2D r = su.graph.getCellBounds(cell instanceof ProcessCell ? ((ProcessCell) cell).getProcess() : cell);
      su.graph.dispatchEvent(new MouseEvent(su.graph, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
          (int) r.getCenterX(), (int) r.getCenterY(), 1, true, MouseEvent.BUTTON3));
    });
    choose(cmd);
  }

  /** Chooses, later, the item cmd of the popup menu on screen. */
  static void choose(String cmd) throws Exception {
    // The popup counts as on screen once the menu selection manager has a path, whose first
    // element is the popup menu.
    until("the popup", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0, 10);
    later(() -> {
      JPopupMenu p = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      // Hidden before the click, so the item's action, which may open a modal dialog, runs with no
      // menu left open.
      p.setVisible(false);
      for (JMenuItem i : all(p, JMenuItem.class)) if (cmd.equals(i.getActionCommand())) i.doClick(0);
    });
  }

  /** Dispatches a mouse event of that id and button inside r of t; a click is a double click. */
  static void mouse(JComponent t, Rectangle r, int id, int button) {
    // Button 3 also sets the BUTTON3 modifier that right-click checks read; the point is 3 pixels
    // inside r so it falls in the cell, and a click carries a count of 2.
    t.dispatchEvent(new MouseEvent(t, id, 0, button == 3 ? InputEvent.BUTTON3_DOWN_MASK : 0, r.x + 3, r.y + 3,
        id == MouseEvent.MOUSE_CLICKED ? 2 : 1, false, button));
  }

  static void select(JTable t, int row) throws Exception {
    edt(() -> t.setRowSelectionInterval(row, row));
  }

  /** Clicks the header of column col, which sorts on it (ascending first). */
  static void sort(JTable t, int col) throws Exception {
    edt(() -> mouse(t.getTableHeader(), t.getTableHeader().getHeaderRect(col), MouseEvent.MOUSE_CLICKED, 1));
  }

  /** The list panel of type t in its dialog, once it shows rows rows. */
  static <T extends AbstractList> T list(Class<T> t, int rows) throws Exception {
    // The dialog is found by the type of its main component; the rows are then waited for, since
    // they may arrive after the window shows.
    T p = t.cast(window(SuperviserDialog.class, d -> t.isInstance(d.mainComponent)).mainComponent);
    until(rows + " rows", () -> p.table.getRowCount() == rows, 20);
    return p;
  }

  /** Field f of the rows of p, in view order. */
  static List<Object> shown(AbstractList p, int f) {
    List<Object> l = new ArrayList<Object>();
    // View row i maps through the TableSorter to its model index, whose entry is a list of fields.
    for (int i = 0; i < p.table.getRowCount(); i++) l.add(((List<?>) p.getTableModel().get(((TableSorter) p.table.getModel()).modelIndex(i))).get(f));
    return l;
  }

  static void close(Window w) throws Exception {
    edt(w::dispose);
  }

  static String fields(Container c) {
    // The texts of all text components, one per line, followed by texts(c).
    return all(c, JTextComponent.class).stream().map(JTextComponent::getText).collect(Collectors.joining("\n")) + texts(c);
  }

  /** Presses, in the message box on screen, the button of that UIManager key; returns the box's text. */
  static String answer(String key) throws Exception {
    // The message of the first option pane is read before the button is pressed; a String array
    // message is joined with spaces so callers can search it as one string.
    JDialog d = window(JDialog.class, w -> !all(w, JOptionPane.class).isEmpty());
    Object m = all(d, JOptionPane.class).get(0).getMessage();
    edt(() -> button(d, UIManager.getString(key)).doClick());
    return m instanceof String[] ? String.join(" ", (String[]) m) : "" + m;
  }

  /** In the filter dialog on screen: the method text (if given), the state button (if given), then OK. */
  static void filter(String method, String state) throws Exception {
    JBPrefs f = window(JBPrefs.class, d -> d.getTitle().equals(Superviser.getResourceString("filter.title")));
    edt(() -> {
      // Only plain JTextField instances get the method text; subclasses are skipped.
      for (JTextField t : all(f, JTextField.class)) if (method != null && t.getClass() == JTextField.class) t.setText(method);
      if (state != null) button(f, state).doClick();
      button(f, UIManager.getString(OK)).doClick();
    });
  }

  List<String> methods(List<HistoryCalls.Entry> l) {
    return l.stream().map(e -> e.get("method", "")).collect(Collectors.toList());
  }

  /**
   * Read anew on each call, so assertions see the current executions and recoveries.
   */
  HistoryCalls.Book book() throws Exception {
    return HistoryCalls.book(server.getState());
  }

  @Test
  public void theHistoryOfAnUnnamedProcessOpensFromItsPopupFiltersAndShowsAnExecution() throws Exception {
    popup(process(su, "billing/InvoiceMDB"), "history");
    HistoryListPanel h = list(HistoryListPanel.class, 2);
    assertEquals(List.of("onMessage", "resend"), shown(h, 3));
    // Seven calls at two a page make four pages.
    assertEquals("Page 1 / 4", h.info.getText());
    select(h.table, 0);
    later(() -> button(h, "Edit").doClick());
    HistoryListPanel.HistoryEntryDlog d = window(HistoryListPanel.HistoryEntryDlog.class, w -> true);
    assertTrue(fields(d), fields(d).contains("InvoiceMDB\nonMessage") && fields(d).contains("m7") && fields(d).contains("stored"));
    JTable rsc = all(d, JTable.class).get(0);
    assertEquals(List.of("bean", "store", true), List.of(rsc.getValueAt(0, 0), rsc.getValueAt(0, 1), rsc.getValueAt(0, 3)));
    assertEquals(List.of("JDBC Hsql", "jdbc:hsqldb:mem:t", false), List.of(rsc.getValueAt(1, 0), rsc.getValueAt(1, 1), rsc.getValueAt(1, 3)));
    assertEquals(List.of("JDBC MySQL", "jdbc:mysql://db/ledger"), List.of(rsc.getValueAt(2, 0), rsc.getValueAt(2, 1)));
    select(rsc, 1);
    // A click on the second resource row opens its event detail, which shows error=locked.
    later(() -> mouse(rsc, rsc.getCellRect(1, 0, true), MouseEvent.MOUSE_CLICKED, 1));
    JBPrefs event = window(JBPrefs.class, w -> w.getTitle().equals(Superviser.getResourceString("history.eventDetail")));
    assertTrue(fields(event).contains("error=locked"));
    press(event, Superviser.getResourceString("dismiss"));
    // viewData opens a DataDialog, which is closed at once.
    later(() -> button(d, Superviser.getResourceString("viewData")).doClick());
    close(window(DataDialog.class, w -> true));
    press(d, Superviser.getResourceString("dismiss"));

    later(() -> button(h, "Filter").doClick());
    // Method resend with the Faulty state leaves one row, whose column 6 reads 1, on a single
    // page.
    filter("resend", "Faulty");
    until("the filtered rows", () -> h.table.getRowCount() == 1, 10);
    assertEquals(List.of("resend", "1"), List.of(shown(h, 3).get(0), shown(h, 6).get(0)));
    assertEquals("Page 1 / 1", h.info.getText());
  }

  @Test
  public void thePagingButtonsMoveByWholePagesAndAFilterKeepsThePageOffset() throws Exception {
    popup(process(su, "billing/InvoiceMDB"), "history");
    HistoryListPanel h = list(HistoryListPanel.class, 2);
    Container d = SwingUtilities.getWindowAncestor(h);
    // Each step holds the button, the page text after it, and the Message of each shown row, found
    // by matching column 0 to an execution's t0: newest first, pages 1 to 3 hold two rows and page
    // 4 only m1.
    String[][] steps = {{">", "Page 2 / 4", "m5 m4"}, {">>", "Page 4 / 4", "m1"}, {"<", "Page 3 / 4", "m3 m2"}, {"<<", "Page 1 / 4", "m7 m6"},
        {">|", "Page 4 / 4", "m1"}, {"|<", "Page 1 / 4", "m7 m6"}, {">", "Page 2 / 4", "m5 m4"}, {">", "Page 3 / 4", "m3 m2"}};
    for (String[] s : steps) {
      press(d, s[0]);
      String m = "";
      for (Object t0 : shown(h, 0)) for (HistoryCalls.Entry e : book().execs) if (t0.equals(e.t0 + "")) m += " " + e.get("Message", "");
      assertEquals(s[0], s[1] + " " + s[2], h.info.getText() + m);
    }
    later(() -> button(h, "Filter").doClick());
    // Filtering on "on" from page 3 keeps the page: the matching calls fill three pages, and the
    // last holds one row, execs.get(6).
    filter("on", null);
    until("the third page of the calls of on...", () -> h.table.getRowCount() == 1, 10);
    assertEquals("Page 3 / 3", h.info.getText());
    assertEquals(book().execs.get(6).t0 + "", shown(h, 0).get(0));
    later(() -> button(h, "Filter").doClick());
    // resend matches two calls, which fit one page, so the list shows page 1 of 1.
    filter("resend", null);
    until("the two resend calls on the one page", () -> h.table.getRowCount() == 2 && h.info.getText().equals("Page 1 / 1"), 10);
  }

  @Test
  public void recoverActsOnTheSelectedRowOfTheSortedListAndRecoverAllOnTheListedOnes() throws Exception {
    popup(process(su, "billing/InvoiceMDB"), "recover");
    RecoverListPanel r = list(RecoverListPanel.class, 2);
    // Recovery holds three entries: two on page 1 and one onMessage on page 2.
    press(SwingUtilities.getWindowAncestor(r), ">");
    until("the last entry", () -> r.table.getRowCount() == 1 && "onMessage".equals(shown(r, 3).get(0)), 10);
    press(SwingUtilities.getWindowAncestor(r), "<");
    until("the first page again", () -> r.table.getRowCount() == 2 && shown(r, 3).contains("resend"), 10);
    // Ascending on column 1 puts resend first, so view row 0 differs from model row 0 and Recover
    // must act on resend as shown.
    sort(r.table, 1);
    assertEquals(List.of("resend", "onMessage"), shown(r, 3));
    select(r.table, 0);
    press(r, "Recover");
    until("the RECOVER: push", () -> r.table.getRowCount() == 1, 10);
    assertEquals(List.of("onMessage", "onMessage"), methods(book().recoveries));
    assertEquals("resend", book().execs.get(0).get("method", ""));
    // Recover all takes the listed rows only, so the one recovery that was not listed remains.
    press(r, "Recover all");
    until("the RECOVER: push", () -> r.table.getRowCount() == 0, 10);
    assertEquals(1, book().recoveries.size());
    assertEquals(9, book().execs.size());
  }

  @Test
  public void recoverAllRecoversEveryListedEntryAsTheirPushesRemoveTheRows() throws Exception {
    // At three a page every entry is listed, so Recover all leaves no recovery.
    DomainSuperviser.nbMsgPerPage = 3;
    popup(process(su, "billing/InvoiceMDB"), "recover");
    RecoverListPanel r = list(RecoverListPanel.class, 3);
    press(r, "Recover all");
    until("the three RECOVER: pushes", () -> r.table.getRowCount() == 0, 10);
    assertEquals(List.of(), book().recoveries);
  }

  @Test
  public void recoveryEntriesAreFilteredOpenedDeletedAndAllDeleted() throws Exception {
    popup(process(su, "billing/InvoiceMDB"), "recover");
    RecoverListPanel r = list(RecoverListPanel.class, 2);
    press(SwingUtilities.getWindowAncestor(r), ">");
    until("the second page", () -> r.table.getRowCount() == 1, 10);
    later(() -> button(r, "Filter").doClick());
    // On page 2, filtering on "on" shows both onMessage entries.
    filter("on", null);
    until("the onMessage entries", () -> shown(r, 3).equals(List.of("onMessage", "onMessage")), 10);
    long newest = book().recoveries.get(0).t0;
    // After sorting on column 1 and deleting view row 0, the row left is the entry whose t0 is
    // recoveries.get(0).
    sort(r.table, 1);
    select(r.table, 0);
    press(r, "Delete");
    assertEquals(List.of(newest + ""), shown(r, 0));
    assertEquals(List.of("onMessage", "resend"), methods(book().recoveries));
    select(r.table, 0);
    later(() -> button(r, "Edit").doClick());
    close(window(DataDialog.class, w -> true));
    // Delete all confirms in a box naming the process; the list is read again empty, and only
    // resend, outside the filter, remains.
    later(() -> button(r, "Delete all").doClick());
    assertTrue(answer(OK).contains("billing/InvoiceMDB"));
    until("the list read again", () -> r.table.getRowCount() == 0 && r.info.getText().equals("Page 1 / 1"), 10);
    assertEquals(List.of("resend"), methods(book().recoveries));
  }

  @Test
  public void destinationContentPagesOpensAMessageDeletesOneAndAll() throws Exception {
    DestinationCell out = process(su, "shop/OrderProc").getDestination()[0];
    popup(out, "content");
    JmsListPanel j = list(JmsListPanel.class, 2);
    // Four messages at two a page give two pages; a queue shows four columns, while the topic
    // below shows nine.
    assertEquals("Page 1 / 2 (Total 4)", j.info.getText());
    assertEquals(List.of("a.txt", "b.xml"), shown(j, 0));
    press(SwingUtilities.getWindowAncestor(j), ">");
    assertEquals(List.of("c", "d.gz"), shown(j, 0));
    assertEquals(4, j.table.getColumnCount());
    until("the depth", () -> out.getActivity() == 4, 10);
    select(j.table, 0);
    later(() -> button(j, "Edit").doClick());
    DataDialog mail = window(DataDialog.class, w -> true);
    assertFalse(all(mail, AttachmentListPanel.class).isEmpty());
    close(mail);
    select(j.table, 0);
    // Deleting view row 0 of page 2 removes c, and the destination depth drops to 3.
    press(j, "Delete");
    assertEquals(List.of("d.gz"), shown(j, 0));
    until("the new depth", () -> out.getActivity() == 3, 10);
    later(() -> button(j, "Delete all").doClick());
    assertTrue(answer(OK).contains("queue/Outbox"));
    until("no message", () -> j.table.getRowCount() == 0 && out.getActivity() == 0, 10);
    assertEquals(0, JmsCalls.dest(server.getState(), "queue/Outbox").messages.size());
    press(SwingUtilities.getWindowAncestor(j), Superviser.getResourceString("dismiss"));

    // viewDestination opens the topic straight away, without a graph popup.
    edt(() -> su.viewDestination("topic/News"));
    JmsListPanel t = list(JmsListPanel.class, 1);
    assertEquals(9, t.table.getColumnCount());
    assertEquals(List.of("n.txt", "active", true), List.of(t.table.getValueAt(0, 1), t.table.getValueAt(0, 4), t.table.getValueAt(0, 5)));
  }

  @Test
  public void theAlertLogPagesFiltersByStateAndShowsTheEventsOfAnEntry() throws Exception {
    popup(process(su, "shop/OrderProc").getLog(), "content");
    ProcessLogListPanel p = list(ProcessLogListPanel.class, 2);
    // Column 5 holds the instance, newest first, and column 3 a state value.
    assertEquals(List.of("o3", "o2"), shown(p, 5));
    assertEquals(List.of("4", "1"), shown(p, 3));
    press(SwingUtilities.getWindowAncestor(p), ">");
    assertEquals(List.of("o1"), shown(p, 5));
    // Page size 1 is set before filtering, so the Faulty filter shows o2 alone.
    DomainSuperviser.nbMsgPerPage = 1;
    later(() -> button(p, "Filter").doClick());
    filter(null, "Faulty");
    until("the faulty instance", () -> shown(p, 5).equals(List.of("o2")), 10);
    assertTrue(p.filterZone.getText().contains("Faulty"));
    select(p.table, 0);
    later(() -> button(p, "Edit").doClick());
    ProcessLogListPanel.ProcessLogEntryDlog d = window(ProcessLogListPanel.ProcessLogEntryDlog.class, w -> true);
    // The entry dialog shows the fault and message names, and the cause with its field under a
    // Cause label.
    assertTrue(fields(d), fields(d).contains("StockTooLow\n") && fields(d).contains("OrderRejected") && texts(d).contains("item 42 out of stock\nCause\nitem\n"));
    press(d, Superviser.getResourceString("dismiss"));
  }

  @Test
  public void theListViewOpensTheHistoryTheDestinationAndTheAlertLog() throws Exception {
    fire(su, "list");
    JTable t = su.listProcess.table;
    until("the list", () -> t.getRowCount() == 3, 10);
    for (String name : List.of("billing/InvoiceMDB", "shop/OrderProc")) {
      int row = -1;
      // The list is sorted, so the row of each process is found by selecting rows in turn until
      // the list's selected process matches.
      for (int i = 0; row < 0; i++) {
        select(t, i);
        if (su.listProcess.getSelectedProcess() == process(su, name)) row = i;
      }
      int r = row;
      // A click on column 3 of billing opens its history; right presses on columns 5 and 1 of shop
      // bring popups whose commands name the queue and the log.
      if (name.startsWith("billing")) later(() -> mouse(t, t.getCellRect(r, 3, true), MouseEvent.MOUSE_CLICKED, 1));
      else {
        edt(() -> mouse(t, t.getCellRect(r, 5, true), MouseEvent.MOUSE_PRESSED, 3));
        choose("jms:queue/Outbox");
        list(JmsListPanel.class, 2);
        edt(() -> mouse(t, t.getCellRect(r, 1, true), MouseEvent.MOUSE_PRESSED, 3));
        choose("log:");
      }
    }
    list(HistoryListPanel.class, 2);
    list(ProcessLogListPanel.class, 2);
  }

  @Test
  public void theHistoryOverviewShowsThePeriodsCallsAndErrorsAndPurgesThem() throws Exception {
    fire(su, "historyList");
    JBPrefs period = window(JBPrefs.class, w -> w.getTitle().equals(Superviser.getResourceString("chooseHistoryDate")));
    press(period, UIManager.getString(OK));
    JBPrefs d = window(JBPrefs.class, w -> w.getTitle().equals(Superviser.getResourceString("processHistory")));
    HistoryListPanel h = all(d, HistoryListPanel.class).get(0);
    // Six calls with two errors are counted and shown as 2 / 6.
    assertEquals(List.of(6, 2), List.of(h.nbMsg, h.nbError));
    assertTrue(texts(d).contains("2 / 6\n"));
    // Purging errors asks YES, then reports two records purged, leaving five executions.
    later(() -> button(d, Superviser.getResourceString("purgeError")).doClick());
    assertTrue(answer("OptionPane.yesButtonText").contains(Superviser.getResourceString("toPurgeError")));
    assertEquals("2 record(s) purged.", answer(OK));
    assertEquals(List.of("m1", "m2", "m3", "m5", "m7"), book().execs.stream().map(e -> e.get("Message", "")).sorted().collect(Collectors.toList()));
    // Purging all removes four more; the one execution left has Error old.
    later(() -> button(d, Superviser.getResourceString("purgeAll")).doClick());
    answer("OptionPane.yesButtonText");
    assertEquals("4 record(s) purged.", answer(OK));
    assertEquals("old", book().execs.get(0).get("Error", ""));
  }
}
