/*
 * Base of the UI tests. Before each test it keeps DomainSuperviser's non-final static fields,
 * user.home and the default locale, and points user.home at a temporary folder. After each test it
 * closes dialogs, stops the clients, exits the program if needed and puts all of them back. Its
 * helpers run code on the event thread and wait (edt), or run it later and poll for the dialog it
 * opens (dialog). Other helpers build the program as main does (create, run, start), write server
 * list files, and reach program fields by reflection and components by type or text.
 */
package zenvizo.superviser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import zenvizo.adt.ADTServerModel;
import zenvizo.adt.server.ServerModel;
import zenvizo.ui.JBApplication;
import zenvizo.ui.PrefsModel;

/**
 * Starts the console as main does, with a temporary folder as home, and drives it as a user does.
 * Every window is closed and DomainSuperviser's static settings are put back after each test.
 */
abstract class UiTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  @Rule public Timeout timeout = Timeout.seconds(60);
  DomainSuperviser ds;
  /**
   * Maps each non-final static field of DomainSuperviser to its value before the test.
   */
  private final Map<Field, Object> statics = new HashMap<>();
  private String home;
  private Locale locale;

  /**
   * Unlike Runnable, a Job may throw checked exceptions, so test lambdas can call the reflection
   * helpers.
   */
  interface Job {
    void run() throws Exception;
  }

  @Before
  public void keep() throws Exception {
    for (Field f : DomainSuperviser.class.getDeclaredFields()) {
      // Final statics are skipped: reflection cannot set a static final field back.
      if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
        f.setAccessible(true);
        statics.put(f, f.get(null));
      }
    }
    home = System.getProperty("user.home");
    locale = Locale.getDefault();
    System.setProperty("user.home", tmp.getRoot().getPath());
  }

  @After
  public void restore() throws Exception {
    // Dialogs go first, so none is left open when the program exits.
    edt(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog) {
          w.dispose();
        }
      }
    });
    if (ds != null) {
      edt(() -> {
        for (Superviser su : supervisers().values()) {
          // Each client is stopped before exit. exit is called only while the frame is still
          // displayable, because some tests have already closed it.
          su.client.stopClient();
        }
        if (ds.mainFrame != null && ds.mainFrame.isDisplayable()) {
          ds.exit();
        }
      });
    }
    for (Map.Entry<Field, Object> e : statics.entrySet()) {
      // Puts back every kept static, so settings changed by one test do not reach the next.
      e.getKey().set(null, e.getValue());
    }
    System.setProperty("user.home", home);
    Locale.setDefault(locale);
  }

  /** Runs j on the event thread and waits; an assertion failing there fails the test. */
  static void edt(Job j) throws Exception {
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          j.run();
        } catch (Exception e) {
          // The checked exception is wrapped, because the Runnable given to invokeAndWait cannot
          // throw it.
          throw new RuntimeException(e);
        }
      });
    } catch (InvocationTargetException e) {
      // invokeAndWait wraps whatever the job throws. An Error such as a failed assertion is
      // rethrown as it is, so JUnit reports it as a failure; anything else is rethrown still
      // wrapped.
      if (e.getCause() instanceof Error) {
        throw (Error) e.getCause();
      }
      throw e;
    }
  }

  /** Runs j later on the event thread and returns the dialog it opens. */
  static JDialog dialog(Job j) throws Exception {
    // The job runs later, not with invokeAndWait, so the test thread stays free to find the dialog
    // while the job has not returned.
    SwingUtilities.invokeLater(() -> {
      try {
        j.run();
      } catch (Exception e) {
        // A failing job is only printed, and the test then fails with "no dialog opened".
        e.printStackTrace();
      }
    });
    // Polls up to 200 times at 50 ms, about 10 s, and returns the first showing JDialog of any
    // origin.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          return (JDialog) w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog opened");
  }

  /** The program built as main builds it. */
  static DomainSuperviser create(String... args) {
    PrefsModel model = new PrefsModel(null, null, (String[]) null);
    // The look and feel is set before the program is built, as in main.
    JBApplication.initLookAndFeel(model);
    return new DomainSuperviser(args, model, false);
  }

  /** Builds and launches the program as main does (on the event thread). */
  void run(String... args) {
    ds = create(args);
    ds.launch();
  }

  void start(String... args) throws Exception {
    edt(() -> run(args));
  }

  /** A server list file holding the servers named, auto-connect off. */
  File list(String... names) throws Exception {
    // Always writes servers.xml in the temporary folder, replacing the list of any earlier call.
    File f = new File(tmp.getRoot(), "servers.xml");
    SuperviserListManager m = new SuperviserListManager(new SuperviserListModel(), f);
    for (String n : names) {
      m.addADTServer(server(n));
    }
    m.saveServers();
    return f;
  }

  static ADTServerModel server(String name) {
    // Each test server gets address name.example, HTTP port 8080 and port 4010.
    ADTServerModel sm = new ADTServerModel(new ServerModel());
    sm.setName(name);
    sm.setAddress(name + ".example");
    sm.setProtocol("http");
    sm.setHttpPort(8080);
    sm.setPort(4010);
    return sm;
  }

  @SuppressWarnings("unchecked")
  static <T> T get(Object o, String field) throws Exception {
    // getDeclaredField looks only in the object's own class, not in its superclasses.
    Field f = o.getClass().getDeclaredField(field);
    f.setAccessible(true);
    return (T) f.get(o);
  }

  HashMap<ADTServerModel, Superviser> supervisers() throws Exception {
    return get(ds, "supervisers");
  }

  SuperviserListManager serverList() throws Exception {
    return get(ds, "serverListManager");
  }

  JTable table() throws Exception {
    return ((SuperviserListPanel) get(ds, "superviserListPanel")).getServerTable();
  }

  /** The item of a's menu bound to the action named cmd. */
  static JMenuItem item(JBApplication a, String menu, String cmd) {
    // The menu is found by its name, and the item by its action command, not by its text.
    for (Component c : a.getMenuBar().getMenu(menu).getMenuComponents()) {
      if (c instanceof JMenuItem && cmd.equals(((JMenuItem) c).getActionCommand())) {
        return (JMenuItem) c;
      }
    }
    throw new AssertionError(menu + " has no " + cmd);
  }

  JMenuItem item(String menu, String cmd) {
    return item(ds, menu, cmd);
  }

  /** Every component of type t inside c. */
  static <T> List<T> all(Container c, Class<T> t) {
    List<T> l = new ArrayList<>();
    // Searches depth first, so nested components are found too; a match is added before its own
    // descendants.
    for (Component x : c.getComponents()) {
      if (t.isInstance(x)) {
        l.add(t.cast(x));
      }
      if (x instanceof Container) {
        l.addAll(all((Container) x, t));
      }
    }
    return l;
  }

  static String texts(Container c) {
    StringBuilder sb = new StringBuilder();
    for (JLabel l : all(c, JLabel.class)) {
      sb.append(l.getText()).append('\n');
    }
    return sb.toString();
  }

  static AbstractButton button(Container c, String text) {
    // The first button found depth first whose text equals the given one.
    for (AbstractButton b : all(c, AbstractButton.class)) {
      if (text.equals(b.getText())) {
        return b;
      }
    }
    throw new AssertionError("no button " + text);
  }

  static void press(Container c, String text) throws Exception {
    edt(() -> button(c, text).doClick());
  }
}
