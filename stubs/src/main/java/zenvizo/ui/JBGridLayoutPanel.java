/* Stand-in for the maker's zenvizo.ui.JBGridLayoutPanel: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Row builder on a GridBagLayout: cells are appended left to right, changeLine() starts a new
 * row, setFill/setAnchor apply to the following cells, terminate() pushes the rows to the top.
 */
public class JBGridLayoutPanel extends JPanel {
  private final GridBagConstraints gc = new GridBagConstraints();
  private boolean grown;

  public JBGridLayoutPanel() {
    super(new GridBagLayout());
    gc.gridx = 0;
    gc.gridy = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.WEST;
    gc.insets = new Insets(2, 2, 2, 2);
  }

  /** Next cell of the current row, one column wide. */
  public Component add(Component c) {
    add(c, 1, 1, false);
    return c;
  }

  /** Next cell; grow gives it a share of the extra horizontal space. */
  public void add(Component c, boolean grow) {
    add(c, 1, 1, grow);
  }

  public void add(Component c, int gridwidth, int gridheight) {
    add(c, gridwidth, gridheight, false);
  }

  /** Next cell spanning gridwidth columns and gridheight rows. */
  public void add(Component c, int gridwidth, int gridheight, boolean grow) {
    gc.gridwidth = gridwidth;
    gc.gridheight = gridheight;
    gc.weightx = grow ? 1 : 0;
    grown |= grow;
    super.add(c, gc);
    gc.gridx += gridwidth;
  }

  public void setFill(int fill) {
    gc.fill = fill;
  }

  public void setAnchor(int anchor) {
    gc.anchor = anchor;
  }

  /** Starts a new row. */
  public void changeLine() {
    gc.gridx = 0;
    gc.gridy++;
  }

  /** Ends the layout with a filler row that keeps the rows at the top (and left). */
  public void terminate() {
    if (gc.gridx > 0)
      changeLine();
    GridBagConstraints f = new GridBagConstraints();
    f.gridx = 0;
    f.gridy = gc.gridy;
    f.gridwidth = GridBagConstraints.REMAINDER;
    f.weightx = grown ? 0 : 1;
    f.weighty = 1;
    super.add(Box.createGlue(), f);
  }

  public void addHorizontalStrut() {
    addHorizontalStrut(10);
  }

  public void addHorizontalStrut(int w) {
    add(Box.createHorizontalStrut(w));
  }

  public void addVerticalStrut() {
    addVerticalStrut(10);
  }

  public void addVerticalStrut(int h) {
    add(Box.createVerticalStrut(h));
  }

  public void addVerticalStrut(int h, int gridwidth, int gridheight) {
    add(Box.createVerticalStrut(h), gridwidth, gridheight, false);
  }
}
