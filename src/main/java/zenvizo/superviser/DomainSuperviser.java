/*
 * Runs a desktop application that supervises a list of servers, with one Superviser object per
 * server kept in a map keyed by its ADTServerModel. The constructor works out the server-list and
 * properties paths, loads saved settings, and then applies command-line options so that they
 * override those settings. It then builds a Superviser for each listed server and prepares the
 * shared file choosers. The overridden JBApplication hooks supply the server table, an empty main
 * panel, the actions and the menus. Selecting a table row swaps that server's panel, menus,
 * toolbar, status and gauges into the window. On exit every Superviser is disconnected, and both
 * the server list and the properties file are written back.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenvizo.adt.ADTServer;
import zenvizo.adt.ADTServerModel;
import zenvizo.adt.server.ServerModel;
import zenvizo.ui.JBAbstractAction;
import zenvizo.ui.JBApplication;
import zenvizo.ui.JBMenuBar;
import zenvizo.ui.JBPopupMenu;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBStatusBar;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.MultiFileFilter;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.AppCloser;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIDefaultResourceTool;
import zenvizo.ui.util.UIFactory;
import zenvizo.ui.util.UIToolsBuilder;
import zenvizo.util.Cipher;
import zenvizo.util.URLParser;

/**
 * Main class to start Superviser as an application. This class extends
 * JBApplication and Superviser application manages servers.
 * 
 */

public class DomainSuperviser extends JBApplication {
  /**
   * Saved and loaded as the "ray" property; many of the static settings below are read elsewhere
   * in the package.
   */
  static int defaultRay = 130;

  // frame size and position
  int frameWidth = 1200;
  /**
   * Width and height are applied in launch, overriding whatever initFrameSize chose, and are
   * written back from the live frame on save.
   */
  int frameHeight = 768;
  /**
   * -1 means no saved position; launch moves the frame only when both frameX and frameY differ
   * from -1.
   */
  int frameX = -1;
  int frameY = -1;

  /**
   * Set by the -c option or the collapseOnStart property, whichever is applied last; getOpts runs
   * after loadProperties, so -c wins.
   */
  boolean collapseOnStart;
  /**
   * loadProperties raises any value below 1 to 1, so at least one item is laid out per line.
   */
  static int nbProcPerLine = 2;

  /**
   * Only read from and written to the properties file in this class.
   */
  static int spaceX = 350;
  static int spaceY = 350;

  /**
   * Backed by the "lineperpage" property; a value below 1 falls back to 20.
   */
  static int nbMsgPerPage = 20;

  /**
   * Not read or written anywhere in this class.
   */
  static int ffPage = 3;
  /**
   * In milliseconds judging by its floor; loadProperties raises anything under 1000 to 1000, so
   * 500 becomes 1000.
   */
  static int refreshTimeout = 20000;
  /**
   * Passed to setScale on every Superviser created in this class.
   */
  static double scale = 1.0;
  static boolean displayLineNumber = true;

  static boolean smallIcons;

  /**
   * Only takes effect in postInit, and only when fewer than two servers are listed.
   */
  boolean hideleft;
  /**
   * Chooses list or graph view for Supervisers built in the constructor and by the addserver
   * action; afterDisplay always uses graph view.
   */
  boolean listDisplay;

  /**
   * Divider position of the left split pane, applied in postInit and saved unchanged.
   */
  int leftPaneWidth = 210;
  /**
   * Loaded from the file path in the backgroundImage property; saveProperties does not write it
   * back.
   */
  static ImageIcon backgroundImage;
  /**
   * When true, saveProperties writes the word "default" rather than a hex colour, and
   * loadProperties then takes the look-and-feel panel background.
   */
  boolean useDefaultBackground = true;
  /**
   * Every colour below that loadProperties reads is parsed from a six-digit hex string, and
   * saveProperties writes it back in the same form.
   */
  static Color backgroundColor = new Color(255, 255, 255);
  static Color foregroundColor = new Color(0, 0, 0);

  /**
   * These three selection colours are written out by saveProperties.
   */
  static Color processSelectedColor = new Color(0, 0, 255);
  static Color groupSelectedColor = new Color(0, 0, 0);
  static Color cellSelectedColor = new Color(255, 0, 0);

  static Color edgeColor = new Color(163, 184, 204);
  static Color defaultActivityColor = new Color(230, 255, 230);
  static Color edgeActivityColor = new Color(0, 255, 0);
  static Color okActivityColor = new Color(0, 255, 0);
  static Color errorActivityColor = new Color(255, 0, 0);

  static Color warningDetailColor = new Color(255, 173, 35);
  static Color errorDetailColor = new Color(249, 29, 29);
  static Color infoDetailColor = new Color(66, 147, 255);

  /**
   * Three cumulative trace levels: -V sets all three, -v sets verbose and debug, and -d sets debug
   * only.
   */
  static boolean debug;
  static boolean verbose;
  static boolean veryVerbose;

  // various stuff
  String propertiesFileName;

  /**
   * Path of superviser.xml, which SuperviserListManager reads; -f replaces it before the manager
   * is built.
   */
  File configFile;
  String servers; // keep command line -f here
  /**
   * Set by -u and -p and handed out by getUser and getPassword; both stay null when the options
   * are absent.
   */
  String user;
  String password;
  /**
   * A server URL given by -me or -systray; it is used only when the server list starts out empty.
   */
  String firstServer;
  /**
   * Set by -systray; afterDisplay then adds the URL's server without showing the edit dialog.
   */
  boolean fromSystemTray;

  // static formats
  static SimpleDateFormat millisSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
  static SimpleDateFormat reverseSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  static SimpleDateFormat shortSdf = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
  static SimpleDateFormat daySdf = new SimpleDateFormat("dd/MM/yyyy");

  // Prefs Models
  PrefsModel prefsModel = new PrefsModel();

  // File Choosers.
  static JFileChooser prgChooser;
  /**
   * Static so other classes in the package can reach them; all four are built in the constructor.
   */
  static JFileChooser pdfChooser;
  static JFileChooser openDocChooser;
  static JFileChooser saveDocChooser;

  /**
   * The properties value, if present, wins; otherwise the constructor fills in a default that
   * depends on the operating system.
   */
  static String pdfViewer;

  /*********************** components ***************************/

  private SuperviserListModel superviserListModel;
  /**
   * Created in createLeftComponent, so table-related methods need the layout to be built first.
   */
  private SuperviserListPanel superviserListPanel;
  /**
   * Owns the ordered server list; its row indices match the rows of the server table.
   */
  private SuperviserListManager serverListManager;
  private JPanel superviserPanel;
  /**
   * One entry per listed server. Entries are added in the constructor, afterDisplay and the
   * addserver action, and removed by delserver.
   */
  private HashMap<ADTServerModel, Superviser> supervisers = new HashMap<ADTServerModel, Superviser>();
  /**
   * The Superviser whose panel is on screen; updateGauges, resetGauges and updateStatusBar act
   * only when called for this one.
   */
  private Superviser currentSuperviser;
  /**
   * These menus belong to the current Superviser's own menu bar and are borrowed; they are
   * remembered so updateRightPanel can remove them before adding the next Superviser's menus.
   */
  private JMenu filterMenu;
  private JMenu superviserMenu;
  /**
   * Created in createLeftComponent; showSuperviser calls reset on it, so it must exist before any
   * server is shown.
   */
  private Gauges gauges;

  /**
   * Built in postInit from the "serverPopup" menu description.
   */
  JBPopupMenu serverPopup;

  /**
   * Handed to the framework by createStatusbar; updateStatusBar copies the current Superviser's
   * status into it.
   */
  SuperviserStatusBar statusBar = new SuperviserStatusBar();
  JFrame mainFrame;

  /**
   * True only when started from main; doSystemExit returns it.
   */
  boolean exitOnQuit;

  /**
   * Application entry point.
   * 
   * @param args
   *          command line arguments
   */

  public static void main(String args[]) {
    // A preferences model with no source, used only to set the look and feel before the instance
    // and its loaded preferences exist.
    PrefsModel prefsModel = new PrefsModel(null, null, (String[]) null);
    JBApplication.initLookAndFeel(prefsModel);

    // -l is applied before construction, so the locale is already set while the constructor
    // fetches its resource strings; a trailing -l with no value is skipped. getOpts applies it
    // again later.
    for (int i = 0; i < args.length; i++) {
      if ("-l".equals(args[i]) && i < args.length - 1) {
        String lang = args[++i];
        Locale.setDefault(new Locale(lang, "", ""));
      }
    }
    // doInit is false and is passed through to JBApplication.
    DomainSuperviser domainSuperviser = new DomainSuperviser(args, prefsModel, false);
    domainSuperviser.setExitOnQuit(true);
    domainSuperviser.launch();
  }

  /**
   * DomainSuperviser class constructor
   * 
   * @param args
   *          command line arguments
   * @param model
   *          preferences model
   * @param doInit
   *          passed to JBApplication
   */

  public DomainSuperviser(String args[], PrefsModel model, boolean doInit) {
    super(model, doInit);
    superviserListModel = new SuperviserListModel();

    // The server list is $zenvizo.base/conf/superviser.xml, or ~/.zenvizo/superviser.xml when
    // zenvizo.base is unset. Example: zenvizo.base=/opt/jb gives /opt/jb/conf/superviser.xml.
    StringBuilder sb = new StringBuilder();
    // A path is built here even if it does not exist yet; SuperviserListManager is given this File
    // later.
    if (System.getProperty("zenvizo.base") != null) {
      sb.append(System.getProperty("zenvizo.base"));
      sb.append(File.separatorChar).append("conf");
    } else {
      sb.append(System.getProperty("user.home"));
      sb.append(File.separatorChar).append(".zenvizo");
    }

    sb.append(File.separatorChar).append("superviser.xml");

    configFile = new File(sb.toString());
    // servers holds the same path as text unless -f replaces both.
    servers = configFile.getAbsolutePath();

    // The properties file uses zenvizo.home, not zenvizo.base, and always sits under .zenvizo.
    // Example: zenvizo.home=/opt/jb gives /opt/jb/.zenvizo/superviser.properties.
    sb = new StringBuilder();
    if (System.getProperty("zenvizo.home") != null) {
      sb.append(System.getProperty("zenvizo.home"));
    } else {
      sb.append(System.getProperty("user.home"));
    }
    sb.append(File.separatorChar).append(".zenvizo");
    sb.append(File.separatorChar).append("superviser.properties");

    File prop = new File(sb.toString());
    propertiesFileName = prop.getAbsolutePath();

    // Only the first -prop that has a value counts, because of the break; argprop also stops a
    // default file from being created when -prop is used.
    boolean argprop = false;
    for (int i = 0; i < args.length; i++) {
      if ("-prop".equals(args[i]) && i < args.length - 1) {
        propertiesFileName = args[++i];
        argprop = true;
        break;
      }
    }

    // Any load failure is printed and the field defaults stay in place, so a corrupt file does not
    // stop startup.
    try {
      loadProperties();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Writes a properties file with the current values only when the default file is missing and
    // no -prop was given. This runs before getOpts, so command-line flags are not part of this
    // first file.
    if (!argprop && !prop.exists()) {
      saveProperties(prop);
    }
    getOpts(args);

    serverListManager = new SuperviserListManager(superviserListModel, configFile);
    // Each Superviser starts with the loaded scale and the view chosen by listDisplay, and is
    // keyed by the same model object that the list manager returns.
    for (int i = 0; i < serverListManager.size(); i++) {
      ADTServerModel sm = serverListManager.getADTServer(i);
      Superviser su = new Superviser(this, sm);
      su.setScale(scale);
      if (listDisplay) {
        su.setViewList();
      } else {
        su.setViewGraph();
      }
      supervisers.put(serverListManager.getADTServer(i), su);
    }

    // executable Chooser
    prgChooser = new JFileChooser();
    // The executable chooser starts in the platform's programs folder and, on Windows, is filtered
    // to .exe files.
    prgChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    prgChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // The os.name check uppercases the name, so any name starting with "windows" in any case
    // counts as Windows.
    if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
      prgChooser.setCurrentDirectory(new File("C:\\Program Files"));
      String[] extension = {"exe"};
      MultiFileFilter ff = new MultiFileFilter(extension, "");
      prgChooser.setFileFilter(ff);
      // The default viewer is used only when no pdfViewer property was loaded; the same check in
      // the PDF chooser block below then finds it already set.
      if (pdfViewer == null) {
        pdfViewer = "C:\\Program Files\\Adobe\\Acrobat 7.0\\Reader\\AcroRd32.exe";
      }
    } else {
      prgChooser.setCurrentDirectory(new File("/usr/bin"));
      if (pdfViewer == null) {
        pdfViewer = "acroread";
      }
    }
    prgChooser.setDialogTitle(getResourceString("openWith"));
    prgChooser.setApproveButtonText(getResourceString("choose"));

    // pdf viewer Chooser
    pdfChooser = new JFileChooser();
    pdfChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    pdfChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
      pdfChooser.setCurrentDirectory(new File("C:\\Program Files"));
      String[] extension = {"exe"};
      MultiFileFilter ff = new MultiFileFilter(extension, "");
      pdfChooser.setFileFilter(ff);
      if (pdfViewer == null) {
        pdfViewer = "C:\\Program Files\\Adobe\\Acrobat 7.0\\Reader\\AcroRd32.exe";
      }
    } else {
      pdfChooser.setCurrentDirectory(new File("/usr/bin"));
      if (pdfViewer == null) {
        pdfViewer = "acroread";
      }
    }
    pdfChooser.setDialogTitle(getResourceString("openPdfWith"));
    pdfChooser.setApproveButtonText(getResourceString("choose"));

    // open files Chooser
    openDocChooser = new JFileChooser();
    openDocChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    openDocChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Both document choosers start in the process's working directory.
    openDocChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
    openDocChooser.setDialogTitle(getResourceString("loadFile"));
    openDocChooser.setApproveButtonText(getResourceString("loadName"));

    // save Files Chooser
    saveDocChooser = new JFileChooser();
    saveDocChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    saveDocChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    saveDocChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
    saveDocChooser.setDialogTitle(getResourceString("saveFile"));
    saveDocChooser.setApproveButtonText(getResourceString("saveName"));

  }

  /**
   * Stop Runtime Hook. Some clean ups.
   * 
   */

  public void shutdownHook() {
    // Releases the application lock, then forces debug on so that cleanupBeforeExit traces every
    // disconnect during shutdown.
    JBApplication.UnlockTool(getLockName());
    debug = true;
    cleanupBeforeExit();
  }

  /**
   * launch application
   * 
   */

  public void launch() {
    // initAppli and initLayout come from JBApplication. The frame fetched afterwards is sized from
    // the loaded settings and gets an AppCloser as its window listener.
    initAppli();
    initLayout();
    mainFrame = JBApplication.getFrame(this);
    JBApplication.initFrameSize(this, mainFrame);
    mainFrame.addWindowListener(new AppCloser(this));
    mainFrame.setSize(frameWidth, frameHeight);
    if (frameX != -1 && frameY != -1) {
      mainFrame.setLocation(frameX, frameY);
    }

    mainFrame.setVisible(true);
    // Runs only after the frame is visible, so any add-server dialog it opens comes after the main
    // window is shown.
    afterDisplay();
  }

  public void setExitOnQuit(boolean b) {
    exitOnQuit = b;
  }

  /**
   * Options that take a value need a following argument; at the end of the list they are ignored.
   * When a value is consumed, i already points at it, so "-u bob" traces as args[1]=[bob], without
   * the flag.
   */
  private void getOpts(String args[]) {
    for (int i = 0; i < args.length; i++) {
      // hides the password value in the trace below
      boolean secret = false;
      if ("-u".equals(args[i]) && i < args.length - 1) {
        user = args[++i];
      } else if ("-p".equals(args[i]) && i < args.length - 1) {
        password = args[++i];
        secret = true;
      } else if ("-me".equals(args[i]) && i < args.length - 1) {
        firstServer = args[++i];
      } else if ("-systray".equals(args[i]) && i < args.length - 1) {
        // -systray also takes the server URL, just like -me, but afterDisplay then skips the edit
        // dialog.
        fromSystemTray = true;
        firstServer = args[++i];
      } else if ("-d".equals(args[i])) {
        debug = true;
      } else if ("-v".equals(args[i])) {
        verbose = true;
        debug = true;
      } else if ("-V".equals(args[i])) {
        veryVerbose = true;
        verbose = true;
        debug = true;
      } else if ("-f".equals(args[i]) && i < args.length - 1) {
        // Replaces both the text path and the File; this works only because the list manager is
        // created after getOpts.
        servers = args[++i];
        configFile = new File(servers);
      } else if ("-l".equals(args[i]) && i < args.length - 1) {
        String lang = args[++i];
        Locale.setDefault(new Locale(lang, "", ""));
      } else if ("-c".equals(args[i])) {
        collapseOnStart = true;
      }
      System.err.println("args[" + i + "]=[" + (secret ? "****" : args[i]) + "]");
    }

    // A -Ddebug=true system property turns debug on even without -d, and nothing here turns it
    // off.
    if ("true".equals(System.getProperty("debug"))) {
      debug = true;
    }
  }

  /**
   * Does nothing when the file is missing. Each key is parsed on its own, so a bad value keeps
   * that field's previous value and the remaining keys still load.
   */
  void loadProperties() throws Exception {
    File prop = new File(propertiesFileName);
    if (prop.exists()) {
      Properties properties = new Properties();
      try (FileInputStream in = new FileInputStream(prop)) {
        properties.load(in);
      }
      // Replaces the field's preferences model with one built from the same Properties.
      prefsModel = new PrefsModel(properties);
      String s;
      if ((s = properties.getProperty("ray")) != null) {
        try {
          defaultRay = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("width")) != null) {
        try {
          frameWidth = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("height")) != null) {
        try {
          frameHeight = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("x")) != null) {
        try {
          frameX = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("y")) != null) {
        try {
          frameY = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("leftPaneWidth")) != null) {
        try {
          leftPaneWidth = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("scale")) != null) {
        try {
          scale = Double.parseDouble(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("collapseOnStart")) != null) {
        try {
          // new Boolean(s) yields true only for "true", ignoring case; any other text, such as
          // "yes", gives false without an exception.
          collapseOnStart = new Boolean(s).booleanValue();
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("smallIcons")) != null) {
        try {
          smallIcons = new Boolean(s).booleanValue();
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("hideleft")) != null) {
        try {
          hideleft = new Boolean(s).booleanValue();
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("listDisplay")) != null) {
        try {
          listDisplay = new Boolean(s).booleanValue();
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("displayLineNumber")) != null) {
        try {
          displayLineNumber = new Boolean(s).booleanValue();
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("verbose")) != null) {
        try {
          verbose = new Boolean(s).booleanValue();
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("debug")) != null) {
        try {
          debug = new Boolean(s).booleanValue();
        } catch (Exception ignore) {}
      }
      if ((s = properties.getProperty("lineperpage")) != null) {
        try {
          nbMsgPerPage = Integer.parseInt(s);
          if (nbMsgPerPage < 1) {
            nbMsgPerPage = 20;
          }
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("nbProcPerLine")) != null) {
        try {
          nbProcPerLine = Integer.parseInt(s);
          if (nbProcPerLine < 1) {
            nbProcPerLine = 1;
          }
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("spaceX")) != null) {
        try {
          spaceX = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("spaceY")) != null) {
        try {
          spaceY = Integer.parseInt(s);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("refreshTimeout")) != null) {
        try {
          refreshTimeout = Integer.parseInt(s);
          if (refreshTimeout < 1000) {
            refreshTimeout = 1000;
          }
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("defaultActivityColor")) != null) {
        // A leading # is optional. The first six characters are read as three hex pairs, so
        // "#1a2b3c" gives Color(26, 43, 60); fewer than six characters throws and is ignored, and
        // extra characters are not read.
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          defaultActivityColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("edgeActivityColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          edgeActivityColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("okActivityColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          okActivityColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("errorActivityColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          errorActivityColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("backgroundColor")) != null) {
        // "default" takes the background of a fresh JPanel, i.e. the current look and feel's panel
        // colour, and marks it as the default for saving.
        if ("default".equals(s)) {
          JPanel jp = new JPanel();
          backgroundColor = jp.getBackground();
          useDefaultBackground = true;
        } else {
          if (s.startsWith("#")) {
            s = s.substring(1);
          }
          try {
            int r = Integer.parseInt(s.substring(0, 2), 16);
            int v = Integer.parseInt(s.substring(2, 4), 16);
            int b = Integer.parseInt(s.substring(4, 6), 16);
            backgroundColor = new Color(r, v, b);
            // The flag is cleared only once all three parts have parsed, so a bad hex value leaves
            // both the colour and the flag as they were.
            useDefaultBackground = false;
          } catch (Exception ignore) {}
        }
      }

      if ((s = properties.getProperty("foregroundColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          foregroundColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("edgeColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          edgeColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("warningDetailColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          warningDetailColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("errorDetailColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          errorDetailColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("infoDetailColor")) != null) {
        if (s.startsWith("#")) {
          s = s.substring(1);
        }
        try {
          int r = Integer.parseInt(s.substring(0, 2), 16);
          int v = Integer.parseInt(s.substring(2, 4), 16);
          int b = Integer.parseInt(s.substring(4, 6), 16);
          infoDetailColor = new Color(r, v, b);
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("backgroundImage")) != null) {
        try {
          // Treats the value as a file path for ImageIcon.
          backgroundImage = new ImageIcon(s, "");
        } catch (Exception ignore) {}
      }

      if ((s = properties.getProperty("pdfViewer")) != null) {
        pdfViewer = s;
      }
    }
  }

  /**
   * A null file falls back to the same default path the constructor builds from zenvizo.home or
   * user.home.
   */
  void saveProperties(File prop) {
    if (prop == null) {
      StringBuilder sb = new StringBuilder();
      if (System.getProperty("zenvizo.home") != null) {
        sb.append(System.getProperty("zenvizo.home"));
      } else {
        sb.append(System.getProperty("user.home"));
      }
      sb.append(File.separatorChar).append(".zenvizo");
      sb.append(File.separatorChar).append("superviser.properties");
      prop = new File(sb.toString());
    }
    File dir = prop.getParentFile();
    // Creates the .zenvizo directory first so that the stream below can be opened on a fresh
    // install.
    dir.mkdirs();
    Properties properties = new Properties();
    properties.setProperty("ray", "" + defaultRay);

    // Frame geometry is written only when a frame is found; otherwise the width, height, x and y
    // keys are left out of the file.
    Frame frame = UIFactory.GetFrame(this);
    if (frame != null) {
      properties.setProperty("width", "" + frame.getWidth());
      properties.setProperty("height", "" + frame.getHeight());
      properties.setProperty("x", "" + frame.getX());
      properties.setProperty("y", "" + frame.getY());
    }
    properties.setProperty("scale", "" + scale);
    properties.setProperty("collapseOnStart", "" + collapseOnStart);
    properties.setProperty("smallIcons", "" + smallIcons);
    properties.setProperty("hideleft", "" + hideleft);
    properties.setProperty("listDisplay", "" + listDisplay);
    properties.setProperty("displayLineNumber", "" + displayLineNumber);
    properties.setProperty("nbProcPerLine", "" + nbProcPerLine);
    properties.setProperty("spaceX", "" + spaceX);
    properties.setProperty("spaceY", "" + spaceY);
    properties.setProperty("lineperpage", "" + nbMsgPerPage);
    properties.setProperty("refreshTimeout", "" + refreshTimeout);
    properties.setProperty("leftPaneWidth", "" + leftPaneWidth);

    if (useDefaultBackground) {
      properties.setProperty("backgroundColor", "default");
    } else {
      // Writes lowercase two-digit hex per channel, e.g. Color(255, 173, 35) becomes "#ffad23",
      // which loadProperties parses back to the same colour.
      String col = String.format("#%02x%02x%02x", backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue());
      properties.setProperty("backgroundColor", col);
    }

    String col = String.format("#%02x%02x%02x", foregroundColor.getRed(), foregroundColor.getGreen(), foregroundColor.getBlue());
    properties.setProperty("foregroundColor", col);

    col = String.format("#%02x%02x%02x", processSelectedColor.getRed(), processSelectedColor.getGreen(), processSelectedColor.getBlue());
    properties.setProperty("processSelectedColor", col);

    col = String.format("#%02x%02x%02x", groupSelectedColor.getRed(), groupSelectedColor.getGreen(), groupSelectedColor.getBlue());
    properties.setProperty("groupSelectedColor", col);

    col = String.format("#%02x%02x%02x", cellSelectedColor.getRed(), cellSelectedColor.getGreen(), cellSelectedColor.getBlue());
    properties.setProperty("cellSelectedColor", col);

    col = String.format("#%02x%02x%02x", edgeColor.getRed(), edgeColor.getGreen(), edgeColor.getBlue());
    properties.setProperty("edgeColor", col);

    col = String.format("#%02x%02x%02x", defaultActivityColor.getRed(), defaultActivityColor.getGreen(), defaultActivityColor.getBlue());
    properties.setProperty("defaultActivityColor", col);

    col = String.format("#%02x%02x%02x", edgeActivityColor.getRed(), edgeActivityColor.getGreen(), edgeActivityColor.getBlue());
    properties.setProperty("edgeActivityColor", col);

    col = String.format("#%02x%02x%02x", okActivityColor.getRed(), okActivityColor.getGreen(), okActivityColor.getBlue());
    properties.setProperty("okActivityColor", col);

    col = String.format("#%02x%02x%02x", errorActivityColor.getRed(), errorActivityColor.getGreen(), errorActivityColor.getBlue());
    properties.setProperty("errorActivityColor", col);

    col = String.format("#%02x%02x%02x", warningDetailColor.getRed(), warningDetailColor.getGreen(), warningDetailColor.getBlue());
    properties.setProperty("warningDetailColor", col);

    col = String.format("#%02x%02x%02x", errorDetailColor.getRed(), errorDetailColor.getGreen(), errorDetailColor.getBlue());
    properties.setProperty("errorDetailColor", col);

    col = String.format("#%02x%02x%02x", infoDetailColor.getRed(), infoDetailColor.getGreen(), infoDetailColor.getBlue());
    properties.setProperty("infoDetailColor", col);

    // pdfViewer is left out of the file when it is null.
    if (pdfViewer != null) {
      properties.setProperty("pdfViewer", pdfViewer);
    }

    // A write error is printed, and shown when the event thread saves (not in the shutdown hook,
    // while exit waits for it); the settings of this run are then not kept.
    try (FileOutputStream out = new FileOutputStream(prop)) {
      properties.store(out, "Superviser properties");
    } catch (IOException ioe) {
      ioe.printStackTrace();
      if (SwingUtilities.isEventDispatchThread()) {
        String[] m = {ioe.toString()};
        UIFactory.WarningBox(this, Superviser.getResourceString("error"), m);
      }
    }
  }

  /**
   * return true if system should exit onApplicationClose
   * 
   */

  public boolean doSystemExit() {
    return (exitOnQuit);
  }

  /**
   * cleanup before exit
   * 
   */

  public void cleanupBeforeExit() {
    // Disconnects every Superviser first, then saves the server list and the settings.
    if (debug) {
      System.err.println("cleanupBeforeExit...");
    }

    Iterator it = supervisers.keySet().iterator();
    while (it.hasNext()) {

      // Each disconnect has its own try block, so one failing server does not stop the others from
      // being disconnected; failures are printed only in debug mode.
      try {
        ADTServerModel key = (ADTServerModel) it.next();
        Superviser su = supervisers.get(key);
        if (debug) {
          System.err.println("disconnecting superviser " + su);
        }
        su.disconnect();
        if (debug) {
          System.err.println("superviser disconnected");
        }
      } catch (Exception e) {
        if (debug) {
          e.printStackTrace();
        }
      }

    }

    // If saving the server list throws, the catch still saves the properties, so the settings are
    // written in both paths.
    try {
      serverListManager.saveServers();
      saveProperties(null);
    } catch (Exception e) {
      e.printStackTrace();
      saveProperties(null);
    }
  }

  /**
   * show messages.
   * 
   */

  void displayMessage(String s) {
    // Despite the name, the text is shown in a warning box titled with the "error" resource.
    String[] m = {s};
    UIFactory.WarningBox(this, getResourceString("error"), m);
  }

  String getUser() {
    return user;
  }

  String getPassword() {
    return password;
  }

  // Define image icons
  public ImageIcon getLargeIcon() {
    // No large icon is supplied; only the small icon has a resource.
    return null;
  }

  public ImageIcon getSmallIcon() {
    return getImageIcon("superviserIcon");
  }

  public String getApplicationName() {
    return getResourceString("superviserName");
  }

  // Define properties file prefix
  public String getPrefix() {
    // Used by the framework as the key prefix for this application's properties.
    return "superviser";
  }

  // Create the remainder of the resource loader tool
  protected UIDefaultResourceTool initResourceTool() {
    // Resources come from Superviser's loader under the "Superviser." key prefix.
    return new UIDefaultResourceTool(Superviser.superviserResLoader, "Superviser.", false);
  }

  // MenuBar creation helpers - see JBApplication.java for details.
  protected String getMenubarDesc() {
    // Space-separated keys of the menus in the menu bar; each is described in
    // initDefaultMenusDesc.
    return "serverList helpm";
  }

  protected void initDefaultMenusDesc(UIToolsBuilder uiTool) {
    // updateRightPanel rewires positions 3 and 4 of this menu, which are connect and disconnect
    // when each "-" also takes a position. Changing this order must be matched there.
    uiTool.addMenu("serverList", "addserver delserver - connect disconnect properties - exit");
    uiTool.addMenu("serverPopup", "properties detail reset");
    uiTool.addMenu("helpm", "help - about - javaenv");
  }

  // Define the help and about features
  public void showHelp() {
    // The second line is a fixed English string, not a resource.
    String[] mess = {getResourceString("zenvizoSuperviser"), "Help will be shortly available here"};
    UIFactory.MessageBox(this, getResourceString("help"), mess, 1);
  }

  public void showAbout() {
    String[] mess = {getResourceString("zenvizoSuperviser"), getResourceString("superviserVersion"), getResourceString("copyright"),
        getResourceString("visitUs"), ""};
    // The fifth line stays empty unless the current Superviser is connected; it then shows the
    // bytes received and the start time formatted with shortSdf.
    if (currentSuperviser != null && currentSuperviser.isConnected()) {
      mess[4] = "(" + currentSuperviser.receivedBytes + " bytes received since " + shortSdf.format(new Date(currentSuperviser.startTime)) + ")";
    }

    UIFactory.MessageBox(this, getResourceString("about"), mess, 1);
  }

  protected String getToolbarDesc() {
    return "";
  }

  protected String[] enableAtStartup() {
    // connect, disconnect, detail and reset are not in this list; the popup's actions are enabled
    // later by showServerPopup.
    final String[] keys = {"serverList", "addserver", "delserver", "properties", "exit", "help", "about", "javaenv"};
    return keys;
  }

  public JBStatusBar createStatusbar() {
    return statusBar;
  }

  public void postInit() {
    // The saved width is also kept as the last divider location, so a collapsed pane can be
    // reopened to it.
    getLeftSplitPane().setDividerLocation(leftPaneWidth);
    if (hideleft && serverListManager.size() < 2) {
      getLeftSplitPane().setLastDividerLocation(leftPaneWidth);
      getLeftSplitPane().setDividerLocation(0);
    }

    try {
      // Selects the first row, which fires SelectionControler and shows that server; with an empty
      // table the exception is ignored.
      superviserListPanel.getServerTable().getSelectionModel().setSelectionInterval(0, 0);
    } catch (Exception ignore) {}

    serverPopup = new JBPopupMenu(getResourceTool(), getToolsBuilder());
    serverPopup.createPopup("serverPopup");

    // Then shows the first server whose Superviser is already connected and selects its row. The
    // loop stops after that server, even if showing it failed.
    for (int i = 0; i < serverListManager.size(); i++) {
      ADTServerModel sm = serverListManager.getADTServer(i);
      Superviser su = supervisers.get(sm);
      if (!su.isConnected()) {
        continue;
      }
      try {
        showSuperviser(sm);
        superviserListPanel.getServerTable().setRowSelectionInterval(i, i);
      } catch (Exception ee) {
        System.err.println("srv " + i);
        ee.printStackTrace();
      }
      break;
    }
  }

  void afterDisplay() {
    // Runs only when no server is listed. The user gets a server from the firstServer URL or from
    // the edit dialog.
    if (serverListManager.size() == 0) {
      final ADTServerModel sm = new ADTServerModel(new ServerModel());
      sm.setProtocol("http");
      if (firstServer != null) {
        try {
          // Maps URL parts onto the model: host to address, port to HTTP port, file to server name
          // and to the name "file@host", and the anchor to the numeric port. If a step throws, the
          // fields set before it remain.
          URLParser url = new URLParser(firstServer);
          sm.setProtocol(url.getProtocol());
          sm.setAddress(url.getHost());
          sm.setHttpPort(url.getPort());
          sm.setZenvizoServerName(url.getFile());
          sm.setName(url.getFile() + "@" + url.getHost());
          sm.setUser(url.getUser());
          if (url.getPassword() != null) {
            // The password is stored only in encrypted form, through Cipher.
            sm.setEncPassword(Cipher.crypt("ADT", url.getPassword()));
          }
          sm.setPort(Integer.parseInt(url.getAnchor()));
          sm.setAutoConnect(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // With -systray the server is added and shown at once, without a dialog; otherwise it is
      // added only if the dialog is accepted, and it is not shown.
      if (fromSystemTray) {
        final Superviser su = new Superviser(this, sm);
        su.setViewGraph();
        su.setScale(scale);
        supervisers.put(sm, su);
        serverListManager.addADTServer(sm);
        showSuperviser(sm);
      } else {
        if (editServer(sm, getResourceString("addNewServer"))) {
          final Superviser su = new Superviser(this, sm);
          su.setViewGraph();
          su.setScale(scale);
          supervisers.put(sm, su);
          serverListManager.addADTServer(sm);
        }
      }
    }

  }

  /*******************************************************************************/
  /* UIDefaultResourceTool Loaders */
  /*******************************************************************************/

  @Override
  protected void initActions(UIToolsBuilder uiTool) {
    // Each action name here is one that DomainAction.actionPerformed dispatches on; adding a
    // command needs both an entry here and a branch there.
    super.initActions(uiTool);
    uiTool.addAction("addserver", new DomainAction("addserver"));
    uiTool.addAction("delserver", new DomainAction("delserver"));
    uiTool.addAction("properties", new DomainAction("properties"));
    uiTool.addAction("detail", new DomainAction("detail"));
    uiTool.addAction("reset", new DomainAction("reset"));
    uiTool.addAction("exit", new DomainAction("exit"));
    uiTool.addAction("help", new DomainAction("help"));
  }

  public static String getResourceString(String nm) {
    return Superviser.getResourceString(nm);
  }

  public static ImageIcon getImageIcon(String nm) {
    return UIConstant.IconResLoader.getImageIcon(nm);
  }

  /*******************************************************************************/
  /* Main Panel creation */
  /*******************************************************************************/

  public JComponent createLeftComponent(UIDefaultResourceTool rsTool, UIToolsBuilder uiTool) {
    // The server table sits in a titled panel, with the gauges below it.
    JPanel pane = new JPanel(new BorderLayout());
    JBTitledPanel tPane = PanelFactory.CreateTitledPanel(getResourceString("serverList"));
    superviserListPanel = new SuperviserListPanel(this, serverListManager.getServerListModel());
    ListSelectionModel lsm = superviserListPanel.getServerTable().getSelectionModel();
    // Registers the listener that switches the displayed server whenever the selection settles.
    lsm.addListSelectionListener(new SelectionControler());
    tPane.setMainComponent(superviserListPanel);
    pane.add(tPane, BorderLayout.CENTER);
    gauges = new Gauges();
    pane.add(gauges, BorderLayout.SOUTH);
    return (pane);
  }

  public JComponent createMainPanel(UIDefaultResourceTool rsTool, UIToolsBuilder uiTool) {
    // Starts empty; showSuperviser puts the selected Superviser's panel into its centre.
    superviserPanel = new JPanel(new BorderLayout());
    return (superviserPanel);
  }

  /*******************************************************************************/
  /* ActionListeners and other Listeners */
  /*******************************************************************************/

  class SelectionControler implements ListSelectionListener {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Skips the intermediate events fired while a selection is still changing, so a server is
      // switched only once per selection.
      if (e.getValueIsAdjusting()) {
        return;
      }
      ADTServerModel asModel;

      int[] rows = superviserListPanel.getServerTable().getSelectedRows();
      // Exactly one selected row picks that server. If zero or several rows are selected and only
      // one server exists, row 0 is selected again, which fires this listener once more. Otherwise
      // the model is null and showSuperviser leaves the display unchanged.
      if (rows != null && rows.length == 1) {
        asModel = serverListManager.getADTServer(rows[0]);
      } else if (serverListManager.getServerListModel().size() == 1) {
        asModel = serverListManager.getADTServer(0);
        superviserListPanel.getServerTable().setRowSelectionInterval(0, 0);
      } else {
        asModel = null;
      }
      showSuperviser(asModel);
    }

  }

  /**
   * Sends the "serverError" request on the Superviser's client, only for a connected server; a
   * send failure is printed.
   */
  void showServerInfo(ADTServerModel model) {
    if (model == null) {
      return;
    }

    Superviser superviser = supervisers.get(model);
    if (superviser != null && superviser.isConnected()) {
      try {
        superviser.client.send("serverError");
      } catch (Exception ioe) {
        ioe.printStackTrace();
      }
    }
  }

  /**
   * Does nothing for a null model, an unknown model or a server that is not connected.
   */
  void resetServerInfo(ADTServerModel model) {
    if (model == null) {
      return;
    }

    Superviser superviser = supervisers.get(model);
    if (superviser != null && superviser.isConnected()) {
      superviser.resetServerInfo();
    }
  }

  /**
   * Ignores a null model; otherwise it clears the centre panel before adding the new Superviser's
   * panel, so only one is ever shown.
   */
  void showSuperviser(ADTServerModel model) {
    if (model == null) {
      return;
    }

    superviserPanel.removeAll();
    Superviser superviser = supervisers.get(model);
    System.err.println("showSuperviser: model=" + model + " su=" + superviser);

    if (superviser != null) {
      superviserPanel.add(superviser.getCenterPanel(), BorderLayout.CENTER);
      currentSuperviser = superviser;
      // Gauges are cleared when switching, then filled from the new Superviser's snapshot by
      // updateGauges below.
      gauges.reset();
    }
    currentSuperviser.refreshAll();
    updateRightPanel(superviser);
    updateGauges(superviser);
  }

  boolean editServer(ADTServerModel model, String title) {
    // The dialog edits a clone, so Cancel leaves the model untouched. Only when button 1 is
    // pressed is the edited server copied back and the model pushed to an existing Superviser.
    ADTServerModel copy = new ADTServerModel((ADTServer) model.getADTServer().clone(), null);
    JPanel pane = new ServerPanel(copy);
    JBPrefs dialog = JBPrefs.CreateJBPrefs(getCenterPanel(), title, pane, 450, 160, 3);
    dialog.setVisible(true);
    if (dialog.getButtonPressed() == 1) {
      model.setADTServer(copy.getADTServer());
      Superviser superviser = supervisers.get(model);
      if (superviser != null) {
        superviser.setADTServerModel(model);
      }
      return true;
    }
    return false;
  }

  /**
   * Connects only when the client is not already started, so repeated calls do not reconnect. It
   * then updates the model's loaded state, the menus and the gauges.
   */
  void runSuperviser(ADTServerModel model) {
    Superviser superviser = supervisers.get(model);
    if (!superviser.client.isStarted()) {
      superviser.connect();
      model.setLoaded(1);
      updateRightPanel(superviser);
      updateGauges(superviser);
    }
  }

  /**
   * Calls for a Superviser that is not on screen are dropped; its data appears when showSuperviser
   * switches to it.
   */
  void updateGauges(Superviser superviser) {
    if (superviser == currentSuperviser) {
      gauges.updateGauges(superviser.snapshot);
    }
  }

  void resetGauges(Superviser superviser) {
    if (superviser == currentSuperviser) {
      gauges.reset();
    }
  }

  /**
   * Points the connect and disconnect items of serverList at the actions of the first two items of
   * the Superviser's "connection" menu. It then swaps in that Superviser's filters and superviser
   * menus and its toolbar.
   */
  void updateRightPanel(Superviser superviser) {
    JBMenuBar mb = getMenuBar();
    JMenu jm = mb.getMenu("serverList");
    JMenu helpm = mb.getMenu("helpm");

    if (superviser != null) {
      JMenu sjm = superviser.getMenuBar().getMenu("connection");

      JMenuItem mi = sjm.getItem(0);
      jm.getItem(3).setAction(mi.getAction());

      mi = sjm.getItem(1);
      jm.getItem(4).setAction(mi.getAction());
    }

    if (filterMenu != null) {
      // Removes the previously borrowed menus and the help menu, so help can be added back last
      // and stay at the right end.
      mb.remove(filterMenu);
    }
    if (superviserMenu != null) {
      mb.remove(superviserMenu);
    }
    if (helpm != null) {
      mb.remove(helpm);
    }

    removeToolBar();

    if (superviser != null) {
      filterMenu = superviser.getMenuBar().getMenu("filters");
      mb.add(filterMenu);
      superviserMenu = superviser.getMenuBar().getMenu("superviser");
      mb.add(superviserMenu);
      addToolBar(superviser.getToolBar());
      updateStatusBar(superviser);
    }
    // The help menu is added back even when no Superviser is given, in which case only the
    // borrowed menus and the toolbar are dropped.
    mb.add(helpm);

    // The menu bar and toolbar change after the frame is visible, so the layout is redone and
    // repainted.
    validate();
    repaint();
  }

  void updateStatusBar(Superviser superviser) {
    if (superviser == currentSuperviser) {
      statusBar.setStatus(superviser.getStatusBar().getStatus());
      statusBar.setConnected(superviser.isConnected());
      String s = null;
      // A non-zero infoFilter wins over eisFilter, which wins over the text filter. A code with no
      // case here leaves s null, and the status bar then shows no filter.
      if (superviser.infoFilter != 0) {
        switch (superviser.infoFilter) {
          case 1:
            s = getResourceString("errorFilterName");
            break;
          case 2:
            s = getResourceString("warningFilterName");
            break;
          case 8:
            s = getResourceString("infoFilterName");
            break;
          case 11:
            s = getResourceString("noticeFilterName");
            break;
          case 16:
            s = getResourceString("processFilterName");
            break;
          default:
        }
      } else if (superviser.eisFilter != null) {
        // e.g. eisFilter "abc" shows the filter resource, a space, the eis resource and 'abc'.
        s = getResourceString("eis") + " '" + superviser.eisFilter + "'";
      } else if (superviser.filter != null) {
        s = "'" + superviser.filter + "'";
      }
      if (s == null) {
        statusBar.setFilter(null);
      } else {
        statusBar.setFilter(getResourceString("filter") + " " + s);
      }
    }
  }

  void showServerPopup(JComponent comp, Point pt, ADTServerModel model) {
    if (model == null) {
      return;
    }

    Superviser superviser = supervisers.get(model);
    if (superviser == null) {
      return;
    }

    // The popup's properties, detail and reset actions are enabled only while the clicked server
    // is connected.
    boolean isConnected = superviser.isConnected();
    getAction("properties").setEnabled(isConnected);
    getAction("detail").setEnabled(isConnected);
    getAction("reset").setEnabled(isConnected);

    // The popup opens 5 pixels to the right of the click point.
    serverPopup.show(comp, pt.x + 5, pt.y);
  }

  /*******************************************************************************/
  /* Superviser Actions mechanism */
  /*******************************************************************************/

  public class DomainAction extends JBAbstractAction {
    public DomainAction(String name) {
      super(name, DomainSuperviser.this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
      String cmd = ae.getActionCommand();
      if ("exit".equals(cmd)) {
        DomainSuperviser.this.exit();
      } else if ("help".equals(cmd)) {
        DomainSuperviser.this.showHelp();
      } else if ("addserver".equals(cmd)) {
        // A new server starts as http and is added only if the dialog is accepted; its view
        // follows listDisplay, as in the constructor.
        ADTServerModel sm = new ADTServerModel(new ServerModel());
        sm.setProtocol("http");
        if (editServer(sm, getResourceString("addNewServer"))) {
          final Superviser su = new Superviser(DomainSuperviser.this, sm);
          su.setScale(scale);
          if (listDisplay) {
            su.setViewList();
          } else {
            su.setViewGraph();
          }
          supervisers.put(sm, su);
          serverListManager.addADTServer(sm);
        }
      } else if ("delserver".equals(cmd)) {
        ADTServerModel sm = superviserListPanel.getSelectedServer();
        if (sm == null) {
          return;
        }
        // The Superviser is taken out of the map and stopped, and the table stops listening to the
        // model's serverState changes, before the model leaves the list.
        Superviser superviser = supervisers.remove(sm);
        superviser.stopSuperviser();
        sm.removePropertyChangeListener("serverState", superviserListPanel);
        serverListManager.removeADTServer(sm);
        superviser = null;
      } else if ("properties".equals(cmd)) {
        ADTServerModel sm = superviserListPanel.getSelectedServer();
        if (sm == null) {
          return;
        }
        String s = getResourceString("editServer");
        // The title resource carries a %s placeholder that is replaced with the server's name.
        s = s.replace("%s", sm.getName());
        editServer(sm, s);
      } else if ("detail".equals(cmd)) {
        // detail and reset act on the selected row; with no selection the model is null and the
        // helper methods return at once.
        showServerInfo(superviserListPanel.getSelectedServer());
      } else if ("reset".equals(cmd)) {
        resetServerInfo(superviserListPanel.getSelectedServer());
      }
    }

    @Override
    public String getResourceString(String nm) {
      // Keys that begin with "help" use JBAbstractAction's own lookup; every other key comes from
      // Superviser's resources.
      if (nm.startsWith("help")) {
        return super.getResourceString(nm);
      }
      return DomainSuperviser.getResourceString(nm);
    }

    @Override
    public ImageIcon getImageIcon(String nm) {
      // Icons follow the same split: "help" keys use the inherited lookup, and all others use the
      // shared icon loader.
      if (nm.startsWith("help")) {
        return super.getImageIcon(nm);
      }
      return DomainSuperviser.getImageIcon(nm);
    }

  }

}
