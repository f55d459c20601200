/*
 * Builds the button column beside a supervision table from a bit mask of requested buttons, and
 * decides when each row-level button is enabled. createButtonComponent stacks three groups in a
 * BorderLayout: per-row actions at the top, bulk actions in the middle and the filter button at
 * the bottom. Row buttons start disabled and are switched on and off by selection listeners; the
 * suspend, replay, abort and timer buttons use ProcessSelectionAdapter, which reads the selected
 * row's state. setActionListener must be called after createButtonComponent, because it only wires
 * buttons that already exist.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import zenvizo.adt.AbstractPropertiesPanel;
import zenvizo.adt.TablePanelImpl;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.ListSelectionAdapter;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public class SuperviserTablePanel extends TablePanelImpl {
	/**
	 * Bit flags combined with | in the what argument, each a distinct power of two; e.g.
	 * EDIT|DELETE|FILTER = 1+2+32 = 35 asks for the edit, delete and filter buttons.
	 */
	static int EDIT			= 1;
	static int DELETE		= 2;
	static int RECOVER		= 4;
	static int DELETE_ALL	= 8;
	static int RECOVER_ALL	= 16;
	static int FILTER       = 32;
	static int SUSPEND      = 64;
	static int REPLAY       = 128;
	static int ABORT        = 256;
	static int TIMER        = 512;

	JButton filterBtn;
	JButton recoverBtn;
	JButton deleteAllBtn;
	JButton recoverAllBtn;
	JButton suspendBtn;
	JButton replayBtn;
	JButton abortBtn;
	JButton timerBtn;

	/**Constructeur de l'objet.
	 * @param what Liste des composants à afficher dans le TablePanel
	 */
	public SuperviserTablePanel(JTable table, ArrayListTableModel tableModel, 
	                            int what, int where, AbstractPropertiesPanel propPanel) {
		super(table, tableModel, what, where, propPanel);
	}

	/**
	 * Creation des boutons de la table.
	 */
	public JComponent createButtonComponent(int what, int where) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(UIConstant.emptyBorder5);

		JBGridLayoutPanel pane = new JBGridLayoutPanel();
		pane.setAnchor(GridBagConstraints.NORTH);

		// A 20-pixel vertical strut heads the top and middle groups; the filter group gets a
		// border instead.
		Component strut = Box.createVerticalStrut(20);
		pane.add(strut, true);
		pane.changeLine();

		// Each test masks one bit, so with what = 35 only the EDIT and DELETE branches here and
		// the FILTER branch below run.
		if ((what & EDIT) == EDIT) {
			editBtn = createEditButton();
			pane.add(editBtn, true);
			pane.changeLine();
		}
		if ((what & DELETE) == DELETE) {
			deleteBtn = createDeleteButton();
			pane.add(deleteBtn, true);
			pane.changeLine();
		}
		if ((what & RECOVER) == RECOVER) {
			recoverBtn = UIFactory.CreateButton(Superviser.getResourceString("recover"));
			recoverBtn.setIcon(Superviser.getImageIcon("recover16Icon"));
			recoverBtn.setHorizontalAlignment(SwingConstants.LEFT);
			recoverBtn.setActionCommand("recover");
			// Recover uses the inherited createSelectionAdapter, so its enabling does not go
			// through ProcessSelectionAdapter.getEnable.
			recoverBtn.setEnabled(false);
			((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createSelectionAdapter(recoverBtn, false));
			pane.add(recoverBtn, true);
			pane.changeLine();
		}
		if ((what & SUSPEND) == SUSPEND) {
			suspendBtn = UIFactory.CreateButton(Superviser.getResourceString("suspend"));
			suspendBtn.setActionCommand("suspend");
			suspendBtn.setEnabled(false);
			((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(suspendBtn, false));
			pane.add(suspendBtn, true);
			pane.changeLine();
		}
		if ((what & REPLAY) == REPLAY) {
			replayBtn = UIFactory.CreateButton(Superviser.getResourceString("replay"));
			replayBtn.setIcon(Superviser.getImageIcon("replay16Icon"));
			replayBtn.setHorizontalAlignment(SwingConstants.LEFT);
			replayBtn.setActionCommand("replay");
			replayBtn.setEnabled(false);
			((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(replayBtn, false));
			pane.add(replayBtn, true);
			pane.changeLine();
		}
		if ((what & ABORT) == ABORT) {
			abortBtn = UIFactory.CreateButton(Superviser.getResourceString("abort"));
			abortBtn.setActionCommand("abort");
			abortBtn.setEnabled(false);
			((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(abortBtn, false));
			pane.add(abortBtn, true);
			pane.changeLine();
		}
		if ((what & TIMER) == TIMER) {
			timerBtn = UIFactory.CreateButton(Superviser.getResourceString("timer"));
			timerBtn.setIcon(Superviser.getImageIcon("timer16Icon"));
			timerBtn.setHorizontalAlignment(SwingConstants.LEFT);
			timerBtn.setActionCommand("timer");
			timerBtn.setEnabled(false);
			((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(timerBtn, false));
			pane.add(timerBtn, true);
			pane.changeLine();
		}
		pane.terminate();
		p.add(pane, BorderLayout.NORTH);

		pane = new JBGridLayoutPanel();
		pane.setAnchor(GridBagConstraints.NORTH);

		strut = Box.createVerticalStrut(20);
		pane.add(strut, true);
		pane.changeLine();

		if ((what & DELETE_ALL) == DELETE_ALL) {
			// Bulk buttons are never disabled here and get no selection listener.
			deleteAllBtn = UIFactory.CreateButton(Superviser.getResourceString("deleteAll"));
			deleteAllBtn.setActionCommand("deleteAll");
			pane.add(deleteAllBtn, true);
			pane.changeLine();
		}
		if ((what & RECOVER_ALL) == RECOVER_ALL) {
			recoverAllBtn = UIFactory.CreateButton(Superviser.getResourceString("recoverAll"));
			recoverAllBtn.setActionCommand("recoverAll");
			pane.add(recoverAllBtn, true);
			pane.changeLine();
		}
		pane.terminate();
		p.add(pane, BorderLayout.CENTER);

		pane = new JBGridLayoutPanel();
		pane.setBorder(UIConstant.emptyBorder5);
		if ((what & FILTER) == FILTER) {
			filterBtn = UIFactory.CreateButton(Superviser.getResourceString("filter"));
			filterBtn.setIcon(Superviser.getImageIcon("filter16Icon"));
			filterBtn.setHorizontalAlignment(SwingConstants.LEFT);
			filterBtn.setActionCommand("filter");
			pane.add(filterBtn, true);
			pane.changeLine();
		}
		pane.terminate();
		p.add(pane, BorderLayout.SOUTH);

		return p;
	}

	/**
	 * Returns a ProcessSelectionAdapter; singleSelect is passed on to ListSelectionAdapter.
	 */
	public ListSelectionAdapter createAlternateSelectionAdapter(JButton btn, boolean singleSelect) {
		return new ProcessSelectionAdapter(btn, singleSelect);
	}

	/**
	 * Adds the same listener to each button of this class that was created; buttons whose flag was
	 * absent are null and are skipped. The listener tells the buttons apart by the action commands
	 * set in createButtonComponent. editBtn and deleteBtn are not handled here.
	 */
	void setActionListener(ActionListener al) {
		if (filterBtn != null) {
			filterBtn.addActionListener(al);
		}
		if (deleteAllBtn != null) {
			deleteAllBtn.addActionListener(al);
		}
		if (recoverBtn != null) {
			recoverBtn.addActionListener(al);
		}
		if (recoverAllBtn != null) {
			recoverAllBtn.addActionListener(al);
		}
		if (suspendBtn != null) {
			suspendBtn.addActionListener(al);
		}
		if (replayBtn != null) {
			replayBtn.addActionListener(al);
		}
		if (abortBtn != null) {
			abortBtn.addActionListener(al);
		}
		if (timerBtn != null) {
			timerBtn.addActionListener(al);
		}
	}

	class ProcessSelectionAdapter extends ListSelectionAdapter {

		public ProcessSelectionAdapter(AbstractButton btn) {
			this(btn, false);
		}

		public ProcessSelectionAdapter(AbstractButton btn, boolean singleSelect) {
			super(btn, singleSelect);
		}

		/**
		 * Fixe l'etat du bouton selon la processus selectionne.
		 */
		protected boolean getEnable(ListSelectionEvent e) {
			// The properties panel is cast to ProcessListPanel. Its selected row indexes the
			// model's data list, where each row is an ArrayList holding the state as a numeric
			// string at index 2 and the last message at index 9.
			ProcessListPanel plp = (ProcessListPanel)getPropPanel();
			int row = plp.table.getSelectedRow();
			if (row != -1) {
				ArrayList l = (ArrayList)plp.getTableModel().getDataList().get(row);
				// A non-numeric state string makes parseInt throw NumberFormatException.
				int state = Integer.parseInt((String)l.get(2));
				String lastMsg = (String)l.get(9);
System.err.println("lastMsg="+lastMsg);
				// Suspend is enabled for state 4 with the label "suspend" and for state 6 with
				// "unsuspend", so one button toggles both ways; in other states the label stays as
				// it was.
				if (btn.equals(suspendBtn)) {
					if (state == 6) {
						suspendBtn.setText(Superviser.getResourceString("unsuspend"));
						return true;
					}
					else if (state == 4) {
						suspendBtn.setText(Superviser.getResourceString("suspend"));
						return true;
					}
				}
				else if (btn.equals(replayBtn)) {
					// Replay is off when the last message is "-", on for states 1 and 2, and on
					// for state 7 only when the last message is empty; e.g. state 7 with message
					// "x" gives false.
					if ("-".equals(lastMsg)) {
						return false;
					}
					if ((state == 1) || (state == 2)) {
						return true;
					}
					if (state == 7 && (lastMsg.length() == 0)) {
						return true;
					}
				}
				else if (btn.equals(abortBtn)) {
					// Abort, like the timer button below, is enabled only in state 4.
					if ((state == 4)) {
						return true;
					}
				}
				else if (btn.equals(timerBtn)) {
					if ((state == 4)) {
						return true;
					}
				}
				else if (btn.equals(editBtn)) {
					if ("-".equals(lastMsg)) {
						return false;
					}
				}
			}
			// An empty selection (row -1), and every case not matched above, disables the button.
			return false;
		}
	}

}
