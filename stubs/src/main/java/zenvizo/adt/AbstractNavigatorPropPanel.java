/* Stand-in for the maker's zenvizo.adt.AbstractNavigatorPropPanel: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A properties panel shown a page at a time, with a bar of buttons for the first, a few back, the
 * previous, the next, a few on and the last page. The constructor builds nothing.
 */
public abstract class AbstractNavigatorPropPanel extends AbstractPropertiesPanel {
  private static final String[] NAV = {"|<", "<<", "<", ">", ">>", ">|"};
  private JPanel buttonPanel;

  /** Adds the navigation bar, if createButton made any button, at the bottom. */
  public JPanel createMainPanel(String title) {
    JPanel p = super.createMainPanel(title);
    JPanel nav = new JPanel();
    for (int i = 0; i < NAV.length; i++) {
      JButton b = createButton(i);
      if (b != null)
        nav.add(b);
    }
    if (nav.getComponentCount() > 0) {
      buttonPanel = new JPanel(new BorderLayout());
      buttonPanel.add(nav, BorderLayout.EAST);
      p.add(buttonPanel, BorderLayout.SOUTH);
    }
    return p;
  }

  /** @return the navigation bar (a BorderLayout panel), or null */
  public JPanel getButtonPanel() {
    return buttonPanel;
  }

  /**
   * @param what 0 first, 1 fast rewind, 2 rewind, 3 forward, 4 fast forward, 5 last page
   * @return a button calling the matching navigation method
   */
  public JButton createButton(int what) {
    JButton b = new JButton(NAV[what]);
    b.setMargin(new Insets(2, 4, 2, 4));
    b.addActionListener(e -> {
      switch (what) {
        case 0: gotoBegining(); break;
        case 1: fastRewind(); break;
        case 2: rewind(); break;
        case 3: forward(); break;
        case 4: fastForward(); break;
        default: gotoEnd();
      }
    });
    return b;
  }

  public abstract void gotoBegining();

  public abstract void fastRewind();

  public abstract void rewind();

  public abstract void forward();

  public abstract void fastForward();

  public abstract void gotoEnd();
}
