/* Stand-in for the maker's zenvizo.ui.util.UIToolsBuilder: the members Superviser calls, nothing more. */
package zenvizo.ui.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

/**
 * The actions, menu descriptions and radio groups of one application, and the builder of its
 * menus, popups and tool bar. A description is a list of names separated by blanks: "-" is a
 * separator (it takes an item position), a menu name gives a submenu, an action name gives an item
 * bound to that action (a radio item when the action is in a group), and a name with no action
 * gives a disabled item.
 */
public class UIToolsBuilder {

  private final HashMap<String, Action> actions = new HashMap<String, Action>();
  private final HashMap<String, String> menus = new HashMap<String, String>();
  private final HashMap<String, String> groupOf = new HashMap<String, String>();

  /** Registers a under name, replacing any action registered before. */
  public void addAction(String name, Action a) {
    actions.put(name, a);
  }

  public Action getAction(String name) {
    return actions.get(name);
  }

  /** Registers the description of a menu, popup or submenu. */
  public void addMenu(String name, String desc) {
    menus.put(name, desc);
  }

  /** The description registered under name, or null. */
  public String getMenu(String name) {
    return menus.get(name);
  }

  /** Puts the items of the named actions in one radio group. */
  public void addGroup(String group, String names) {
    for (String n : names(names)) {
      groupOf.put(n, group);
    }
  }

  /**
   * Adds the items of desc to target (a menu bar, a menu or a popup). Every menu built is put in
   * builtMenus and every radio group in builtGroups, by name.
   */
  public void fill(JComponent target, UIDefaultResourceTool rs, String desc, Map<String, JMenu> builtMenus,
                   Map<String, ButtonGroup> builtGroups) {
    for (String name : names(desc)) {
      Action a = actions.get(name);
      String group = groupOf.get(name);
      if ("-".equals(name)) {
        target.add(new JPopupMenu.Separator());
      }
      else if (menus.containsKey(name)) {
        // A menu with an action of the same name follows that action's enabled state.
        JMenu m = new JMenu(label(rs, name));
        if (a != null) {
          m.setAction(a);
        }
        builtMenus.put(name, m);
        fill(m, rs, menus.get(name), builtMenus, builtGroups);
        target.add(m);
      }
      else if (a == null) {
        JMenuItem it = new JMenuItem(label(rs, name));
        it.setEnabled(false);
        target.add(it);
      }
      else if (group != null) {
        JRadioButtonMenuItem it = new JRadioButtonMenuItem(a);
        builtGroups.computeIfAbsent(group, g -> new ButtonGroup()).add(it);
        target.add(it);
      }
      else {
        target.add(new JMenuItem(a));
      }
    }
  }

  /** A tool bar of buttons for the actions named in desc; "|" is a separator. */
  public JToolBar createToolBar(UIDefaultResourceTool rs, String desc) {
    JToolBar tb = new JToolBar();
    for (String name : names(desc)) {
      if ("|".equals(name)) {
        tb.addSeparator();
        continue;
      }
      Action a = actions.get(name);
      JButton b = a != null ? new JButton(a) : new JButton(label(rs, name));
      if (a == null) {
        b.setEnabled(false);
      }
      b.setFocusable(false);
      tb.add(b);
    }
    return tb;
  }

  /** Enables the listed actions and disables every other one; unknown names are ignored. */
  public void enableOnly(String[] names) {
    List<String> on = Arrays.asList(names);
    for (Map.Entry<String, Action> e : actions.entrySet()) {
      e.getValue().setEnabled(on.contains(e.getKey()));
    }
  }

  private static String[] names(String desc) {
    String s = desc.trim();
    return s.isEmpty() ? new String[0] : s.split("\\s+");
  }

  private static String label(UIDefaultResourceTool rs, String name) {
    String s = rs.getString(name);
    return s != null ? s : name;
  }
}
