/* Stand-in for the maker's zenvizo.adt.TablePanelImpl: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import zenvizo.ui.AbstractTablePanel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.TableSorter;

/**
 * A table with its buttons, acting on the rows through a properties panel. The default buttons
 * follow the mask bits 1 (add), 4 (edit) and 8 (delete).
 */
public class TablePanelImpl extends AbstractTablePanel {
  private static final int ADD = 1, EDIT = 4, DELETE = 8;
  private static final String[] SIDES =
      {BorderLayout.EAST, BorderLayout.NORTH, BorderLayout.WEST, BorderLayout.SOUTH, BorderLayout.EAST};
  private final AbstractPropertiesPanel propPanel;

  /**
   * Puts the table in the center and the buttons of createButtonComponent(what, where) on the
   * side where (SwingConstants TOP, LEFT, BOTTOM or RIGHT).
   */
  public TablePanelImpl(JTable table, ArrayListTableModel model, int what, int where,
      AbstractPropertiesPanel propPanel) {
    setLayout(new BorderLayout());
    this.table = table;
    this.propPanel = propPanel;
    add(new JScrollPane(table), BorderLayout.CENTER);
    JComponent c = createButtonComponent(what, where);
    if (c != null)
      add(c, SIDES[where > 0 && where < SIDES.length ? where : 0]);
  }

  public AbstractPropertiesPanel getPropPanel() {
    return propPanel;
  }

  /** Makes the add, edit and delete buttons chosen by what, in a row. */
  public JComponent createButtonComponent(int what, int where) {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    if ((what & ADD) != 0) {
      addBtn = new JButton(ADTServerModel.getResourceString("add"));
      addBtn.addActionListener(e -> propPanel.addObject(table, propPanel.getNewObject()));
      p.add(addBtn);
    }
    if ((what & EDIT) != 0)
      p.add(editBtn = createEditButton());
    if ((what & DELETE) != 0)
      p.add(deleteBtn = createDeleteButton());
    return p;
  }

  /** @return a button editing the selected row, enabled while one row is selected */
  public JButton createEditButton() {
    JButton b = new JButton(ADTServerModel.getResourceString("edit"));
    b.setEnabled(false);
    b.addActionListener(e -> {
      int row = table.getSelectedRow();
      if (row >= 0) {
        row = ((TableSorter) table.getModel()).modelIndex(row);
        propPanel.editObject(propPanel.getTableModel().get(row), row, table, false);
      }
    });
    table.getSelectionModel().addListSelectionListener(createSelectionAdapter(b, true));
    return b;
  }

  /** @return a button removing the selected rows, enabled while rows are selected */
  public JButton createDeleteButton() {
    JButton b = new JButton(ADTServerModel.getResourceString("delete"));
    b.setEnabled(false);
    b.addActionListener(e -> propPanel.removeObject(table, propPanel.getTableModel()));
    table.getSelectionModel().addListSelectionListener(createSelectionAdapter(b, false));
    return b;
  }
}
