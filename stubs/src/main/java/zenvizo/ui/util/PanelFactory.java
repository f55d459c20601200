/* Stand-in for the maker's zenvizo.ui.util.PanelFactory: the members Superviser calls, nothing more. */
package zenvizo.ui.util;

import zenvizo.ui.JBTitledPanel;

/** Factory of titled panels. */
public class PanelFactory {

  public static JBTitledPanel CreateTitledPanel(String title) {
    return new JBTitledPanel(title);
  }

  /** A titled panel that collapses and expands on a click on its title when shrinkable. */
  public static JBTitledPanel CreateTitledPanel(String title, boolean shrinkable) {
    return new JBTitledPanel(title, shrinkable);
  }
}
