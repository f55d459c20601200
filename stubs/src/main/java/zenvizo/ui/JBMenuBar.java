/* Stand-in for the maker's zenvizo.ui.JBMenuBar: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import zenvizo.ui.util.UIDefaultResourceTool;
import zenvizo.ui.util.UIToolsBuilder;

/**
 * A menu bar built from a list of menu names. Its menus and radio groups stay reachable by name
 * even after a menu has been moved to another bar.
 */
public class JBMenuBar extends JMenuBar {

  private final HashMap<String, JMenu> menus = new HashMap<String, JMenu>();
  private final HashMap<String, ButtonGroup> groups = new HashMap<String, ButtonGroup>();

  public JBMenuBar(UIDefaultResourceTool rs, UIToolsBuilder tools, String desc) {
    tools.fill(this, rs, desc, menus, groups);
  }

  /** The menu (or submenu) built for name. */
  public JMenu getMenu(String name) {
    return menus.get(name);
  }

  /** The radio group declared as name. */
  public ButtonGroup getGroup(String name) {
    return groups.get(name);
  }

  // Menus are added and removed while the frame shows: lay the bar out again each time.
  @Override
  protected void addImpl(Component c, Object constraints, int index) {
    super.addImpl(c, constraints, index);
    revalidate();
    repaint();
  }

  @Override
  public void remove(int index) {
    super.remove(index);
    revalidate();
    repaint();
  }
}
