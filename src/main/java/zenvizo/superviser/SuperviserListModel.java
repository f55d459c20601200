/*
 * A table model with two columns, state and server, whose cells both hold the row's
 * ADTServerModel. getColumnName returns null for each column.
 */
package zenvizo.superviser;

import zenvizo.adt.ADTServerModel;
import zenvizo.adt.common.ServerListModel;

class SuperviserListModel
    extends ServerListModel
{
    public SuperviserListModel() {
    }

    public void initColumnName() {
        colName = new String[2];
        colName[0] = "State";
        colName[1] = "Server";
    }
    public String getColumnName(int col) {
        return null;
    }
    public int getColumnCount() {
        return 2;
    }
    /**
     * The column is ignored, so both cells of a row return the same object.
     */
    public Object getValueAt(int rowIndex, int columnIndex)  {
        return get(rowIndex);
    }
    public Class<?> getColumnClass(int col) {
        return ADTServerModel.class;
    }

}
