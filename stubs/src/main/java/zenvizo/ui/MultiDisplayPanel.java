/* Stand-in for the maker's zenvizo.ui.MultiDisplayPanel: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.IdentityHashMap;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A vertical stack of collapsible titled sections; the expanded ones share the extra height.
 */
public class MultiDisplayPanel extends JPanel {
  private final IdentityHashMap<Component, JBTitledPanel> sections = new IdentityHashMap<Component, JBTitledPanel>();
  private Color titleColor;
  private Color labelColor;

  public MultiDisplayPanel() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  /** Background of the title bars of the sections added afterwards. */
  public void setTitleColor(Color c) {
    titleColor = c;
  }

  /** Text color of the titles of the sections added afterwards. */
  public void setLabelColor(Color c) {
    labelColor = c;
  }

  /** Adds a section holding c under the given title. */
  public void addComponent(Component c, String title) {
    JBTitledPanel tp = new JBTitledPanel(title, true);
    if (titleColor != null)
      tp.titleBar.setBackground(titleColor);
    if (labelColor != null)
      tp.label.setForeground(labelColor);
    tp.setMainComponent(c);
    sections.put(c, tp);
    add(tp);
  }

  /** The section that wraps c, or null. */
  public JBTitledPanel getTitlePanel(Component c) {
    return sections.get(c);
  }
}
