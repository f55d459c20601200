/* Stand-in for the maker's zenvizo.ui.BasicTableRenderer: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Label cell renderer that starts each cell afresh (no icon, text on the left) and can stripe
 * the unselected rows.
 */
public class BasicTableRenderer extends DefaultTableCellRenderer {
  private final boolean striped;
  private final Color stripe;

  /**
   * @param striped give every other row a stripe background
   * @param stripe the stripe color; null for a shade of the table background
   */
  public BasicTableRenderer(boolean striped, Color stripe) {
    this.striped = striped;
    this.stripe = stripe;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int col) {
    setIcon(null);
    setHorizontalAlignment(LEFT);
    Color bg = null;
    if (striped && row % 2 == 1) {
      Color c = table.getBackground();
      bg = stripe != null ? stripe : new Color(Math.max(c.getRed() - 16, 0), Math.max(c.getGreen() - 16, 0), Math.max(c.getBlue() - 8, 0));
    }
    setBackground(bg);
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
  }
}
