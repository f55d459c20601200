/* Stand-in for the maker's zenvizo.ui.JBApplication: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import zenvizo.ui.util.UIDefaultResourceTool;
import zenvizo.ui.util.UIFactory;
import zenvizo.ui.util.UIToolsBuilder;

/**
 * An application panel: tool bar on top, a center component, a status bar below, plus its own
 * actions, menu bar and popups built from text descriptions. The subclass constructs with
 * doInit false, sets its fields, then calls initAppli() and initLayout().
 */
public abstract class JBApplication extends JPanel {

  private static final Map<String, FileLock> locks = new ConcurrentHashMap<String, FileLock>();

  private UIDefaultResourceTool resourceTool;
  private UIToolsBuilder tools;
  private JBMenuBar menuBar;
  private JToolBar toolBar;
  private JToolBar shownToolBar;
  private JBStatusBar statusBar;
  private JComponent center;
  private JSplitPane leftSplit;
  private Thread hook;

  /**
   * @param model the preferences (not read by this stand-in)
   * @param doInit true runs initAppli() and initLayout() at once
   */
  public JBApplication(PrefsModel model, boolean doInit) {
    super(new BorderLayout());
    if (doInit) {
      initAppli();
      initLayout();
    }
  }

  /** Installs the look and feel named by the "lookAndFeel" preference, else the system one. */
  public static void initLookAndFeel(PrefsModel prefs) {
    String laf = prefs.getProperty("lookAndFeel");
    try {
      UIManager.setLookAndFeel(laf != null ? laf : UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      System.err.println("look and feel " + laf + ": " + e);
    }
  }

  /**
   * A frame, not yet shown, holding app with its menu bar, title and icons. app becomes the
   * running tool: it takes its lock and its shutdownHook() runs when the JVM stops.
   */
  public static JFrame getFrame(JBApplication app) {
    JFrame f = new JFrame(app.getApplicationName());
    f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    f.setJMenuBar(app.getMenuBar());
    f.getContentPane().add(app, BorderLayout.CENTER);
    ArrayList<Image> icons = new ArrayList<Image>();
    for (ImageIcon i : new ImageIcon[] {app.getSmallIcon(), app.getLargeIcon()}) {
      if (i != null) {
        icons.add(i.getImage());
      }
    }
    f.setIconImages(icons);
    LockTool(app.getLockName());
    app.hook = new Thread(app::shutdownHook);
    Runtime.getRuntime().addShutdownHook(app.hook);
    return f;
  }

  /** Three quarters of the screen, centered. */
  public static void initFrameSize(JBApplication app, JFrame frame) {
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    frame.setSize(d.width * 3 / 4, d.height * 3 / 4);
    frame.setLocationRelativeTo(null);
  }

  // The lock is a locked file in the temp directory; a second running instance is only reported.
  private static void LockTool(String lockName) {
    try {
      FileChannel ch = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), lockName),
                                        StandardOpenOption.CREATE, StandardOpenOption.WRITE);
      FileLock lock = ch.tryLock();
      if (lock != null) {
        locks.put(lockName, lock);
        return;
      }
      ch.close();
    }
    catch (IOException | OverlappingFileLockException e) {
    }
    System.err.println(lockName + ": another instance is running");
  }

  /** Releases the single-instance lock lockName. */
  public static void UnlockTool(String lockName) {
    FileLock lock = locks.remove(lockName);
    if (lock != null) {
      try {
        lock.channel().close();
      }
      catch (IOException ignore) {
      }
    }
  }

  public String getLockName() {
    return getPrefix() + ".lock";
  }

  /** Builds resources, tools, actions, menus, menu bar and tool bar, then the enabled states. */
  public void initAppli() {
    resourceTool = initResourceTool();
    tools = new UIToolsBuilder();
    initActions(tools);
    initDefaultMenusDesc(tools);
    menuBar = new JBMenuBar(resourceTool, tools, getMenubarDesc());
    toolBar = tools.createToolBar(resourceTool, getToolbarDesc());
    tools.enableOnly(enableAtStartup());
  }

  /** Builds the status bar, the center and the tool bar slot, then calls postInit(). */
  public void initLayout() {
    statusBar = createStatusbar();
    center = createCenterPanel(resourceTool, tools);
    add(center, BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
    if (toolBar.getComponentCount() > 0) {
      addToolBar(toolBar);
    }
    postInit();
  }

  /** Registers the framework's actions: about, javaenv, help and exit. */
  protected void initActions(UIToolsBuilder uiTool) {
    for (String name : new String[] {"about", "javaenv", "help", "exit"}) {
      uiTool.addAction(name, new AppAction(name));
    }
  }

  protected abstract UIDefaultResourceTool initResourceTool();

  /** Names of the top-level menus. */
  protected abstract String getMenubarDesc();

  /** Names of the tool bar actions, "|" for a separator. */
  protected abstract String getToolbarDesc();

  /** Registers the menu descriptions and radio groups. */
  protected abstract void initDefaultMenusDesc(UIToolsBuilder uiTool);

  /** Names of the actions enabled at start; every other action starts disabled. */
  protected abstract String[] enableAtStartup();

  public abstract ImageIcon getLargeIcon();

  public abstract ImageIcon getSmallIcon();

  public abstract String getApplicationName();

  public abstract String getPrefix();

  public JBStatusBar createStatusbar() {
    return new JBStatusBar();
  }

  /** By default a split pane of createLeftComponent and createMainPanel. */
  public JComponent createCenterPanel(UIDefaultResourceTool rs, UIToolsBuilder uiTool) {
    leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createLeftComponent(rs, uiTool), createMainPanel(rs, uiTool));
    leftSplit.setOneTouchExpandable(true);
    return leftSplit;
  }

  public JComponent createLeftComponent(UIDefaultResourceTool rs, UIToolsBuilder uiTool) {
    return new JPanel();
  }

  public JComponent createMainPanel(UIDefaultResourceTool rs, UIToolsBuilder uiTool) {
    return new JPanel();
  }

  /** Last step of initLayout(). */
  public void postInit() {
  }

  public void showHelp() {
  }

  public void showAbout() {
  }

  /** Called by exit() before the application stops. */
  public void cleanupBeforeExit() {
  }

  /** True when exit() must also stop the JVM. */
  public boolean doSystemExit() {
    return true;
  }

  /** Run when the JVM stops: releases the lock and cleans up. */
  public void shutdownHook() {
    UnlockTool(getLockName());
    cleanupBeforeExit();
  }

  /**
   * Cleans up, closes the window and stops the JVM when doSystemExit() says so; otherwise the
   * closed application gives back its lock and its shutdown hook at once.
   */
  public void exit() {
    cleanupBeforeExit();
    Window w = SwingUtilities.getWindowAncestor(this);
    if (w != null) {
      w.dispose();
    }
    if (doSystemExit()) {
      System.exit(0);
    }
    UnlockTool(getLockName());
    if (hook != null) {
      Runtime.getRuntime().removeShutdownHook(hook);
      hook = null;
    }
  }

  public JComponent getCenterPanel() {
    return center;
  }

  public JSplitPane getLeftSplitPane() {
    return leftSplit;
  }

  public UIDefaultResourceTool getResourceTool() {
    return resourceTool;
  }

  public UIToolsBuilder getToolsBuilder() {
    return tools;
  }

  public JBMenuBar getMenuBar() {
    return menuBar;
  }

  /** This application's own tool bar. */
  public JToolBar getToolBar() {
    return toolBar;
  }

  /** Shows tb as the tool bar, in place of the one shown before. */
  public void addToolBar(JToolBar tb) {
    removeToolBar();
    shownToolBar = tb;
    add(tb, BorderLayout.NORTH);
  }

  /** Removes the tool bar shown, if any. */
  public void removeToolBar() {
    if (shownToolBar != null) {
      remove(shownToolBar);
      shownToolBar = null;
    }
  }

  public JBStatusBar getStatusBar() {
    return statusBar;
  }

  public void setStatus(String s) {
    statusBar.setStatus(s);
  }

  /** The action registered under name for this application. */
  public Action getAction(String name) {
    return tools.getAction(name);
  }

  // Shows the Java runtime the application runs on.
  private void showJavaEnv() {
    String[] keys = {"java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch", "user.dir"};
    String[] lines = new String[keys.length + 1];
    for (int i = 0; i < keys.length; i++) {
      lines[i] = keys[i] + ": " + System.getProperty(keys[i]);
    }
    Runtime r = Runtime.getRuntime();
    lines[keys.length] = "memory: " + (r.totalMemory() - r.freeMemory()) / 1048576 + " MB used, " + r.maxMemory() / 1048576 + " MB max";
    UIFactory.MessageBox(this, (String) getAction("javaenv").getValue(Action.NAME), lines, JOptionPane.INFORMATION_MESSAGE);
  }

  /** The framework's own actions. */
  private class AppAction extends JBAbstractAction {

    AppAction(String name) {
      super(name, JBApplication.this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if ("about".equals(cmd)) {
        showAbout();
      }
      else if ("javaenv".equals(cmd)) {
        showJavaEnv();
      }
      else if ("help".equals(cmd)) {
        showHelp();
      }
      else if ("exit".equals(cmd)) {
        exit();
      }
    }
  }
}
