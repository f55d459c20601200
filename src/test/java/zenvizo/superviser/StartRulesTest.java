/*
 * Checks the rules behind start and exit without launching the program. create builds a
 * DomainSuperviser from options, and SuperviserListManager is used directly on list files. Options
 * land in instance fields and in DomainSuperviser's static settings. A properties file holding
 * out-of-range and unparsable values shows what is read, kept and written back. UiTest puts the
 * statics back after each test, which matters because these tests change them on purpose.
 */
package zenvizo.superviser;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

import zenvizo.adt.ADTServerModel;
import zenvizo.adt.server.ServerModel;
import zenvizo.server.deploy.ConfigProperty;
import zenvizo.util.Cipher;

/** The rules the start and exit rest on: the options, the properties file and the server list file. */
public class StartRulesTest extends UiTest {

  static String flags() {
    // Gives the three static flags as one string, e.g. "truefalsefalse" when only debug is on.
    return "" + DomainSuperviser.debug + DomainSuperviser.verbose + DomainSuperviser.veryVerbose;
  }

  @Test
  public void optionsSetTheListFileUserCollapseLocaleAndVerbosity() throws Exception {
    File f = list("alpha");
    edt(() -> {
      // -d turns on debug alone, -u and -p set the user and password, -c sets collapseOnStart, and
      // -l sets the default locale.
      DomainSuperviser d = create("-f", f.getPath(), "-u", "bob", "-p", "pw", "-c", "-l", "de", "-d");
      assertEquals(f, d.configFile);
      assertEquals("bob", d.getUser());
      assertEquals("pw", d.getPassword());
      assertTrue(d.collapseOnStart);
      assertEquals("de", Locale.getDefault().getLanguage());
      assertEquals("truefalsefalse", flags());
      HashMap<ADTServerModel, Superviser> supervisers = get(d, "supervisers");
      // The -u user is passed on to each server's console.
      assertEquals("bob", supervisers.values().iterator().next().user);

      // The flags are static and are not reset by a new create. So with debug cleared,
      // "truetruefalse" shows that -v turns on debug as well as verbose, and -V then turns on all
      // three.
      DomainSuperviser.debug = false;
      create("-v");
      assertEquals("truetruefalse", flags());
      create("-V");
      assertEquals("truetruetrue", flags());

      // a value option given last without its value is ignored
      d = create("-f");
      // With -f ignored, the list file falls back to .zenvizo/superviser.xml under the home.
      assertEquals(new File(tmp.getRoot(), ".zenvizo/superviser.xml"), d.configFile);
    });
  }

  @Test
  public void propertiesGivenWithPropAreReadWithTheirBoundsAndSavedBackInTheSameForm() throws Exception {
    File p = tmp.newFile("p.properties");
    // The values mix one good value with ones that are not a number, out of range, in odd case, or
    // without '#'.
    Files.write(p.toPath(), ("width=800\nheight=tall\nlineperpage=0\nnbProcPerLine=-2\nrefreshTimeout=10\n"
        + "edgeColor=#0a0B0c\nerrorDetailColor=zz\nbackgroundColor=102030\nlistDisplay=TRUE\n").getBytes());
    File saved = new File(tmp.getRoot(), "out/saved.properties");
    edt(() -> {
      DomainSuperviser d = create("-prop", p.getPath());
      assertEquals(800, d.frameWidth);
      // "tall" is not a number, so the height is 768.
      assertEquals(768, d.frameHeight);
      // A page size of 0 gives 20 lines, -2 processes per line gives 1, and a timeout of 10 gives
      // 1000.
      assertEquals(20, DomainSuperviser.nbMsgPerPage);
      assertEquals(1, DomainSuperviser.nbProcPerLine);
      assertEquals(1000, DomainSuperviser.refreshTimeout);
      // A '#' color is read as hex in either case: 0a, 0B, 0c give 10, 11, 12.
      assertEquals(new Color(10, 11, 12), DomainSuperviser.edgeColor);
      assertEquals(new Color(249, 29, 29), DomainSuperviser.errorDetailColor);
      // Without '#' the digits are still read as hex: 10, 20, 30 give 16, 32, 48.
      assertEquals(new Color(16, 32, 48), DomainSuperviser.backgroundColor);
      assertTrue(d.listDisplay);
      // with -prop no default file is written
      assertFalse(new File(tmp.getRoot(), ".zenvizo").exists());

      d.saveProperties(saved);
      // The colors are set to black before reloading, so the reload proves that the saved file
      // carries them.
      DomainSuperviser.edgeColor = Color.BLACK;
      DomainSuperviser.backgroundColor = Color.BLACK;
      create("-prop", saved.getPath());
      assertEquals(new Color(10, 11, 12), DomainSuperviser.edgeColor);
      assertEquals(new Color(16, 32, 48), DomainSuperviser.backgroundColor);
    });
    Properties q = new Properties();
    try (FileInputStream in = new FileInputStream(saved)) {
      q.load(in);
    }
    // The saved color is written lowercase with '#', and the width is not written at all.
    assertEquals("#0a0b0c", q.getProperty("edgeColor"));
    assertEquals("true", q.getProperty("listDisplay"));
    assertNull(q.getProperty("width"));
  }

  @Test
  public void serverListFileKeepsNamedServersWithTheirFiltersAndSkipsTheRest() throws Exception {
    File f = new File(tmp.getRoot(), "list.xml");
    SuperviserListManager m = new SuperviserListManager(new SuperviserListModel(), f);
    ADTServerModel a = server("alpha");
    a.setUser("bob");
    a.setEncPassword(Cipher.crypt("ADT", "pw"));
    a.setProtocol("https");
    ConfigProperty c = new ConfigProperty();
    c.setConfigPropertyName("mine");
    c.setConfigPropertyValue("app1/Orders=true\n");
    a.setFilters(new ConfigProperty[] {c});
    a.getADTServer().setDefaultFilter("mine");
    m.addADTServer(a);
    // A model with no name is dropped, so the reloaded list holds two servers.
    m.addADTServer(new ADTServerModel(new ServerModel()));
    m.addADTServer(server("beta"));
    m.saveServers();

    SuperviserListManager r = new SuperviserListManager(new SuperviserListModel(), f);
    assertEquals(2, r.size());
    ADTServerModel a2 = r.getADTServer(0);
    assertEquals("alpha.example", a2.getAddress());
    assertEquals("https", a2.getProtocol());
    assertEquals(4010, a2.getPort());
    assertEquals("pw", Cipher.decrypt("ADT", a2.getEncPassword()));
    assertEquals("app1/Orders=true\n", a2.getFilters()[0].getConfigPropertyValue());
    assertEquals("mine", a2.getADTServer().getDefaultFilter());
    assertEquals("beta", r.getADTServer(1).getName());

    // A folder given as the list file, and a missing file, both give an empty list.
    assertEquals(0, new SuperviserListManager(new SuperviserListModel(), tmp.getRoot()).size());
    assertEquals(0, new SuperviserListManager(new SuperviserListModel(), new File(tmp.getRoot(), "none.xml")).size());
    // A manager made without a file saves to .zenvizo/superviser.xml under the home.
    SuperviserListManager noFile = new SuperviserListManager(new SuperviserListModel());
    noFile.addADTServer(server("gamma"));
    noFile.saveServers();
    assertTrue(new File(tmp.getRoot(), ".zenvizo/superviser.xml").isFile());
  }
}
