/* Stand-in for the maker's zenvizo.ui.AbstractTablePanel: the members Superviser calls, nothing more. */
package zenvizo.ui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;

/**
 * Base of a panel that shows a table with its buttons. The subclass assigns table, then builds
 * the buttons with createButtonComponent (which sets the button fields it creates; the others
 * stay null).
 */
public abstract class AbstractTablePanel extends JPanel {
  public JTable table;
  public JButton editBtn;
  public JButton addBtn;
  public JButton deleteBtn;
  protected JButton duplicateBtn;
  protected JButton moveUpBtn;
  protected JButton moveDownBtn;

  public JTable getTable() {
    return table;
  }

  /**
   * Builds the buttons selected by the bit mask what, for the side where, and returns the
   * component that holds them.
   */
  public abstract JComponent createButtonComponent(int what, int where);

  /** A listener that enables b while rows are selected (exactly one when singleSelect). */
  public ListSelectionListener createSelectionAdapter(JButton b, boolean singleSelect) {
    return new ListSelectionAdapter(b, singleSelect);
  }
}
