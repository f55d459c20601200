/*
 * Builds process records as strings, in the layout that ProcessCell.parse reads, and checks the
 * console classes that handle them. FULL holds two records, app1/OrderProc and app2/StockProc,
 * each enclosed in marker strings. The tests parse FULL and save and load a cell back, apply an
 * update line through Client's private process method, remove a process from a client that has no
 * console, move a cell together with its child, and reset a serialized copy.
 */
package zenvizo.superviser;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.junit.Test;

/** A process record as the server sends it, parsed, saved and updated by the console's own classes. */
public class ProcessRecordTest {

  /** The 20 base fields of a resource record, all clean. */
  static String base(String name, String jndi) {
    // The fields are joined by '\f', starting with the name and the JNDI name.
    return name + "\f" + jndi + "\f0\f0\fnull\f0\f0\f0\f0\f0\f0\f0\f0\f0\f2\f\f0\f\f\f";
  }

  /**
   * Joins the process part and its tagged sections with '\1'; each section starts from base and
   * adds its own fields.
   */
  static String record(String app, String proc) {
    return proc + "\1" + app + "\1" + app + " application\1" + proc + "Process\1"
        + base(proc, app + "/" + proc) + "\f5\f" + app + ".jar\f0\f0:0:0:0:0:0:0:0\f1\f1\f0\1"
        + "E\1" + base("OrderBean", "ejb/OrderBean") + "\f2\f" + app + ".jar\f0\f0:0:0:0:0:0:0:0\f0\f0\f0\1"
        + "D\1" + base("Outbox", "jms/Outbox") + "\fqueue/Outbox\f\f\f\f3\f" + base("ftpOut", "gw/ftpOut") + "\f2\fftp\f\1"
        + "T\1" + base("Tick", "timer/Tick") + "\f1\f0\f60000\f1700000060000\f\1"
        + "L\1" + base("__LOG__", "null") + "\1";
  }

  static final String FULL = "BOFBOB" + record("app1", "OrderProc") + "EOBBOB" + record("app2", "StockProc") + "EOBEOF";

  @Test
  public void parseGivesTheCellsAndSaveLoadsBackEqual() {
    ProcessCell[] pc = ProcessCell.parse(FULL);
    // One cell is parsed per record in FULL, in order.
    assertEquals(2, pc.length);
    assertEquals("app1/OrderProc", pc[0].getCanonicalName());
    assertEquals("app2/StockProc", pc[1].getCanonicalName());
    assertEquals("OrderBean", pc[0].getEjb()[0].getName());
    assertEquals("queue/Outbox", pc[0].getDestination()[0].getDestination());
    assertNotNull(pc[0].getDestination()[0].getGateway());
    assertEquals(60000, pc[0].getTimer().getRepeatInterval());
    assertNotNull(pc[0].getLog());

    ProcessCell copy = new ProcessCell();
    copy.load(pc[0].save());
    // A save loaded back equals its source and differs from the other process.
    assertTrue(copy.isEqual(pc[0]));
    assertFalse(copy.isEqual(pc[1]));
  }

  @Test
  public void anUpdateLineSetsTheErrorOnTheNamedCell() throws Exception {
    SuperviserClient client = new SuperviserClient(null);
    client.initialize(FULL);
    // process is private, so it is opened and invoked reflectively with a single update line.
    Method process = Client.class.getDeclaredMethod("process", String.class);
    process.setAccessible(true);
    // The line names app2 and StockProc, and carries an error cause at its end.
    process.invoke(client, "app2\fStockProc\fE0\fe=1\f1700000000000\fbean failed");

    ProcessCell stock = (ProcessCell) client.getMap().get("app2/StockProc");
    assertTrue(stock.getEjb()[0].isInError());
    assertEquals("bean failed", stock.getEjb()[0].getErrorCause());
    // Only the named cell takes the error.
    assertFalse(((ProcessCell) client.getMap().get("app1/OrderProc")).getEjb()[0].isInError());
  }

  @Test
  public void aClientWithoutConsoleKeepsARemovedProcessAndTakesADetail() {
    SuperviserClient client = new SuperviserClient(null);
    client.initialize(FULL);
    // With a null console, these calls still update the client's own state.
    client.detailProcess(FULL);
    client.removeProcess("app2/StockProc");
    assertEquals(1, client.processCell.length);
    // The removed process leaves one cell and is kept under its canonical name.
    assertTrue(client.removedProcess.containsKey("app2/StockProc"));
  }

  @Test
  public void aCellMovesWithItsChildrenAndACopyResetsItsWebServiceWarnings() throws Exception {
    ProcessCell pc = ProcessCell.parse(FULL)[0];
    DefaultGraphCell child = new DefaultGraphCell();
    GraphConstants.setBounds(pc.getAttributes(), new Rectangle2D.Double(100, 0, 10, 10));
    GraphConstants.setBounds(child.getAttributes(), new Rectangle2D.Double(120, 0, 10, 10));
    pc.setChildren(new DefaultGraphCell[] {child});
    // The cell moves from x 100 to 300, and its child moves by the same 200, from 120 to 320.
    pc.setPosition(300, 0);
    assertEquals(320, GraphConstants.getBounds(child.getAttributes()).getX(), 0);

    WebCell ws = new WebCell();
    ws.setName("PartnerWS");
    ws.setInactive(true);
    ws.setFull(true);
    pc.setWebService(new WebCell[] {ws});
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ObjectOutputStream o = new ObjectOutputStream(b)) {
      o.writeObject(pc);
    }
    // A serialization round trip gives the copy that is then reset.
    ProcessCell copy = (ProcessCell) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
    // reset returns three update lines joined by newlines, the first two for W0 and the last one
    // for L.
    assertEquals("app1\fOrderProc\fW0\fi=0\napp1\fOrderProc\fW0\ff=0\napp1\fOrderProc\fL\fs=0", copy.reset());
    assertEquals(ResourceCell.INFO, copy.getWebService()[0].getState());
  }
}
