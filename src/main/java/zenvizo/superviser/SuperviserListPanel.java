/*
 * Shows supervised servers in a two-column table, with a status icon column and a name column, and
 * redraws it as servers change state. The panel listens to each server's "serverState" property.
 * The constructor subscribes the servers already in the model, and tableChanged subscribes
 * inserted rows and re-subscribes the others after a delete. SuperviserStateTableRenderer turns
 * each state number into an icon, an overlay and a tooltip. Double clicks and right clicks hand
 * the first selected server to DomainSuperviser.
 */
package zenvizo.superviser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import zenvizo.adt.ADTServerModel;
import zenvizo.adt.ServerListPanel;
import zenvizo.adt.common.ServerListModel;
import zenvizo.ui.JBIcon;
import zenvizo.ui.util.UIFactory;

class SuperviserListPanel extends ServerListPanel {

	DomainSuperviser domainSuperviser;
	/**
	 * Overlay icons shared by every panel; the renderer puts them on the server icon for states 4,
	 * 3, 5 and 0 respectively.
	 */
	static Icon errorIcon    = Superviser.getImageIcon("superviserErrorIcon");
	static Icon warningIcon  = Superviser.getImageIcon("superviserWarningIcon");
	static Icon infoIcon     = Superviser.getImageIcon("superviserInfoIcon");
	static Icon unknownIcon  = Superviser.getImageIcon("superviserUnknownIcon");
	/**
	 * Set by createTableRenderer and null until that method runs; the constructor installs
	 * whatever it holds as the renderer for Integer columns.
	 */
	SuperviserStateTableRenderer renderer;
	/**
	 * Bold font four points larger than the panel font, used for the server name column.
	 */
	Font bigFont = new Font(getFont().getName(),Font.BOLD, getFont().getSize()+4);

	public SuperviserListPanel(DomainSuperviser domainSuperviser, ServerListModel slModel) {
		super(slModel);
		getServerTable().setDefaultRenderer(Integer.class,renderer);
		this.domainSuperviser = domainSuperviser;
		for (int i=0; i<serverListModel.getSize(); i++) {
			serverListModel.get(i).addPropertyChangeListener("serverState", this);
		}
	}

	public TableCellRenderer createTableRenderer() {
		renderer = new SuperviserStateTableRenderer();
		return renderer;
	}

	// Redefinition du rendu de la liste
	public JTable createServerTable(ServerListModel slModel) {
		JTable table = new JTable(slModel);
		table.setFocusable(false);
		// Rows are 50 pixels tall and column 0 is pinned to 60 pixels, so the status icon gets a
		// fixed-width cell.
		table.setRowHeight(50);
		table.setShowGrid(false);
		table.setTableHeader(null);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getColumnModel().getColumn(0).setMinWidth(60);
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		return table;
	}

	public void doDoubleClick(int[] rows, int[] cols, MouseEvent e) {
		String s = Superviser.getResourceString("editServer");
		// Puts the server name in place of %s in the "editServer" resource text; only the first
		// selected row is used.
		s = s.replace("%s", getADTServerModel(rows[0]).getName());
		domainSuperviser.editServer(getADTServerModel(rows[0]), s);
	}

	public void doRightMouseClick(int[] rows, int[] cols, MouseEvent e) {
		domainSuperviser.showServerPopup(this, e.getPoint(), getADTServerModel(rows[0]));
	}

	/**
		=======================================================
		PropertyChangeListener Implementation
		=======================================================
	 */

	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// Only server state changes force a relayout and repaint, so the status icon column picks
		// up the new state.
		if (evt.getPropertyName().equals("serverState")) {
			serverTable.validate();
			serverTable.repaint();
		}
	}

	/**
		=======================================================
		TableModelListener Implementation
		=======================================================
	 */

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		ServerListModel slModel = (ServerListModel)e.getSource();
		if (e.getType() == TableModelEvent.INSERT) {
			try {
				// Subscribes the server at the event's first row; any failure in the lookup or the
				// subscription is ignored.
				slModel.get(e.getFirstRow()).addPropertyChangeListener("serverState", this);
			} catch (Exception ex) {}
		} else if (e.getType() == TableModelEvent.DELETE) {
			// The deleted server has already left the model (DomainSuperviser unsubscribes it), so
			// the servers left are subscribed once each again.
			for (int i = 0; i < slModel.getSize(); i++) {
				slModel.get(i).removePropertyChangeListener("serverState", this);
				slModel.get(i).addPropertyChangeListener("serverState", this);
			}
		}
		// Every model change, of any type, ends with a relayout and repaint of the whole panel.
		validate();
		repaint();
	}

	/**
	 * Renderer pour la liste des serveurs.
	 */
	class SuperviserStateTableRenderer
		extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int col) {

			JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// DefaultTableCellRenderer hands back the same label for every cell, so the colours
			// are reset on each call from the List look-and-feel keys.
			if (isSelected) {
				lab.setBackground(UIManager.getColor("List.selectionBackground"));
				lab.setForeground(UIManager.getColor("List.selectionForeground"));
			}
			else {
				lab.setForeground(UIManager.getColor("List.foreground"));
				lab.setBackground(UIManager.getColor("List.background"));
			}

			// Nom du serveur
			if (col == 1) {
				// Clears the icon, alignment, enabled flag and tooltip that a column 0 cell may
				// have left on the shared label.
				lab.setFont(bigFont);
				lab.setIcon(null);
				lab.setHorizontalAlignment(LEFT);
				lab.setEnabled(true);
				lab.setToolTipText(null);
			}
			// Icone de statut du serveur
			else if (col == 0) {
				ADTServerModel sm = (ADTServerModel)value;
				System.err.println(">>> ServerModel "+sm.getName()+" state="+sm.getState()+" "+sm.hashCode());
				lab.setHorizontalAlignment(LEFT);
				try {
					if (sm.getState() == 0) {
						JBIcon jbIcon = UIFactory.CreateJBIcon(Superviser.getImageIcon("Superviser.server-disconnectedIcon"));
						lab.setIcon(jbIcon);
						jbIcon.setModifierIcon(4, unknownIcon);
						lab.setText(null);
						if (sm.getDescription() != null) {
							lab.setToolTipText(sm.getDescription());
						}
						else {
							lab.setToolTipText(sm.getZenvizoServerName() + "@" + sm.getAddress() + ":" + sm.getPort());
						}
					}
					else {
						JBIcon jbIcon = UIFactory.CreateJBIcon(Superviser.getImageIcon("Superviser.server-regularIcon"));
						lab.setIcon(jbIcon);
						String tooltip = null;
						lab.setText("");
						// Other states use the regular icon: 1 dims it, 2 shows it plain, 5 adds
						// the info overlay, and 3 and 4 add the warning or error overlay with the
						// state status as the tooltip.
						if (sm.getState() == 1) {
							lab.setEnabled(false);
						}
						else if (sm.getState() == 2) {
							lab.setEnabled(true);
						} else if (sm.getState() == 5) {
							lab.setEnabled(true);
							jbIcon.setModifierIcon(4, infoIcon);
						} else if (sm.getState() == 3) {
							jbIcon.setModifierIcon(4, warningIcon);
							tooltip = sm.getStateStatus();
							lab.setEnabled(true);
						} else if (sm.getState() == 4) {
							jbIcon.setModifierIcon(4, errorIcon);
							tooltip = sm.getStateStatus();
							lab.setEnabled(true);
						}
						if (tooltip != null) {
							// Wraps the status text in HTML CODE tags with two spaces on each
							// side, so Swing shows it as monospaced text in the tooltip.
							lab.setToolTipText("<html><CODE>  " + tooltip + "  </CODE></html>");
						}
						else {
							lab.setToolTipText(null);
						}
					}
				} catch (Exception ex) {
					// If reading the server model throws, the stack trace is printed and the label
					// is returned as it was set up to that point.
					ex.printStackTrace();
				}
			}
			return lab;
		}
	}

}
