/* Stand-in for the maker's zenvizo.adt.AbstractPropertiesPanel: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import zenvizo.ui.AbstractTablePanel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.TableSorter;

/**
 * A panel listing objects in a sortable table, with a table panel of buttons and an edit dialog
 * per object. Subclasses set the flags, then call initialize.
 */
public abstract class AbstractPropertiesPanel extends JPanel {
  /** The table, made by initialize; its model is a TableSorter over getTableModel(). */
  public JTable table;
  /** The table with its buttons, made by createTablePanel. */
  protected AbstractTablePanel tablePanel;
  /** Set by subclasses before initialize: double click edits, (unused here), equal rows allowed, titled frame. */
  protected boolean isEditable, isAlterable, allowDuplicate, useTitlePanel;
  private ArrayListTableModel tableModel;
  private TableSorter sorter;
  private JPanel mainPanel;

  /**
   * Builds the table over the model set so far (else createTableModel()), its table panel and the
   * main panel. A double click on a row edits it when isEditable is set.
   */
  public void initialize() {
    setLayout(new BorderLayout());
    if (tableModel == null)
      tableModel = createTableModel();
    sorter = new TableSorter(tableModel);
    table = new JTable(sorter);
    sorter.setTableHeader(table.getTableHeader());
    TableCellRenderer r = getDefaultRenderer();
    if (r != null)
      table.setDefaultRenderer(Object.class, r);
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int row = table.getSelectedRow();
        if (e.getClickCount() == 2 && isEditable && row >= 0) {
          row = sorter.modelIndex(row);
          editObject(tableModel.get(row), row, table, false);
        }
      }
    });
    tablePanel = createTablePanel(table, tableModel, getWhatButton(), SwingConstants.RIGHT);
    mainPanel = createMainPanel(getPanelTitle());
    add(mainPanel, BorderLayout.CENTER);
  }

  /** Shows m in the table, if there is one already. */
  public void setTableModel(ArrayListTableModel m) {
    tableModel = m;
    if (sorter != null)
      sorter.setTableModel(m);
  }

  public ArrayListTableModel getTableModel() {
    return tableModel;
  }

  /** @return the button mask given to createTablePanel */
  public int getWhatButton() {
    return 0;
  }

  public AbstractTablePanel createTablePanel(JTable table, ArrayListTableModel model, int what, int where) {
    return new TablePanelImpl(table, model, what, where, this);
  }

  /** @return the renderer of every cell, or null for the table's own */
  public TableCellRenderer getDefaultRenderer() {
    return null;
  }

  /** @return the table panel, in a frame titled title when useTitlePanel is set */
  public JPanel createMainPanel(String title) {
    JPanel p = new JPanel(new BorderLayout());
    if (useTitlePanel)
      p.setBorder(BorderFactory.createTitledBorder(title));
    p.add(tablePanel, BorderLayout.CENTER);
    return p;
  }

  public JPanel getMainPanel() {
    return mainPanel;
  }

  /**
   * Shows the edit dialog of obj and, once validated, puts its result at model row row; a
   * cancelled edit removes the row if removeIfCancelled.
   */
  public void editObject(Object obj, int row, JTable table, boolean removeIfCancelled) {
    AbstractEditDialog d = getEditDialog(obj);
    if (d == null)
      return;
    d.setVisible(true);
    if (d.isValidated())
      getTableModel().setElement(row, createNewObject(d.getObjectDialog()));
    else if (removeIfCancelled)
      getTableModel().remove(row);
  }

  /**
   * Shows the edit dialog of obj and, once validated, adds its result; unless allowDuplicate, an
   * equal row is replaced after confirmation instead.
   */
  public void addObject(JTable table, Object obj) {
    AbstractEditDialog d = getEditDialog(obj);
    if (d == null)
      return;
    d.setVisible(true);
    if (!d.isValidated())
      return;
    Object o = createNewObject(d.getObjectDialog());
    ArrayList rows = getTableModel().getDataList();
    for (int i = 0; !allowDuplicate && i < rows.size(); i++) {
      if (compare(o, rows.get(i))) {
        if (JOptionPane.showConfirmDialog(this, getWarningReplaceMessage(o), null,
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
          getTableModel().setElement(i, o);
        return;
      }
    }
    getTableModel().addElement(o);
  }

  /** Removes the selected rows of table from lstModel. */
  public void removeObject(JTable table, ArrayListTableModel lstModel) {
    int[] rows = table.getSelectedRows();
    for (int i = 0; i < rows.length; i++)
      rows[i] = ((TableSorter) table.getModel()).modelIndex(rows[i]);
    table.clearSelection();
    lstModel.removeElements(rows);
  }

  /** @return the title of the main panel */
  public abstract String getPanelTitle();

  /** @return the model to use when none was set before initialize */
  public abstract ArrayListTableModel createTableModel();

  /** @return the row object made from an edit dialog's result */
  public abstract Object createNewObject(Object obj);

  /** @return the warning shown before a row equal to obj is replaced */
  public abstract String getWarningReplaceMessage(Object obj);

  /** @return the dialog editing obj, or null for none */
  public abstract AbstractEditDialog getEditDialog(Object obj);

  /** @return true if obj1 and obj2 count as the same row */
  public abstract boolean compare(Object obj1, Object obj2);

  /** @return the object the add button starts from */
  public abstract Object getNewObject();
}
