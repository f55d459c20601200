/*
 * Exercises the data dialogs that the process monitor opens, against the harness server started on
 * "monitor". The instance-based edit selects a session in an instance list and clicks edit; node
 * then clicks an activity node at its center in the monitor and returns the data dialog that
 * opens. The tests change messages and attachments, read the start node's environment and an
 * archived activity, and fix the input of instances that failed on input. Each check reads the
 * server's own state after the console writes to it.
 */
package zenvizo.superviser;

import static org.junit.Assert.*;
import static zenvizo.superviser.AdminListsTest.*;
import static zenvizo.superviser.DataDialogsTest.*;
import static zenvizo.superviser.UiTest.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JList;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.junit.Before;
import org.junit.Test;

import standin.InstanceCalls;
import standin.JmsCalls;
import standin.PayloadCalls;
import zenvizo.process.bpel.Activity;
import zenvizo.ui.TableSorter;

/**
 * The messages of an instance in the process monitor, its environment and an archived activity,
 * and the input message of an instance that failed on input, on the stand-in's src/test/data/monitor.
 */
public class ProcessMessagesTest extends StandInHarness {
  Superviser su;

  @Before
  public void start() throws Exception {
    // Points zenvizo.home at the temporary folder before the server and the console start; stopAll
    // clears it again.
    System.setProperty("zenvizo.home", tmp.getRoot().getPath());
    startServer("monitor");
    su = connected("admin", "admin");
  }

  /** Also stops the refresh of the instance lists. */
  @Override
  public void stopAll() throws Exception {
    System.clearProperty("zenvizo.home");
    // Stops the refresh of every instance list still open before super.stopAll runs.
    for (Window w : Window.getWindows()) if (w instanceof SuperviserDialog) ((SuperviserDialog) w).mainComponent.stopRefresh();
    super.stopAll();
  }

  /** Presses, later, the edit button of the instance list p on the row of sess. */
  static void edit(ProcessListPanel p, String sess) throws Exception {
    // Rows are read through the sorter, so the selection matches the session as shown; every row
    // holding the session is selected in turn.
    until("the instances", () -> p.table.getRowCount() > 0, 20);
    for (int r = 0; r < p.table.getRowCount(); r++)
      if (sess.equals(((List<?>) p.processEntryTableModel.get(((TableSorter) p.table.getModel()).modelIndex(r))).get(3))) select(p.table, r);
    InstanceListTest.click(p, "edit");
  }

  void edit(String sess) throws Exception {
    // Selects the process cell so that the popup's history action opens its list.
    su.graph.selected = process(su, "shop/OrderProc");
    fire(su, "processHistory");
    until("the list", () -> su.processes.get("shop/OrderProc") != null, 20);
    edit(su.processes.get("shop/OrderProc"), sess);
  }

  /** Clicks the node of the activity name (or the start node) in the monitor on screen; returns the dialog it opens. */
  static DataDialog node(String name) throws Exception {
    // The monitor dialog is found by its resource title, not by a literal, so the lookup follows
    // the console's own text.
    JGraph g = all(InstanceListTest.shown(Superviser.getResourceString("history.editDialogTitle")), JGraph.class).get(0);
    later(() -> {
      for (Object c : DefaultGraphModel.getRoots(g.getModel())) {
        Object o = ((DefaultGraphCell) c).getUserObject();
        // Activities match by name, and any other cell matches by its text, which is how the start
        // node is found.
        if (name.equals(o instanceof Activity ? ((Activity) o).getName() : "" + o)) {
          Rectangle2D r = g.getCellBounds(c);
          // The click goes to the center of the cell's bounds and is dispatched on the event
          // thread through later.
          g.dispatchEvent(new MouseEvent(g, MouseEvent.MOUSE_CLICKED, 0, 0, (int) r.getCenterX(), (int) r.getCenterY(), 1, false));
        }
      }
    });
    // Returns the first data dialog that opens.
    return window(DataDialog.class, w -> true);
  }

  @Test
  public void anActivitysMessagesAndAttachmentsAreModifiedFromTheMonitor() throws Exception {
    edit("i01");
    DataDialog d = node("check");
    assertEquals(DataDialog.PROCESS_DATA, d.type);
    // The lock button is clicked before any change is made.
    edt(() -> d.dataPanel.lockButton.doClick());
    set(d, "process-messages/input/order/who", "Eve");
    set(d, "process-messages/output/stock/n", "4");
    AttachmentListPanel l = d.dataPanel.inputAttachements;
    DataDialog n = attachment(l, "note");
    assertEquals(DataDialog.TEXT_PROCESS_ATTACHMENT, n.type);
    edt(() -> n.dataPanel.textArea.setText("new note"));
    press(n, MODIFY);
    select(l.table, 1);
    // Deletes the second attachment, so only "note" remains afterwards.
    press(l, "Delete");
    later(() -> button(d, MODIFY).doClick());
    answer(OK);
    // The dialog closes once the changes are written.
    until("the messages written", () -> !d.isShowing(), 10);
    InstanceCalls.Instance i = InstanceCalls.instance(server.getState(), "Orders", null, "i01");
    // Both messages are rewritten, each with its new value.
    assertEquals(Map.of("order", "<order><who>Eve</who></order>", "stock", "<stock><n>4</n></stock>"), i.messages);
    Map<String, JmsCalls.Msg> files = PayloadCalls.attachments(server.getState(), "Orders", "i01");
    assertEquals(List.of("note"), List.copyOf(files.keySet()));
    assertEquals("new note", new String(files.get("note").data));
  }

  @Test
  public void theStartShowsTheEnvironmentLockedAndAnArchivedActivityOpensReadOnly() throws Exception {
    edit("i01");
    DataDialog e = node("start");
    assertEquals(DataDialog.PROCESS_MSG, e.type);
    // The start node's data has its modify button disabled.
    assertEquals(List.of(MODIFY, false), List.of(e.getButton(1).getText(), e.getButton(1).isEnabled()));
    assertTrue(e.dataPanel.getContent().contains("<session>i01</session>"));
    close(e);
    press(InstanceListTest.shown(Superviser.getResourceString("history.editDialogTitle")), Superviser.getResourceString("dismiss"));
    fire(su, "processArchive");
    JDialog a = InstanceListTest.shown("Archives of Orders");
    edt(() -> all(a, JList.class).get(0).setSelectedIndex(0));
    press(a, "View");
    // The archived list is the SuperviserDialog whose list panel has a non-null archive.
    edit((ProcessListPanel) window(SuperviserDialog.class, w -> w.mainComponent instanceof ProcessListPanel && ((ProcessListPanel) w.mainComponent).archive != null).mainComponent, "a1");
    DataDialog d = node("check");
    assertTrue(d instanceof ArchiveDataDialog);
    // An archive dialog has no button 1 at all, and button 2 dismisses it.
    assertNull(d.getButton(1));
    assertEquals(Superviser.getResourceString("dismiss"), d.getButton(2).getText());
    assertTrue(d.dataPanel.getContent().contains("<who>Bob</who>"));
  }

  @Test
  public void theInputMessageOfAnInstanceThatFailedOnInputIsFixedAndSentBackToItsDestination() throws Exception {
    edit("i02");
    // An instance that failed on input opens its data dialog directly, without the monitor.
    DataDialog d = window(DataDialog.class, w -> true);
    assertEquals(DataDialog.TEXT_PROCESS_INPUT_MSG, d.type);
    assertEquals("order 9\n", d.dataPanel.textArea.getText());
    edt(() -> d.dataPanel.lockButton.doClick());
    edt(() -> d.dataPanel.textArea.setText("order 10"));
    later(() -> button(d, MODIFY).doClick());
    answer(OK);
    JmsCalls.Dest out = JmsCalls.dest(server.getState(), "queue/Outbox");
    // The fixed message is sent under the name "in" to queue/Outbox.
    until("the message sent", () -> new String(out.get("in").data).equals("order 10"), 10);
  }

  @Test
  public void aBinaryInputMessageIsReplacedByAChosenFileInItsOwnDestination() throws Exception {
    edit("i03");
    DataDialog d = window(DataDialog.class, w -> true);
    assertEquals(DataDialog.PROCESS_INPUT_MSG, d.type);
    edt(() -> d.dataPanel.lockButton.doClick());
    later(() -> button(d, MODIFY).doClick());
    // The file chooser gets a new.gz file whose text becomes the new content.
    pick(Files.writeString(tmp.getRoot().toPath().resolve("new.gz"), "order 11").toFile());
    answer(OK);
    JmsCalls.Dest files = JmsCalls.dest(server.getState(), "queue/Files");
    // The message keeps its own destination queue/Files and the name "in.gz".
    until("the message sent", () -> new String(files.get("in.gz").data).equals("order 11"), 10);
  }
}
