/*
 * Shows a list of server log events in a read-only, single-selection table and opens a modal
 * detail dialog when a row is double-clicked with the left button. serverErrorTable builds the
 * table, registers this object as its mouse listener and keeps the list, which mouseClicked later
 * indexes with the selected row, so it must run before clicks arrive. Every cell holds the whole
 * LogEvent of its row, and the renderer picks the field to show from the column index. Column
 * headers and dialog labels are looked up through the superviser's resource strings.
 */
package zenvizo.superviser;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.server.log.LogEvent;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public class ServerErrorTable  implements MouseListener {

	Superviser superviser;
	JTable table;
	/**
	 * The same list given to the table model; mouseClicked reads events from it by selected row
	 * index.
	 */
	ArrayList list;

	ServerErrorTable(Superviser s) { superviser=s; }

	public JPanel serverErrorTable(ArrayList list) {
		JPanel tp=new JPanel( new GridLayout() );

		
		// The model returns the event itself for every column, so the renderer registered for
		// LogEvent draws all cells.
		table=new JTable( new ServerErrorTableModel(list) );
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(this);
		
		ServerErrorTableRenderer pltr=new ServerErrorTableRenderer();
		table.setDefaultRenderer(LogEvent.class,pltr);

		// The date column is pinned to 150 pixels.
		TableColumn tc=table.getColumnModel().getColumn(0);
		tc.setMaxWidth(150);
		tc.setMinWidth(150);
		tc.setWidth(150);
		tc.setPreferredWidth(150);

		JScrollPane sc=new JScrollPane( table );

		tp.add( sc );
		this.list=list;
		return tp;
	}


	/**
	 * Only a left double-click with a selected row opens the dialog, showing the first selected
	 * row's event.
	 */
	public void mouseClicked(MouseEvent e) {
		if( e.getClickCount()==2
		&&  SwingUtilities.isLeftMouseButton(e) ) {
			
			int rows[]=table.getSelectedRows();
			if( rows != null && rows.length>0 ) {
				LogEvent le=(LogEvent)list.get( rows[0] );
				JBGridLayoutPanel p=new JBGridLayoutPanel();
				p.setBorder(UIConstant.emptyBorder5);
				p.add(UIFactory.CreateLabel( superviser.getResourceString("date") ));
				p.add(UIFactory.CreateTextZone( ResourceCell.sdf.format( new Date( le.getTime() ) ) ),true);
				p.changeLine();
				
				p.add(UIFactory.CreateLabel( superviser.getResourceString("repeat") ));
				p.add(UIFactory.CreateTextZone( le.getRepeat()+"" ),true);
				p.changeLine();

				
				p.add(UIFactory.CreateLabel( superviser.getResourceString("eventName") ));
				p.add(UIFactory.CreateTextZone( le.getEventName() ),true);
				p.changeLine();
				
				p.add(UIFactory.CreateLabel( superviser.getResourceString("level") ));
				p.add(UIFactory.CreateTextZone( le.getEventLevel() ),true);
				p.changeLine();

				p.add(UIFactory.CreateLabel( superviser.getResourceString("module") ));
				p.add(UIFactory.CreateTextZone( le.getEventModule() ),true);
				p.changeLine();

				if(le.getId() !=null) {
					p.add(UIFactory.CreateLabel( superviser.getResourceString("id") ));
					p.add(UIFactory.CreateTextZone( le.getId() ),true);
					p.changeLine();
				}

				if(le.getSessionId() !=null) {
					p.add(UIFactory.CreateLabel( superviser.getResourceString("sessid") ));
					p.add(UIFactory.CreateTextZone( le.getSessionId() ),true);
					p.changeLine();
				}

				if(le.getName() !=null) {
					p.add(UIFactory.CreateLabel( superviser.getResourceString("name") ));
					p.add(UIFactory.CreateTextZone( le.getName() ),true);
					p.changeLine();
				}

				p.add(UIFactory.CreateLabel( superviser.getResourceString("message") ));
				p.add(UIFactory.CreateTextZone( le.getMessage() ),true);
				p.changeLine();


				// Adds every extra key of the event whose value is not blank, labelled by its
				// resource string.
				Iterator it=le.keySet().iterator();
				while( it.hasNext() ) {
					String label=(String)it.next();
					String value=(String)le.get(label);
					if( value != null && value.trim().length() != 0 ) {
						p.add(UIFactory.CreateLabel( superviser.getResourceString(label) ));
						p.add(UIFactory.CreateTextZone( value ),true);
						p.changeLine();
					}
				} 

				JScrollPane jsp=new JScrollPane(p);
				jsp.getHorizontalScrollBar().setUnitIncrement(25);
				jsp.getVerticalScrollBar().setUnitIncrement(25);

				// The dialog is 600 by 300, centered and modal, so setVisible blocks until it is
				// dismissed.
				JBPrefs dialog=JBPrefs.CreateJBPrefs( superviser.serverErrorDialog, 
													  superviser.getResourceString("errorDetail"),
													  jsp, 600, 300, 1);

				dialog.setButtonText( 1, superviser.getResourceString("dismiss") );
				dialog.setSize(600,300);
				UIFactory.CenterDialog(null,dialog);
				dialog.setModal(true);
				dialog.setVisible(true);
			}
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Read-only model: cells are never editable and setValueAt does nothing.
	 */
	class ServerErrorTableModel extends AbstractTableModel {

		ArrayList data;

		/**
		 * Header keys, looked up as resource strings; their order must match the column cases in
		 * the renderer.
		 */
		String columnNames[]={ "date", "eventName", "module", "name", "message" };

		ServerErrorTableModel(ArrayList o) { data=o; }

		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() { return data.size(); }
		public String getColumnName(int col) { 
			return superviser.getResourceString( columnNames[col] );
		}
		public Object getValueAt(int row,int col) { return data.get(row); }

		public Class getColumnClass(int c) { return LogEvent.class; }

		public boolean isCellEditable(int row, int col) { return false; }
		public void setValueAt(Object value, int row, int col) {}
	}

	class ServerErrorTableRenderer extends DefaultTableCellRenderer {

		
		public Component getTableCellRendererComponent(JTable table,Object value,
				boolean isSelected,boolean hasFocus, int row,int col) {

			// The renderer component is reused for every cell, so alignment and tooltip are reset
			// on each call before a column may change them.
			JLabel lab=(JLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
			lab.setHorizontalAlignment(JLabel.LEFT);
			lab.setToolTipText(null);
			LogEvent le=(LogEvent)value;
			switch(col) {
			// Example: column 0 renders the event time through ResourceCell.sdf.
			case 0 : lab.setText( ResourceCell.sdf.format( new Date( le.getTime() ) ) ); 
				break;
			case 1 : lab.setText( le.getEventName() ); 
				break;
			case 2 : lab.setText( le.getEventModule() ); 
				lab.setHorizontalAlignment(JLabel.CENTER);
				break;
			case 3 : lab.setText( le.getName() );
				break;
			case 4 : lab.setText( le.getMessage() ); 
				// Only the message column has a tooltip, taken from the event's error entry.
				lab.setToolTipText( (String)le.get("error") );
				break;
			default : break;
			}
			return lab;
		}
	}
}
