/* Stand-in for the maker's zenvizo.ui.ListSelectionAdapter: the members Superviser calls, nothing more. */
package zenvizo.ui;

import javax.swing.AbstractButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables a button while the watched selection suits it: at least one row, or exactly one when
 * singleSelect. Subclasses refine getEnable.
 */
public class ListSelectionAdapter implements ListSelectionListener {
  /** The button driven by the selection. */
  protected AbstractButton btn;
  private final boolean singleSelect;

  public ListSelectionAdapter(AbstractButton btn, boolean singleSelect) {
    this.btn = btn;
    this.singleSelect = singleSelect;
  }

  /** True when the selection of the event's ListSelectionModel enables the button. */
  protected boolean getEnable(ListSelectionEvent e) {
    ListSelectionModel m = (ListSelectionModel)e.getSource();
    return !m.isSelectionEmpty() && (!singleSelect || m.getMinSelectionIndex() == m.getMaxSelectionIndex());
  }

  public void valueChanged(ListSelectionEvent e) {
    btn.setEnabled(getEnable(e));
  }
}
