/* Stand-in for the maker's zenvizo.ui.TableSorter: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting view of a table model. A click on a column header sorts by that column, ascending,
 * then descending, then unsorted; a shift-click adds the column as a further sort key. Numbers
 * (also as text) compare by value, other values by their natural order or their text.
 */
public class TableSorter extends AbstractTableModel {
  private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
  private TableModel model;
  /** Sort keys, most significant first: {model column, 1 ascending or -1 descending}. */
  private final ArrayList<int[]> keys = new ArrayList<int[]>();
  /** View row to model row; null when unsorted or out of date. */
  private Integer[] viewToModel;
  /** Passes the wrapped model's changes on, row for row while unsorted. */
  private final TableModelListener relay = new TableModelListener() {
    public void tableChanged(TableModelEvent e) {
      viewToModel = null;
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
        fireTableStructureChanged();
      else if (keys.isEmpty())
        fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
      else
        fireTableDataChanged();
    }
  };

  public TableSorter(TableModel m) {
    setTableModel(m);
  }

  /** The wrapped model. */
  public TableModel getTableModel() {
    return model;
  }

  /** Wraps m instead of the current model; the sort keys are kept while they fit. */
  public void setTableModel(TableModel m) {
    if (model != null)
      model.removeTableModelListener(relay);
    model = m;
    m.addTableModelListener(relay);
    keys.removeIf(k -> k[0] >= m.getColumnCount());
    viewToModel = null;
    fireTableStructureChanged();
  }

  /** Sorts on clicks on the columns of h. */
  public void setTableHeader(JTableHeader h) {
    h.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int c = h.columnAtPoint(e.getPoint());
        if (c >= 0)
          sortBy(h.getTable().convertColumnIndexToModel(c), e.isShiftDown());
      }
    });
  }

  private void sortBy(int col, boolean add) {
    int dir = 1;
    for (int[] k : keys)
      if (k[0] == col)
        dir = k[1] == 1 ? -1 : 0;
    keys.removeIf(k -> !add || k[0] == col);
    if (dir != 0)
      keys.add(new int[] {col, dir});
    viewToModel = null;
    fireTableDataChanged();
  }

  /** The model row shown at view row viewRow. */
  public int modelIndex(int viewRow) {
    if (keys.isEmpty())
      return viewRow;
    if (viewToModel == null || viewToModel.length != model.getRowCount()) {
      viewToModel = new Integer[model.getRowCount()];
      for (int i = 0; i < viewToModel.length; i++)
        viewToModel[i] = i;
      Arrays.sort(viewToModel, new Comparator<Integer>() {
        public int compare(Integer a, Integer b) {
          for (int[] k : keys) {
            int r = compareValues(model.getValueAt(a, k[0]), model.getValueAt(b, k[0]));
            if (r != 0)
              return r * k[1];
          }
          return a - b;
        }
      });
    }
    return viewToModel[viewRow];
  }

  private static int compareValues(Object a, Object b) {
    if (a == null || b == null)
      return a == b ? 0 : a == null ? -1 : 1;
    String s = a.toString(), t = b.toString();
    if (NUMBER.matcher(s).matches() && NUMBER.matcher(t).matches())
      return Double.compare(Double.parseDouble(s), Double.parseDouble(t));
    if (a instanceof Comparable && a.getClass() == b.getClass())
      return ((Comparable)a).compareTo(b);
    return s.compareTo(t);
  }

  public int getRowCount() {
    return model.getRowCount();
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(int c) {
    return model.getColumnName(c);
  }

  public Class<?> getColumnClass(int c) {
    return model.getColumnClass(c);
  }

  public Object getValueAt(int row, int col) {
    return model.getValueAt(modelIndex(row), col);
  }

  public boolean isCellEditable(int row, int col) {
    return model.isCellEditable(modelIndex(row), col);
  }

  public void setValueAt(Object v, int row, int col) {
    model.setValueAt(v, modelIndex(row), col);
  }
}
