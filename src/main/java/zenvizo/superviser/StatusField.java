package zenvizo.superviser;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import zenvizo.ui.JBStatusBar;

/**
 * Read-only cell of a status bar, made like SuperviserStatusBar.createStatusFld but with a fixed
 * width in pixels.
 */
class StatusField extends JTextField {
  int fieldWidth;

  /**
   * The bar it belongs to is not needed by the field itself.
   */
  StatusField(JBStatusBar bar, int width) {
    fieldWidth = width;
    setEditable(false);
    setOpaque(false);
    setFocusable(false);
    setBorder(new EmptyBorder(0, 0, 0, 0));
    setAlignmentX(LEFT_ALIGNMENT);
  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    d.width = fieldWidth;
    return d;
  }

  public Dimension getMaximumSize() {
    return getPreferredSize();
  }
}
