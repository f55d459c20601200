/* Stand-in for the maker's zenvizo.ui.JBTitledPanel: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel with a title bar (label, optional title component on the right) above a body that can
 * be collapsed. A shrinkable panel also collapses and expands on a click on its title bar.
 */
public class JBTitledPanel extends JPanel {
  final JPanel titleBar = new JPanel(new BorderLayout());
  final JLabel label;
  private final boolean shrinkable;
  private Component main;
  private JComponent titleComp;
  private boolean shrinked;

  public JBTitledPanel(String title) {
    this(title, false);
  }

  /** @param shrinkable true if a click on the title bar collapses or expands the body */
  public JBTitledPanel(String title, boolean shrinkable) {
    super(new BorderLayout());
    this.shrinkable = shrinkable;
    label = new JLabel(title);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    titleBar.setBorder(BorderFactory.createEtchedBorder());
    titleBar.add(label, BorderLayout.CENTER);
    add(titleBar, BorderLayout.NORTH);
    if (shrinkable) {
      titleBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      titleBar.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          setShrinked(!shrinked);
        }
      });
    }
    setShrinked(false);
  }

  /** Sets the body. */
  public void setMainComponent(Component c) {
    if (main != null)
      remove(main);
    main = c;
    add(c, BorderLayout.CENTER);
    setShrinked(shrinked);
  }

  /** Puts c at the right of the title bar (replacing the previous one). */
  public void setTitleComponent(JComponent c) {
    if (titleComp != null)
      titleBar.remove(titleComp);
    titleComp = c;
    if (c != null)
      titleBar.add(c, BorderLayout.EAST);
    revalidate();
  }

  /** Collapses (true) or expands (false) the body. */
  public void setShrinked(boolean b) {
    shrinked = b;
    if (main != null)
      main.setVisible(!b);
    if (shrinkable)
      label.setIcon(UIManager.getIcon(b ? "Tree.collapsedIcon" : "Tree.expandedIcon"));
    revalidate();
    repaint();
  }

  /** Horizontal position of the title label (SwingConstants.LEFT, CENTER, RIGHT...). */
  public void setLabelPosition(int pos) {
    label.setHorizontalAlignment(pos);
  }

  /** A collapsed panel does not grow beyond its title bar in a vertical box. */
  public Dimension getMaximumSize() {
    Dimension d = super.getMaximumSize();
    if (shrinked)
      d.height = getPreferredSize().height;
    return d;
  }
}
