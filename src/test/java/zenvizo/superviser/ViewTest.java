/*
 * Tests viewing and filtering processes in a connected console. Before each test the "views" data
 * folder is served in-process, the console connects to it through -systray, and the test waits
 * until the process list holds four rows. Mouse and key events are dispatched straight to the
 * graph and the table on the event thread. Actions are queued with fire, and an empty edt call
 * then waits until they have run. Checks read the bounds in the graph's layout cache, the list
 * table, the filters kept on the server model and the user-filter submenu. nbProcPerLine is put
 * back after each test.
 */
package zenvizo.superviser;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jgraph.graph.CellView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvizo.server.deploy.ConfigProperty;
import zenvizo.ui.JBPrefs;

/**
 * Viewing and filtering the processes of a connected console, with the mouse in the
 * graph and the list. The sample server has shop/Orders in error, partners/Partners in warning,
 * billing/InvoiceMDB with an info and Stock/StockMDB clean; EIS CRM (shop), crm (partners) and
 * jdbc:invoices (billing).
 */
public class ViewTest extends StandInHarness {
  /**
   * Canonical names under which the client maps the four processes of the sample data.
   */
  static final String SHOP = "shop/OrderProc", PARTNERS = "partners/PartnerProc", BILLING = "billing/InvoiceMDB", STOCK = "Stock/StockMDB";
  Superviser su;
  /**
   * JUnit makes a new instance for each test, so this holds the value from before the test.
   */
  int perLine = DomainSuperviser.nbProcPerLine;

  @Before
  public void start() throws Exception {
    startServer("views");
    su = connected("admin", "admin");
    // The list table fills apart from the graph, so the test waits for its four rows as well.
    until("the list", () -> su.listProcess.table.getRowCount() == 4, 10);
  }

  @After
  public void perLine() {
    DomainSuperviser.nbProcPerLine = perLine;
  }

  /** Runs j on the event thread and waits. */
  static void edt(Runnable j) throws Exception {
    // Unlike UiTest.edt, a failure on the event thread comes back wrapped in
    // InvocationTargetException.
    SwingUtilities.invokeAndWait(j);
  }

  /** Fires the action and waits until it is done. */
  void act(String action) throws Exception {
    fire(su, action);
    // The event queue runs in order, so this empty call returns only after the action queued by
    // fire has run.
    edt(() -> { });
  }

  /** The processes the graph shows, by canonical name. */
  Set<String> shown() throws Exception {
    // A TreeSet sorts the names, so it compares equal to the sets made by set(...).
    Set<String> s = new TreeSet<String>();
    edt(() -> {
      for (ProcessCell pc : processes(su)) s.add(pc.getCanonicalName());
    });
    return s;
  }

  static Set<String> set(String... names) {
    return new TreeSet<String>(List.of(names));
  }

  Rectangle2D bounds(Object cell) {
    // The bounds of the cell's view in the graph's layout cache; false asks for an existing view
    // without creating one.
    return su.graph.getGraphLayoutCache().getMapping(cell, false).getBounds();
  }

  /** Presses (and releases) the mouse button at the center of the cell's view, or at p when cell is null. */
  void click(Object cell, Point p, int button) throws Exception {
    edt(() -> {
      // Coordinates are cast to int, so the center is truncated.
      Point at = p != null ? p : new Point((int) bounds(cell).getCenterX(), (int) bounds(cell).getCenterY());
      // Button 3 gets the button-3 mask and any other button the button-1 mask. The release
      // carries no mask.
      int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
        su.graph.dispatchEvent(new MouseEvent(su.graph, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? mask : 0, at.x, at.y, 1, false, button));
    });
  }

  /** Drags the cell by (dx, dy) with the left button. */
  void drag(Object cell, int dx, int dy) throws Exception {
    edt(() -> {
      int x = (int) bounds(cell).getCenterX(), y = (int) bounds(cell).getCenterY(), m = InputEvent.BUTTON1_DOWN_MASK;
      su.graph.dispatchEvent(new MouseEvent(su.graph, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), m, x, y, 1, false, 1));
      for (int i = 1; i <= 10; i++)
        su.graph.dispatchEvent(new MouseEvent(su.graph, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), m, x + dx * i / 10, y + dy * i / 10, 1, false, 1));
      su.graph.dispatchEvent(new MouseEvent(su.graph, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x + dx, y + dy, 1, false, 1));
    });
  }

  /** The showing popup menu, or null. */
  static JPopupMenu popup() {
    // Scans the components of every window and returns the first showing popup.
    for (Window w : Window.getWindows())
      for (Component c : components(w))
        if (c instanceof JPopupMenu && c.isShowing()) return (JPopupMenu) c;
    return null;
  }

  /** Waits for the modal dialog of that title that the action opened. */
  static JBPrefs prefs(String titleKey) throws InterruptedException {
    // Matches the dialog whose title is the resource text of that key.
    return window(JBPrefs.class, d -> d.getTitle().equals(Superviser.getResourceString(titleKey)));
  }

  static <T extends Component> T find(Container c, Class<T> type) {
    // Returns the first match in depth-first order, or fails the test.
    for (Component x : components(c)) if (type.isInstance(x)) return type.cast(x);
    throw new AssertionError("no " + type.getSimpleName());
  }

  static void press(Container c, String text) throws Exception {
    edt(() -> {
      for (Component x : components(c))
        if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())) ((AbstractButton) x).doClick();
    });
  }

  static void ok(Container c) throws Exception {
    // Uses the look and feel's OK text, so the button is found whatever the locale.
    press(c, UIManager.getString("OptionPane.okButtonText"));
  }

  @Test
  public void theGraphAndTheListSwitchFromTheMenuAndTheStarKey() throws Exception {
    assertTrue(su.graph.isShowing());
    act("list");
    assertEquals(Superviser.VIEW_LIST, su.currentView);
    // In list view the graph is hidden, and only the graph action stays enabled of the view
    // actions.
    assertTrue(su.listProcess.isShowing() && !su.graph.isShowing());
    assertEquals(4, su.listProcess.table.getRowCount());
    assertTrue(su.getAction("graph").isEnabled());
    for (String a : List.of("list", "alignAll", "nbProcPerLine", "collapseAll", "expandAll")) assertFalse(a, su.getAction(a).isEnabled());
    // The '*' key on the table switches back to the graph, which enables the graph-only actions
    // again.
    edt(() -> su.listProcess.table.dispatchEvent(new KeyEvent(su.listProcess.table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_MULTIPLY, '*')));
    assertEquals(Superviser.VIEW_GRAPH, su.currentView);
    assertTrue(su.graph.isShowing() && !su.listProcess.isShowing());
    assertTrue(su.getAction("alignAll").isEnabled() && su.getAction("list").isEnabled() && !su.getAction("graph").isEnabled());
  }

  @Test
  public void collapseAllAndExpandAllFoldEveryProcess() throws Exception {
    act("collapseAll");
    edt(() -> {
      // Every root view is a leaf once collapsed, and none is a leaf after expandAll.
      for (CellView v : su.graph.getGraphLayoutCache().getRoots()) assertTrue(v.isLeaf());
    });
    act("expandAll");
    edt(() -> {
      for (CellView v : su.graph.getGraphLayoutCache().getRoots()) assertFalse(v.isLeaf());
    });
  }

  /** A right click on the main vertex of a named process opens processPopup with the ProcessCell selected. */
  @Test
  public void aClickSelectsAProcessOrAResourceAndARightClickOpensItsPopup() throws Exception {
    ProcessCell shop = process(su, SHOP), billing = process(su, BILLING);
    // Each case holds the cell to click, the cell that must end up selected and the popup a right
    // click must open. A process's main vertex selects its ProcessCell, while a resource selects
    // itself. shop and billing open different process popups.
    Object[][] cases = {{shop.getProcess(), shop, su.processPopup}, {billing.getProcess(), billing, su.procPopup},
        {shop.getDestination()[1], shop.getDestination()[1], su.destPopup}, {shop.getTimer(), shop.getTimer(), su.timerPopup},
        {shop.getLog(), shop.getLog(), su.logPopup}, {shop.getEjb()[0], shop.getEjb()[0], su.rscPopup}};
    for (Object[] c : cases) {
      click(c[0], null, 1);
      assertSame(c[1], su.graph.selected);
      assertNull(popup());
      click(c[0], null, 3);
      assertSame(c[1], su.graph.selected);
      assertSame(c[2], popup());
      edt(() -> popup().setVisible(false));
    }
    // A right click at (2, 2) hits no cell: it clears the selection and opens no popup.
    click(null, new Point(2, 2), 3);
    assertNull(su.graph.selected);
    assertNull(popup());
  }

  @Test
  public void alignAllPutsTheDraggedProcessesBackOnTheGridAndAlignRedrawsOneCircle() throws Exception {
    ProcessCell shop = process(su, SHOP);
    Rectangle2D before = bounds(shop);
    drag(shop.getProcess(), 200, 120);
    // Dragging the main vertex moves the whole process by the offset, within 1 pixel.
    assertEquals(before.getX() + 200, bounds(shop).getX(), 1);
    assertEquals(before.getY() + 120, bounds(shop).getY(), 1);
    act("alignAll");
    int n = 0;
    for (ProcessCell pc : su.client.processCell) {
      Rectangle2D b = bounds(pc.getProcess());
      // alignAll puts the n-th process of processCell at column n % perLine and row n / perLine,
      // offset by defaultRay. E.g. with 3 per line, n = 4 goes to column 1, row 1.
      assertEquals(pc.toString(), (n % DomainSuperviser.nbProcPerLine) * DomainSuperviser.spaceX + DomainSuperviser.defaultRay, b.getX(), 1);
      assertEquals(pc.toString(), (n++ / DomainSuperviser.nbProcPerLine) * DomainSuperviser.spaceY + DomainSuperviser.defaultRay, b.getY(), 1);
    }
    Rectangle2D main = bounds(shop.getProcess()), bean = bounds(shop.getEjb()[0]);
    // The first click selects the bean, so the drag moves it alone and the main vertex keeps its
    // place.
    click(shop.getEjb()[0], null, 1);
    drag(shop.getEjb()[0], -60, 90);
    assertEquals(bean.getY() + 90, bounds(shop.getEjb()[0]).getY(), 1);
    assertEquals(main, bounds(shop.getProcess()));
    click(shop.getProcess(), null, 3);
    assertTrue(su.getAction("align").isEnabled());
    // align in the process popup puts the moved bean back and leaves the main vertex where it was.
    press(su.processPopup, Superviser.getResourceString("align"));
    assertEquals(bean, bounds(shop.getEjb()[0]));
    assertEquals(main, bounds(shop.getProcess()));
  }

  @Test
  public void theNumberOfProcessesPerLineRelaysTheGrid() throws Exception {
    fire(su, "nbProcPerLine");
    JBPrefs d = prefs("nbProcPerLineTitle");
    // With one process per line, every process ends up at x = defaultRay and at y = n * spaceY +
    // defaultRay.
    edt(() -> find(d, JSpinner.class).setValue(1));
    ok(d);
    edt(() -> { });
    assertEquals(1, DomainSuperviser.nbProcPerLine);
    int n = 0;
    for (ProcessCell pc : su.client.processCell) {
      assertEquals(DomainSuperviser.defaultRay, bounds(pc.getProcess()).getX(), 1);
      assertEquals(n++ * DomainSuperviser.spaceY + DomainSuperviser.defaultRay, bounds(pc.getProcess()).getY(), 1);
    }
  }

  /** The rows of the ChooseProcess dialog: name and check. */
  static List<String> rows(JTable t) {
    List<String> l = new ArrayList<String>();
    // One string per row, "name=checked", from columns 1 and 0.
    for (int i = 0; i < t.getRowCount(); i++) l.add(t.getValueAt(i, 1) + "=" + t.getValueAt(i, 0));
    return l;
  }

  @Test
  public void theProcessListShowsAndHidesProcessesSortedByName() throws Exception {
    fire(su, "listProcess");
    JBPrefs d = prefs("chooseProcess");
    JTable t = find(d, JTable.class);
    // Rows are sorted by name ignoring case, so Stock comes after shop.
    assertEquals(List.of("billing/InvoiceMDB=true", "partners/Partners=true", "shop/Orders=true", "Stock/StockMDB=true"), rows(t));
    // Unchecking row 1 hides partners from the graph and from the list.
    edt(() -> t.setValueAt(false, 1, 0));
    ok(d);
    edt(() -> { });
    assertEquals(set(SHOP, BILLING, STOCK), shown());
    assertEquals(3, su.listProcess.table.getRowCount());
    fire(su, "listProcess");
    JBPrefs d2 = prefs("chooseProcess");
    JTable t2 = find(d2, JTable.class);
    // On the next opening the shown processes come first and the hidden one last, unchecked.
    assertEquals(List.of("billing/InvoiceMDB=true", "shop/Orders=true", "Stock/StockMDB=true", "partners/Partners=false"), rows(t2));
    edt(() -> t2.setValueAt(true, 3, 0));
    ok(d2);
    edt(() -> { });
    assertEquals(4, shown().size());
    Rectangle2D b = bounds(process(su, PARTNERS).getProcess());
    // The re-shown process takes the next free slot, lastProcessIndex - 1 = 4. Its column and row
    // are recovered by dividing its bounds by the grid spacing.
    int slot = su.lastProcessIndex - 1;
    assertEquals(4, slot);
    assertEquals(slot % DomainSuperviser.nbProcPerLine, (int) b.getX() / DomainSuperviser.spaceX);
    assertEquals(slot / DomainSuperviser.nbProcPerLine, (int) b.getY() / DomainSuperviser.spaceY);
  }

  @Test
  public void deleteInTheListHidesTheProcessInTheListAndTheGraph() throws Exception {
    act("list");
    JTable t = su.listProcess.table;
    edt(() -> {
      // Selects the row whose column 3 is PartnerProc; the Delete key then hides that process.
      for (int i = 0; i < t.getRowCount(); i++) if (t.getValueAt(i, 3).equals("PartnerProc")) t.setRowSelectionInterval(i, i);
      t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
    });
    assertEquals(3, t.getRowCount());
    assertFalse(process(su, PARTNERS).isVisible());
    assertEquals(set(SHOP, BILLING, STOCK), shown());
  }

  @Test
  public void eachFilterOfTheMenuShowsItsProcessesAndTheStatusBarNamesIt() throws Exception {
    // Each case holds a filter item and the processes it must show, given the states of the sample
    // data.
    Object[][] cases = {{"errorFilter", set(SHOP)}, {"warningFilter", set(PARTNERS)}, {"infoFilter", set(BILLING)},
        {"noticeFilter", set(SHOP, PARTNERS, BILLING)}, {"processFilter", set(SHOP, PARTNERS)}, {"allFilter", set(SHOP, PARTNERS, BILLING, STOCK)}};
    for (Object[] c : cases) {
      edt(() -> UiTest.item(su, "filters", (String) c[0]).doClick());
      assertEquals(c[0].toString(), c[1], shown());
      assertEquals(((Set<?>) c[1]).size(), su.listProcess.table.getRowCount());
      // The status bar shows the "filter" resource, a space and the filter's name resource, and
      // nothing for allFilter.
      String name = c[0].equals("allFilter") ? "" : Superviser.getResourceString("filter") + " " + Superviser.getResourceString(c[0] + "Name");
      assertEquals(name, console.statusBar.getFilter());
    }
    // Setting the field directly and reinitializing applies the setting without the menu.
    su.infoFilter = 3;
    edt(() -> su.initialize(false, true));
    assertEquals(set(SHOP, PARTNERS), shown());
  }

  @Test
  public void theEisFilterListsTheEisOfTheCellsAndShowsTheProcessesUsingTheChosenOne() throws Exception {
    fire(su, "eisFilter");
    JBPrefs d = prefs("eisList");
    JList<?> l = find(d, JList.class);
    List<Object> eis = new ArrayList<Object>();
    for (int i = 0; i < l.getModel().getSize(); i++) eis.add(l.getModel().getElementAt(i));
    // The list starts with an empty entry, and names differing only in case are kept apart.
    assertEquals(List.of("", "CRM", "crm", "jdbc:invoices"), eis);
    edt(() -> l.setSelectedIndex(1));
    ok(d);
    edt(() -> { });
    assertEquals(set(SHOP, PARTNERS), shown());
    assertEquals(Superviser.getResourceString("filter") + " " + Superviser.getResourceString("eis") + " 'CRM'", console.statusBar.getFilter());
  }

  /** Saves the layout with the saveFilter dialog, under a new name or (when asNew is false) over that filter. */
  void save(String name, boolean asNew) throws Exception {
    fire(su, "saveFilter");
    JBPrefs d = prefs("filter");
    // With asNew the name is typed; otherwise "save as" is pressed and an existing name is picked
    // from the combo box.
    if (asNew) edt(() -> find(d, JTextField.class).setText(name));
    else {
      press(d, Superviser.getResourceString("filterSaveAs"));
      edt(() -> find(d, JComboBox.class).setSelectedItem(name));
    }
    ok(d);
  }

  JMenu userFilters() {
    // userFilterIndex is the position of the user-filter submenu within the filters menu.
    return (JMenu) su.getMenuBar().getMenu("filters").getItem(su.userFilterIndex);
  }

  /** The names of the user filters in the userFilter submenu. */
  List<String> menu() throws Exception {
    List<String> l = new ArrayList<String>();
    edt(() -> {
      for (Component c : userFilters().getMenuComponents())
        if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof Superviser.FilterAction) l.add(((JMenuItem) c).getText());
    });
    return l;
  }

  List<String> saved() {
    List<String> l = new ArrayList<String>();
    // A server with no filters gives an empty list rather than null.
    for (ConfigProperty cp : su.serverModel.getFilters() == null ? new ConfigProperty[0] : su.serverModel.getFilters()) l.add(cp.getConfigPropertyName());
    return l;
  }

  /** Closes the JOptionPane box that opens, after checking its message. */
  static void box(String messageKey) throws Exception {
    // Waits for a JDialog that holds a JOptionPane, checks its message, then closes it with OK.
    JDialog b = window(JDialog.class, d -> components(d).stream().anyMatch(c -> c instanceof JOptionPane));
    assertEquals(Superviser.getResourceString(messageKey), find(b, JOptionPane.class).getMessage());
    ok(b);
  }

  @Test
  public void aUserFilterIsSavedUnderANewNameOrOverAnotherAndShowsItsProcessesWhereTheyWere() throws Exception {
    save("all", true);
    edt(() -> UiTest.item(su, "filters", "noticeFilter").doClick());
    ProcessCell shop = process(su, SHOP);
    drag(shop.getProcess(), 200, 120);
    Rectangle2D moved = bounds(shop.getProcess());
    save("notice", true);
    // Saving under a name already taken asks first, and OK in that box confirms.
    save("notice", true);
    box("filterConfirme");
    assertEquals(List.of("all", "notice"), saved());
    // The server keeps filters in saving order, while the menu shows the newest first.
    assertEquals(List.of("notice", "all"), menu());
    // Saving over "all" keeps the names, and "all" now holds the three processes of the notice
    // view.
    save("all", false);
    edt(() -> { });
    assertEquals(List.of("all", "notice"), saved());
    assertEquals(List.of("notice", "all"), menu());
    assertEquals(set("shop/Orders", "partners/Partners", "billing/InvoiceMDB"), su.filters.get("all").stringPropertyNames());
    edt(() -> UiTest.item(su, "filters", "allFilter").doClick());
    // allFilter lays the processes out again, so shop leaves its dragged place. The menu's first
    // item, "notice", brings it back there.
    assertNotEquals(moved, bounds(shop.getProcess()));
    edt(() -> userFilters().getItem(0).doClick());
    assertEquals(set(SHOP, PARTNERS, BILLING), shown());
    assertEquals(moved, bounds(shop.getProcess()));
    assertEquals(Superviser.getResourceString("filter") + " 'notice'", console.statusBar.getFilter());
  }

  @Test
  public void removingAUserFilterDropsItFromTheServerAndTheMenuAndLeavesTheProcessFilterWhenItWasShown() throws Exception {
    save("all", true);
    save("mine", true);
    // Item 0 is "mine", the newest filter, which then becomes the console's filter.
    edt(() -> userFilters().getItem(0).doClick());
    assertEquals("mine", su.filter);
    fire(su, "removeFilter");
    JBPrefs d = prefs("removeFilter");
    edt(() -> find(d, JList.class).setSelectedValue("mine", false));
    ok(d);
    edt(() -> { });
    assertEquals(List.of("all"), saved());
    assertEquals(List.of("all"), menu());
    assertEquals(Set.of("all"), su.filters.keySet());
    // Removing the filter on show leaves the process filter setting, 16, which shows shop and
    // partners.
    assertEquals(16, su.infoFilter);
    assertEquals(set(SHOP, PARTNERS), shown());
    fire(su, "removeFilter");
    // With the list left as it opens, OK removes the remaining filter, and the model's filters
    // become null rather than an empty array.
    ok(prefs("removeFilter"));
    edt(() -> { });
    assertNull(su.serverModel.getFilters());
    assertEquals(List.of(), menu());
    assertTrue(su.filters.isEmpty());
    fire(su, "removeFilter");
    // With no filter left, removeFilter only shows the filterEmpty box.
    box("filterEmpty");
  }

  @Test
  public void aFilterKeptWithTheServerIsShownAtTheNextStartWithItsPlacesAndFolds() throws Exception {
    edt(() -> UiTest.item(su, "filters", "noticeFilter").doClick());
    drag(process(su, SHOP).getProcess(), 200, 120);
    act("collapseAll");
    Map<String, Rectangle2D> where = new TreeMap<String, Rectangle2D>();
    for (ProcessCell pc : processes(su)) where.put(pc.getCanonicalName(), bounds(pc));
    save("mine", true);
    // Making "mine" the default on the model lets exit save it with the list.
    su.serverModel.getADTServer().setDefaultFilter("mine");
    edt(() -> console.exit());
    // The console starts again on the same temporary list and properties, and the default filter
    // should show three processes.
    console("-systray", url("admin", "admin"));
    su = supervisers().get(0);
    until("the processes", () -> su.isConnected() && su.client.processCell != null && processes(su).size() == 3, 30);
    assertEquals(where.keySet(), shown());
    for (ProcessCell pc : processes(su)) {
      assertEquals(where.get(pc.getCanonicalName()).getX(), bounds(pc).getX(), 1);
      assertEquals(where.get(pc.getCanonicalName()).getY(), bounds(pc).getY(), 1);
      // A leaf view means the process is still collapsed.
      assertTrue(su.graph.getGraphLayoutCache().getMapping(pc, false).isLeaf());
    }
    assertEquals(List.of("mine"), menu());
    assertTrue(userFilters().getItem(0).isSelected());
    assertEquals(Superviser.getResourceString("filter") + " 'mine'", console.statusBar.getFilter());
  }

  /** Presses the right button on the list's cell at the row of that process and that column; gives the popup. */
  JPopupMenu rightPress(String process, int col) throws Exception {
    JTable t = su.listProcess.table;
    edt(() -> {
      for (int i = 0; i < t.getRowCount(); i++) if (t.getValueAt(i, 3).equals(process)) t.setRowSelectionInterval(i, i);
      // The press goes to the selected row's cell; the popup it opens, if any, is returned, or
      // null.
      Rectangle r = t.getCellRect(t.getSelectedRow(), col, true);
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, false, 3));
    });
    return popup();
  }

  static List<String> items(JPopupMenu m) throws Exception {
    List<String> l = new ArrayList<String>();
    // Gives the items' texts and hides the popup, so the next press starts with none showing.
    for (Component c : m.getComponents()) if (c instanceof JMenuItem) l.add(((JMenuItem) c).getText());
    edt(() -> m.setVisible(false));
    return l;
  }

  @Test
  public void inTheListThePortPopupsListTheirDestinationsAndResetActsOnTheProcessOfTheList() throws Exception {
    click(process(su, PARTNERS).getProcess(), null, 1);
    act("list");
    String content = Superviser.getResourceString("contentName");
    // The port columns 4 and 5 list the contents entry and then the port's destination. A process
    // with nothing in that column opens no popup, and column 3 gives the process popup.
    assertEquals(List.of(content, "Inbox"), items(rightPress("OrderProc", 4)));
    assertEquals(List.of(content, "Outbox"), items(rightPress("OrderProc", 5)));
    assertNull(rightPress("PartnerProc", 4));
    assertSame(su.processPopup, rightPress("OrderProc", 3));
    items(su.processPopup);
    JTable t = su.listProcess.table;
    edt(() -> {
      // A right press on a column with no popup still selects that row.
      for (int i = 0; i < t.getRowCount(); i++) if (t.getValueAt(i, 3).equals("PartnerProc")) {
        Rectangle r = t.getCellRect(i, 4, true);
        t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, false, 3));
      }
    });
    assertEquals("PartnerProc", t.getValueAt(t.getSelectedRow(), 3));
    assertNull(popup());
    assertSame(su.processPopup, rightPress("OrderProc", 3));
    // reset acts on the process selected in the list, shop, so only its state drops to INFO, while
    // partners keeps its warning.
    press(su.processPopup, Superviser.getResourceString("reset"));
    until("the reset", () -> process(su, SHOP).getState() == ResourceCell.INFO, 10);
    assertEquals(ResourceCell.WARNING, process(su, PARTNERS).getState());
  }
}
