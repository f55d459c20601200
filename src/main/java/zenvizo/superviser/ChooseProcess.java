/*
 * Shows a list of processes as a sortable three-column table in a titled panel and lets the user
 * tick the ones to pick. Each element of the given list is an Object[] row of a Boolean selection
 * flag, a process String and an Integer state. The model reads and toggles these arrays in place,
 * so once the user is done the caller's list holds the choices, while the renderer turns the flag
 * and the state into icons.
 */
package zenvizo.superviser;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.TableSorter;
import zenvizo.ui.util.PanelFactory;

public class ChooseProcess
{
	public ChooseProcess ()
	{
	}

	public JPanel chooseProcess (ArrayList results)
	{
		JBTitledPanel tp = PanelFactory.CreateTitledPanel (Superviser.getResourceString ("processList"));
		// Sorting goes through the sorter wrapped around the model; attaching it to the table
		// header is what makes header clicks change the order.
		TableSorter sorter = new TableSorter (new ChooseProcessTableModel (results));
		JTable table = new JTable (sorter);
		sorter.setTableHeader (table.getTableHeader ());
		table.getTableHeader ().setToolTipText ("Click to specify sorting; Shit-Click to specify secondary sorting");

		// One renderer registered for all three column classes replaces Swing's default check-box
		// renderer for Boolean, so only the column switch in the renderer decides how each cell
		// looks.
		ChooseProcessListTableRenderer pltr = new ChooseProcessListTableRenderer ();
		table.setDefaultRenderer (Boolean.class, pltr);
		table.setDefaultRenderer (Integer.class, pltr);
		table.setDefaultRenderer (String.class, pltr);

		// Min, max, current and preferred width all set to 50 pixels pin the selection column so
		// it cannot be resized.
		TableColumn tc = table.getColumnModel ().getColumn (0);
		tc.setMaxWidth (50);
		tc.setMinWidth (50);
		tc.setWidth (50);
		tc.setPreferredWidth (50);

		table.setRowHeight (40);
		JScrollPane sc = new JScrollPane (table);
		tp.setMainComponent (sc);

		return tp;
	}

	class ChooseProcessListTableRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			JLabel lab = (JLabel) super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, col);
			// Branches on the view column index: the flag column shows only a centred tick icon
			// when true, the name column keeps its text left aligned, and the state column shows
			// an icon in place of its number.
			if (col == 0)
			{
				if ((Boolean) value)
				{
					lab.setIcon (Superviser.getImageIcon ("checkValidIcon"));
				}
				else
				{
					lab.setIcon (null);
				}
				lab.setHorizontalAlignment (JLabel.CENTER);
				lab.setText (null);
			}
			else if (col == 1)
			{
				lab.setIcon (null);
				lab.setHorizontalAlignment (JLabel.LEFT);
			}
			else if (col == 2)
			{
				// State 1 gets the error icon, 2 the warning icon and any other value no icon; the
				// text is cleared so the number is never shown.
				if (((Integer) value).intValue () == 1)
				{
					lab.setIcon (Superviser.getImageIcon ("superviserErrorIcon"));
				}
				else if (((Integer) value).intValue () == 2)
				{
					lab.setIcon (Superviser.getImageIcon ("superviserWarningIcon"));
				}
				else
				{
					lab.setIcon (null);
				}
				lab.setHorizontalAlignment (JLabel.CENTER);
				lab.setText (null);
			}
			return lab;
		}
	}

	class ChooseProcessTableModel extends AbstractTableModel
	{
		ArrayList data;
		String[] columnNames =
		{
			"",
			Superviser.getResourceString ("process"),
			Superviser.getResourceString ("state")
		};
		ChooseProcessTableModel (ArrayList data)
		{
			this.data = data;
		}
		public int getColumnCount ()
		{
			return columnNames.length;
		}
		public int getRowCount ()
		{
			return data.size ();
		}
		public String getColumnName (int col)
		{
			return columnNames[col];
		}
		public Object getValueAt (int row, int col)
		{
			return (((Object[]) data.get (row))[col]);
		}

		public Class getColumnClass (int c)
		{
			// Column classes come from the first row's values, which is how the Boolean, String
			// and Integer renderer registrations are matched to columns.
			return (getValueAt (0, c).getClass ());
		}
		public boolean isCellEditable (int row, int col)
		{
			return (col == 0);
		}
		/**
		 * The value passed in is ignored: an edit on column 0 flips the flag stored in the row
		 * array, and other columns are never changed.
		 */
		public void setValueAt (Object value, int row, int col)
		{
			if (col != 0)
				return;
			boolean b = ((Boolean) ((Object[]) data.get (row))[0]).booleanValue (); // inverser
			((Object[]) data.get (row))[0] = new Boolean (!b);
			fireTableCellUpdated (row, col); // Indiquer à la table que une case à changée
		}
	}

}
