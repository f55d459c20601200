package zenvizo.superviser;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.jgraph.graph.CellView;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import standin.StandInServer;
import zenvizo.adt.ADTContext;
import zenvizo.adt.ADTServer;
import zenvizo.adt.ADTServerModel;
import zenvizo.ui.JBApplication;
import zenvizo.ui.PrefsModel;
import zenvizo.util.FileUtility;

/**
 * Base of the tests that drive the console against the server stand-in, started in-process on a
 * free port on a copy of a data folder of src/test/data. Files go to a temporary folder.
 */
public abstract class StandInHarness {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  @Rule public Timeout timeout = Timeout.seconds(120);

  protected StandInServer server;
  protected Path data;
  protected DomainSuperviser console;

  /** Copies src/test/data/NAME to a temporary folder and starts the stand-in on it. */
  protected void startServer(String name) throws Exception {
    Path src = Paths.get("src/test/data", name);
    data = tmp.newFolder("data").toPath();
    try (Stream<Path> files = Files.walk(src)) {
      for (Path f : (Iterable<Path>) files::iterator)
        if (!f.equals(src)) Files.copy(f, data.resolve(src.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    server = new StandInServer(0, data);
    server.start();
  }

  /** The URL of the stand-in for -me or -systray, with that user and password. */
  protected String url(String user, String password) {
    return "http://" + user + ":" + password + "@localhost:" + server.getPort() + "/zenvizo#4010";
  }

  /** Writes a server list of one server per name, all on the stand-in with that user and no password. */
  protected void servers(String user, String... names) throws Exception {
    ADTServer[] s = new ADTServer[names.length];
    for (int i = 0; i < names.length; i++) {
      s[i] = new ADTServer();
      s[i].setName(names[i]);
      s[i].setAddress("localhost");
      s[i].setHttpPort(server.getPort());
      s[i].setPort(4010);
      s[i].setProtocol("http");
      s[i].setUser(user);
    }
    ADTContext ctx = new ADTContext();
    ctx.setADTServers(s);
    FileUtility.WriteToXml(new File(tmp.getRoot(), "servers.xml"), ctx, true);
  }

  /**
   * Starts the console as its main does, on the temporary server list and properties, with these
   * options; it is built on the event thread, as its file choosers race their loader thread off it.
   */
  protected DomainSuperviser console(String... options) throws Exception {
    System.setProperty("user.home", tmp.getRoot().getPath());
    List<String> args = new ArrayList<String>(List.of("-f", tmp.getRoot() + "/servers.xml", "-prop", tmp.getRoot() + "/superviser.properties"));
    args.addAll(List.of(options));
    PrefsModel prefsModel = new PrefsModel(null, null, (String[]) null);
    JBApplication.initLookAndFeel(prefsModel);
    SwingUtilities.invokeAndWait(() -> console = new DomainSuperviser(args.toArray(new String[0]), prefsModel, false));
    console.launch();
    return console;
  }

  /** Starts the console with the stand-in as an auto-connect server (-systray), and waits until it shows processes. */
  protected Superviser connected(String user, String password) throws Exception {
    console("-systray", url(user, password));
    Superviser su = supervisers().get(0);
    until("processes", () -> su.isConnected() && su.client.processCell != null && processes(su).size() == su.client.processCell.length, 30);
    synchronized (su) {
      // the client thread holds su until initialize has reloaded the graph it is filling
    }
    return su;
  }

  @SuppressWarnings("unchecked")
  protected List<Superviser> supervisers() throws Exception {
    Field f = DomainSuperviser.class.getDeclaredField("supervisers");
    f.setAccessible(true);
    return new ArrayList<Superviser>(((Map<ADTServerModel, Superviser>) f.get(console)).values());
  }

  protected Superviser superviser(String name) throws Exception {
    for (Superviser su : supervisers()) if (su.serverModel.getName().equals(name)) return su;
    return null;
  }

  /** The processes the graph shows. */
  protected static List<ProcessCell> processes(Superviser su) {
    List<ProcessCell> l = new ArrayList<ProcessCell>();
    for (CellView v : su.graph.getGraphLayoutCache().getRoots()) if (v.getCell() instanceof ProcessCell) l.add((ProcessCell) v.getCell());
    return l;
  }

  protected static ProcessCell process(Superviser su, String canonicalName) {
    return (ProcessCell) su.client.getMap().get(canonicalName);
  }

  /** Fires the action of the application as its menu item or button does, later on the event thread. */
  protected static void fire(JBApplication app, String action) {
    SwingUtilities.invokeLater(() -> app.getAction(action).actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, action)));
  }

  /** Waits for a showing window of that type that matches. */
  protected static <T extends Window> T window(Class<T> type, Predicate<T> p) throws InterruptedException {
    List<T> found = new ArrayList<T>();
    until(type.getSimpleName(), () -> {
      for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) found.add(type.cast(w));
      return !found.isEmpty();
    }, 20);
    return found.get(0);
  }

  protected static List<Component> components(Container c) {
    List<Component> l = new ArrayList<Component>();
    for (Component x : c.getComponents()) {
      l.add(x);
      if (x instanceof Container) l.addAll(components((Container) x));
    }
    return l;
  }

  protected static void until(String what, BooleanSupplier c, int seconds) throws InterruptedException {
    for (long end = System.currentTimeMillis() + seconds * 1000L; ; Thread.sleep(100)) {
      try {
        if (c.getAsBoolean()) return;
      } catch (RuntimeException e) {
        // the program fills its tables off the event thread, so a look may meet one half built
        if (System.currentTimeMillis() > end) throw e;
      }
      if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
    }
  }

  @After
  public void stopAll() throws Exception {
    if (console != null) {
      for (Superviser su : supervisers()) {
        try {
          su.stopSuperviser();
        } catch (RuntimeException e) {
          // Client.disconnect races the client thread's own disconnect (seen, left alone)
        }
      }
      console.mainFrame.dispose();
    }
    for (Window w : Window.getWindows()) w.dispose();
    if (server != null) server.stop();
  }
}
