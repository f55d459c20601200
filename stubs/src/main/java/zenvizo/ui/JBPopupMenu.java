/* Stand-in for the maker's zenvizo.ui.JBPopupMenu: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.util.HashMap;

import javax.swing.JPopupMenu;

import zenvizo.ui.util.UIDefaultResourceTool;
import zenvizo.ui.util.UIToolsBuilder;

/** A popup menu built from a menu description; its items share the application's actions. */
public class JBPopupMenu extends JPopupMenu {

  private final UIDefaultResourceTool rs;
  private final UIToolsBuilder tools;

  public JBPopupMenu(UIDefaultResourceTool rs, UIToolsBuilder tools) {
    this.rs = rs;
    this.tools = tools;
  }

  /** Adds the items of the menu registered as menuName. */
  public void createPopup(String menuName) {
    tools.fill(this, rs, tools.getMenu(menuName), new HashMap<>(), new HashMap<>());
  }
}
