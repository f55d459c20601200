/* Stand-in for the maker's zenvizo.ui.JBIcon: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * A base icon with small modifier icons painted over it at compass positions
 * (SwingConstants.NORTH ... NORTH_WEST, CENTER). Being an ImageIcon, a disabled label greys it.
 */
public class JBIcon extends ImageIcon {
  private final Icon[] modifiers = new Icon[9];

  /** @param base the icon to decorate; null throws NullPointerException */
  public JBIcon(ImageIcon base) {
    super(base.getImage(), base.getDescription());
  }

  /** Paints overlay at position (a SwingConstants compass value, e.g. SOUTH_EAST = 4). */
  public void setModifierIcon(int position, Icon overlay) {
    modifiers[position] = overlay;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    super.paintIcon(c, g, x, y);
    for (int p = 0; p < modifiers.length; p++) {
      Icon m = modifiers[p];
      if (m == null)
        continue;
      int dx = getIconWidth() - m.getIconWidth(), dy = getIconHeight() - m.getIconHeight();
      // horizontal: west side, centre or east side; vertical: north, middle or south
      int h = p == SwingConstants.SOUTH_WEST || p == SwingConstants.WEST || p == SwingConstants.NORTH_WEST ? 0
            : p == SwingConstants.NORTH_EAST || p == SwingConstants.EAST || p == SwingConstants.SOUTH_EAST ? dx : dx / 2;
      int v = p == SwingConstants.NORTH || p == SwingConstants.NORTH_EAST || p == SwingConstants.NORTH_WEST ? 0
            : p == SwingConstants.SOUTH_EAST || p == SwingConstants.SOUTH || p == SwingConstants.SOUTH_WEST ? dy : dy / 2;
      m.paintIcon(c, g, x + h, y + v);
    }
  }
}
