package zenvizo.superviser;

import static org.junit.Assert.*;
import static zenvizo.superviser.AdminListsTest.*;
import static zenvizo.superviser.UiTest.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.HistoryCalls;
import standin.JmsCalls;
import standin.PayloadCalls;
import zenvizo.adt.structure.SimpleStructureTreeEditor;
import zenvizo.adt.structure.StructureTree;
import zenvizo.jms.MailMessage;
import zenvizo.util.Serialization;

/**
 * The data dialogs opened from the history, recovery and destination lists: call data and its
 * attachments, JMS messages, on the stand-in's test data with the call
 * data and the mail of src/test/data/dialogs.
 */
public class DataDialogsTest extends StandInHarness {
  /**
   * Read from the resources so it matches the label on the buttons.
   */
  static final String MODIFY = Superviser.getResourceString("modify");
  Superviser su;

  @Before
  public void start() throws Exception {
    // Cleared again in restore, so the property does not leak into other test classes.
    System.setProperty("zenvizo.home", tmp.getRoot().getPath());
    startServer("standin");
    Path src = Paths.get("src/test/data/dialogs");
    try (Stream<Path> files = Files.walk(src)) {
      // Each regular file keeps its path relative to the source folder; parent folders are made
      // first because Files.copy does not create them and fails if the target already exists.
      for (Path f : (Iterable<Path>) files::iterator) if (Files.isRegularFile(f)) {
        Path to = data.resolve(src.relativize(f).toString());
        Files.createDirectories(to.getParent());
        Files.copy(f, to);
      }
    }
    su = connected("admin", "admin");
    until("the first figures", () -> su.isConnected() && su.snapshot.getThreads() > 0, 20);
  }

  @After
  public void restore() {
    System.clearProperty("zenvizo.home");
  }

  void popup(Object cell, String cmd) throws Exception {
    AdminListsTest.popup(su, cell, cmd);
  }

  /** Chooses f in the file chooser on screen. */
  static void pick(File f) throws Exception {
    // Selecting and approving on the event thread closes the chooser with f as its choice.
    JDialog d = window(JDialog.class, w -> !all(w, JFileChooser.class).isEmpty());
    edt(() -> {
      JFileChooser c = all(d, JFileChooser.class).get(0);
      c.setSelectedFile(f);
      c.approveSelection();
    });
  }

  /** Presses, later, the button of that text in c; returns the data dialog it opens. */
  static DataDialog open(java.awt.Container c, String text) throws Exception {
    later(() -> button(c, text).doClick());
    // The new dialog is told apart from the window of c because c must not be inside it.
    return window(DataDialog.class, w -> !SwingUtilities.isDescendingFrom(c, w));
  }

  /** Opens the row named name of the attachment list l. */
  static DataDialog attachment(AttachmentListPanel l, String name) throws Exception {
    // Each row whose first column matches is selected; if none matches, Edit is pressed with the
    // selection unchanged.
    for (int i = 0; i < l.table.getRowCount(); i++) if (name.equals(l.table.getValueAt(i, 0))) select(l.table, i);
    return open(l, "Edit");
  }

  /** Sets the leaf at xpath of the XML editor of d to v. */
  static void set(DataDialog d, String xpath, String v) throws Exception {
    SimpleStructureTreeEditor e = d.dataPanel.xmlEditor;
    edt(() -> {
      StructureTree t = e.getStructureTreeView().getTree();
      // The leaf at xpath is selected first, so the first text field of the editor then holds that
      // leaf's value.
      t.setSelectionPath(new TreePath(t.getNode(xpath).getPath()));
      all(e, JTextField.class).get(0).setText(v);
    });
  }

  /** Opens the message name of j and unlocks it. */
  static DataDialog message(JmsListPanel j, String name) throws Exception {
    select(j.table, shown(j, 0).indexOf(name));
    DataDialog d = open(j, "Edit");
    // Unlocking is needed before editing; the recovery test checks that button 1 stays disabled
    // until then.
    edt(() -> d.dataPanel.lockButton.doClick());
    return d;
  }

  File file(String name, String text) throws Exception {
    // writeString creates or overwrites the file and returns its path, so one call makes and
    // returns the file.
    return Files.writeString(tmp.getRoot().toPath().resolve(name), text).toFile();
  }

  PayloadCalls.CallData callData(List<?> row) throws Exception {
    // The first two columns of a row hold numbers as text, parsed to longs to find the same call
    // data in the server state.
    return PayloadCalls.data(server.getState(), null, Long.parseLong((String) row.get(0)), Long.parseLong((String) row.get(1)));
  }

  @Test
  public void theCallDataOfARecoveryEntryIsModifiedWithAReplacedAttachment() throws Exception {
    popup(process(su, "billing/InvoiceMDB"), "recover");
    RecoverListPanel r = list(RecoverListPanel.class, 3);
    // Row 2 is kept so that the same call data can be fetched after the write.
    select(r.table, 2);
    List<?> row = (List<?>) r.getTableModel().get(2);
    DataDialog d = open(r, "Edit");
    assertEquals(DataDialog.DATA, d.type);
    assertFalse(d.getButton(1).isEnabled());
    edt(() -> d.dataPanel.lockButton.doClick());
    set(d, "call-data/input/amount", "12");
    DataDialog a = attachment(d.dataPanel.inputAttachements, "scan.gz");
    // The binary attachment is replaced through the file chooser, the text one by editing its text
    // area.
    later(() -> button(a, MODIFY).doClick());
    pick(file("new.gz", "new scan"));
    DataDialog t = attachment(d.dataPanel.inputAttachements, "note.txt");
    edt(() -> t.dataPanel.textArea.setText("new note"));
    press(t, MODIFY);
    later(() -> button(d, MODIFY).doClick());
    // Confirms the question raised by modify; the dialog closes once the data is written.
    answer(OK);
    until("the data written", () -> !d.isShowing(), 10);
    PayloadCalls.CallData c = callData(row);
    assertTrue(c.xml, c.xml.contains("<amount>12</amount>"));
    // Files 0 and 4 of the call data are expected to be note.txt and scan.gz.
    assertEquals(List.of("new note", "new scan"), List.of(new String(c.files.get(0)), new String(c.files.get(4))));
  }

  @Test
  public void callDataTheServerNoLongerHoldsIsNotWrittenAndTheErrorIsShown() throws Exception {
    popup(process(su, "billing/InvoiceMDB"), "recover");
    RecoverListPanel r = list(RecoverListPanel.class, 3);
    select(r.table, 0);
    DataDialog d = open(r, "Edit");
    edt(() -> d.dataPanel.lockButton.doClick());
    // The recoveries are cleared under the book's lock, so the later write finds no entry.
    HistoryCalls.Book b = HistoryCalls.book(server.getState());
    synchronized (b) {
      b.recoveries.clear();
    }
    later(() -> button(d, MODIFY).doClick());
    answer(OK);
    // The first answer confirms modify; the second is the error, whose text must mention the
    // missing entry.
    assertTrue(answer(OK).contains("No entry"));
  }

  @Test
  public void aBinaryAttachmentIsSavedAndOpenedWithAProgramFromATempFileUnderTheUserHome() throws Exception {
    // With zenvizo.home cleared, the opened attachment is still expected as tmp/scan.gz inside the
    // temporary folder.
    System.clearProperty("zenvizo.home");
    popup(process(su, "billing/InvoiceMDB"), "history");
    HistoryListPanel h = list(HistoryListPanel.class, 7);
    select(h.table, 0);
    later(() -> button(h, "Edit").doClick());
    // The history entry has its own dialog, whose view data button opens the data dialog.
    DataDialog d = open(window(HistoryListPanel.HistoryEntryDlog.class, w -> true), Superviser.getResourceString("viewData"));
    DataDialog a = attachment(d.dataPanel.inputAttachements, "scan.gz");
    byte[] scan = Files.readAllBytes(data.resolve("calls/billing/InvoiceMDB/scan.gz"));
    // Opening a binary attachment writes its bytes to a temporary file, compared here with the
    // source.
    assertArrayEquals(scan, Files.readAllBytes(tmp.getRoot().toPath().resolve("tmp/scan.gz")));
    later(() -> button(a, Superviser.getResourceString("saveAttachment")).doClick());
    File saved = new File(tmp.getRoot(), "saved.gz");
    pick(saved);
    until("the copy", saved::exists, 10);
    assertArrayEquals(scan, Files.readAllBytes(saved.toPath()));
    // The script copies the file it is given next to itself with .seen added, so a matching size
    // shows it ran on the attachment.
    File viewer = file("viewer.sh", "#!/bin/sh\ncp \"$1\" \"$0.seen\"\n");
    viewer.setExecutable(true);
    later(() -> button(a, Superviser.getResourceString("openWith")).doClick());
    pick(viewer);
    until("the viewer", () -> new File(viewer + ".seen").length() == scan.length, 10);
    // The chosen program is remembered for the gz extension.
    assertEquals(viewer.getPath(), DataPanel.dataViewer.get("gz"));
  }

  @Test
  public void theViewerFollowsTheMimeTypeThenTheFileExtension() throws Exception {
    popup(process(su, "billing/InvoiceMDB"), "recover");
    RecoverListPanel r = list(RecoverListPanel.class, 3);
    select(r.table, 0);
    AttachmentListPanel l = open(r, "Edit").dataPanel.inputAttachements;
    // Each case gives an attachment, its expected dialog type and what it shows: text, XML record
    // name or image width; feed has no extension, so its XML type cannot come from one.
    Object[][] cases = {{"note.txt", DataDialog.TEXT_ATTACHMENT, "a note\n"}, {"feed", DataDialog.XML_ATTACHMENT, "feed"},
        {"rows.xml", DataDialog.XML_ATTACHMENT, "rows"}, {"pic.png", DataDialog.ATTACHMENT, 3}, {"scan.gz", DataDialog.ATTACHMENT, 128}};
    for (Object[] c : cases) {
      DataDialog a = attachment(l, (String) c[0]);
      Object t = a.type;
      DataPanel p = a.dataPanel;
      assertEquals((String) c[0], c[1], t);
      // textArea, xmlEditor and image are tried in turn; the width is boxed as Object so it
      // compares equal with the Integer in the case.
      assertEquals((String) c[0], c[2], p.textArea != null ? p.textArea.getText() : p.xmlEditor != null
          ? p.xmlEditor.getDomIndexedRecord().getRecordName() : (Object) p.image.getIcon().getIconWidth());
      close(a);
    }
  }

  @Test
  public void aMailIsModifiedWithAnAttachmentRemovedAndOneAddedAndSavesItsBinaryAttachment() throws Exception {
    popup(process(su, "shop/OrderProc").getDestination()[0], "content");
    JmsListPanel j = list(JmsListPanel.class, 5);
    DataDialog d = message(j, "e");
    assertEquals(DataDialog.JMS_MAIL_MESSAGE, d.type);
    assertTrue(texts(d).contains("Type\nDate\nSize\n"));
    set(d, "mail-message/subject", "new labels");
    AttachmentListPanel l = d.dataPanel.inputAttachements;
    DataDialog z = attachment(l, "z.gz");
    later(() -> button(z, Superviser.getResourceString("saveAttachment")).doClick());
    File saved = new File(tmp.getRoot(), "saved.gz");
    pick(saved);
    until("the copy", saved::exists, 10);
    assertArrayEquals(Files.readAllBytes(data.resolve("jms/queue/Outbox/attachments/z.gz")), Files.readAllBytes(saved.toPath()));
    close(z);
    // Row 0 is not z.gz, since the written mail keeps z.gz followed by the added file.
    select(l.table, 0);
    press(l, "Delete");
    later(() -> button(l, "Add").doClick());
    pick(file("added.txt", "added"));
    later(() -> button(d, MODIFY).doClick());
    // The confirmation names the destination that is written to.
    assertTrue(answer(OK).contains("queue/Outbox"));
    until("the mail written", () -> !d.isShowing(), 10);
    JmsCalls.Dest out = JmsCalls.dest(server.getState(), "queue/Outbox");
    // The stored data deserializes to a MailMessage holding the attachment names and subject; the
    // added file's bytes are stored apart under attachments/e.
    MailMessage mm = (MailMessage) Serialization.getBufferedObject(out.get("e").data);
    assertEquals(List.of("z.gz", "added.txt"), Arrays.asList(mm.getAttachmentName()));
    assertTrue(mm.toString().contains("<subject>new labels</subject>"));
    assertEquals("added", new String(out.files.get("attachments/e/added.txt").data));
  }

  @Test
  public void aTextMessageIsWrittenBackAsTextAndABinaryOneAsAFile() throws Exception {
    popup(process(su, "shop/OrderProc").getDestination()[0], "content");
    JmsListPanel j = list(JmsListPanel.class, 5);
    JmsCalls.Dest out = JmsCalls.dest(server.getState(), "queue/Outbox");
    DataDialog t = message(j, "a.txt");
    assertEquals(DataDialog.JMS_TEXT_FILE, t.type);
    edt(() -> t.dataPanel.textArea.setText("order 1 changed"));
    later(() -> button(t, MODIFY).doClick());
    answer(OK);
    // Text comes back as the message's text; the binary message below is replaced with a chosen
    // file.
    until("the text", () -> new String(out.get("a.txt").data).equals("order 1 changed"), 10);
    DataDialog b = message(j, "d.gz");
    assertEquals(DataDialog.JMS_FILE, b.type);
    later(() -> button(b, MODIFY).doClick());
    pick(file("new.gz", "new labels"));
    answer(OK);
    until("the file", () -> new String(out.get("d.gz").data).equals("new labels"), 10);
    DataDialog gone = message(j, "a.txt");
    // Removing a.txt after its dialog opened makes the write fail, and the second answer returns
    // that error.
    synchronized (out) {
      out.messages.remove("a.txt");
    }
    later(() -> button(gone, MODIFY).doClick());
    answer(OK);
    assertTrue(answer(OK).contains("No message a.txt"));
  }
}
