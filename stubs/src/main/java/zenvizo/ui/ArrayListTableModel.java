/* Stand-in for the maker's zenvizo.ui.ArrayListTableModel: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a live ArrayList of row objects; subclasses name the columns in initColname()
 * and read the cells from the rows.
 */
public abstract class ArrayListTableModel extends AbstractTableModel {
  /** Column names, filled by initColname(). */
  protected String[] colName;
  private final ArrayList dataList;

  /**
   * @param data the row list, kept (not copied)
   * @param rowClass the class of the rows (informative)
   */
  public ArrayListTableModel(ArrayList data, Class rowClass) {
    dataList = data;
    initColname();
  }

  /** Fills colName; called by the constructor. */
  public abstract void initColname();

  public int getColumnCount() {
    return colName.length;
  }

  public String getColumnName(int c) {
    return colName[c];
  }

  public int getRowCount() {
    return dataList.size();
  }

  /** The live row list, indexed by model row. */
  public ArrayList getDataList() {
    return dataList;
  }

  public Object get(int row) {
    return dataList.get(row);
  }

  public int size() {
    return dataList.size();
  }

  public void addElement(Object row) {
    dataList.add(row);
    fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
  }

  public void setElement(int row, Object value) {
    dataList.set(row, value);
    fireTableRowsUpdated(row, row);
  }

  /** Removes the given model rows, in any order. */
  public void removeElements(int[] rows) {
    int[] r = rows.clone();
    Arrays.sort(r);
    for (int i = r.length - 1; i >= 0; i--)
      dataList.remove(r[i]);
    fireTableDataChanged();
  }

  public void remove(int row) {
    dataList.remove(row);
    fireTableRowsDeleted(row, row);
  }
}
