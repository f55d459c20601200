package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.adt.AbstractPropertiesPanel;
import zenvizo.server.log.LogEvent;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.AbstractTablePanel;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.NavigatorDlog;
import zenvizo.ui.TableSorter;
import zenvizo.ui.util.PanelFactory;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

public class HistoryListPanel extends AbstractList implements ActionListener, Runnable {

	NavigatorDlog navigator;

	ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
	int nbMsg;
	int nbError;

	String type;

	JLabel info;

	DateChooser dateChooser = new DateChooser(true);
	long beginTime;
	long endTime;
	int statusFilter;
	String methodFilter;
	String dataFilter;

	AbstractEditDialog dlog;

	boolean filterButton;

	HistoryListPanel(String name, String jndiName, boolean filterButton,	long begin, long end, Superviser superviser) {
		this.editable = false;
		this.superviser = superviser;
		this.name = name;
		this.jndiName = jndiName;
		this.filterButton = filterButton;
		this.beginTime = begin;
		this.endTime = end;
		this.isEditable = true;
		this.isAlterable = true;
		this.allowDuplicate = false;
		this.useTitlePanel = true;

		initialize();

		info = new JLabel("Page");
		getButtonPanel().add(info, BorderLayout.WEST);

		TableColumn tc;
		tc = table.getColumnModel().getColumn(0);
		tc.setMaxWidth(130);
		tc.setMinWidth(130);
		tc.setPreferredWidth(130);
		tc = table.getColumnModel().getColumn(2);
		tc.setMaxWidth(60);
		tc.setMinWidth(60);
		tc.setPreferredWidth(60);
	}

	// Runnable Interface
	public void run() {
		init();
		this.refresh = true;
		while (refresh) {
			try {
				Thread.currentThread().sleep(DomainSuperviser.refreshTimeout);
			} catch (Exception e) {
			}
		}
	}

	void init() {
		Cursor oldcur = null;
		Dialog dialog = UIFactory.GetDialog(this);
		if (dialog != null) {
			oldcur = dialog.getCursor();
			dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		Admin admin = null;
		try {
			if (admin == null) {
				admin = superviser.connectAdmin();
			}
			nbMsg = admin.getActivityCount(false, jndiName, beginTime, endTime, methodFilter, statusFilter, dataFilter,
					null, false, 0);
			if (!filterButton)
				nbError = admin.getActivityCount(false, jndiName, beginTime, endTime, methodFilter,	1, dataFilter, null, false, 0);

			nbPage = (nbMsg - 1) / superviser.getNbMsgPerPage();
			if (page > nbPage)
				page = 0;
			list(start = page * superviser.getNbMsgPerPage(), superviser.getNbMsgPerPage());

		} catch (java.rmi.RemoteException e) {
			String s = e.getMessage();
			int sc = s.indexOf(';');
			if (sc != -1) {
				s = s.substring(0, sc);
			}
			String msg = Superviser.getResourceString("remoteException");
			msg = msg.replace("%", s);
			info.setText(msg);

		} catch (Exception e) {
			if (superviser.client.verbose)
				System.err.println(e.toString());

		} finally {
			if (dialog != null)
				dialog.setCursor(oldcur);
			try {
				admin.remove();
			} catch (Exception e) {
			}
		}
	}

	void list(int start, int count) {
		Admin admin = null;
		try {
			if (admin == null)
				admin = superviser.connectAdmin();

			String[] t = admin.listActivity(false, jndiName, beginTime, endTime, methodFilter, statusFilter, count, start, dataFilter, null, false, false, 0);
			if (t == null)
				t = new String[] { "" };
			String buff = StringUtility.ToString(t);

			StringParser sp = new StringParser(buff, "\u0001");

			list = new ArrayList<ArrayList<String>>();
			while (sp.hasMoreTokens()) {
				String s = sp.nextToken();
				if (superviser.client.verbose)
					System.err.println("--> history [" + s.replace('\f', ':') + "]");
				if (s.length() == 0)
					continue;
				StringParser sp2 = new StringParser(s, "\f");
				ArrayList<String> l = new ArrayList<String>();
				while (sp2.hasMoreTokens()) {
					l.add(sp2.nextToken());
				}
				list.add(l);
			}

			if (info != null)
				info.setText("Page " + (page + 1) + " / " + (nbPage + 1));

			setTableModel(new HistoryEntryTableModel(list));

			if (table != null && table.getColumnModel() != null) {
				int idx = 0;
				TableColumn tc;
				if (DomainSuperviser.displayLineNumber) {
					tc = table.getColumnModel().getColumn(idx++);
					tc.setMaxWidth(30);
					tc.setMinWidth(30);
					tc.setPreferredWidth(30);
				}
				tc = table.getColumnModel().getColumn(idx);
				tc.setMinWidth(130);
				tc.setMaxWidth(130);
				tc.setPreferredWidth(130);
				tc = table.getColumnModel().getColumn(idx + 2);
				tc.setMaxWidth(60);
				tc.setMinWidth(60);
				tc.setPreferredWidth(60);
			}
		} catch (java.rmi.RemoteException e) {
			String s = e.getMessage();
			int sc = s.indexOf(';');
			if (sc != -1) {
				s = s.substring(0, sc);
			}
			String msg = Superviser.getResourceString("remoteException");
			msg = msg.replace("%", s);
			info.setText(msg);

			if (superviser.client.verbose)
				System.err.println(e.toString());

		} catch (Exception e) {
			if (superviser.client.verbose)
				System.err.println(e.toString());
			e.printStackTrace();

		} finally {
			try {
				admin.remove();
			} catch (Exception e) {
			}
		}
	}

	public String getPanelTitle() {
		String m = Superviser.getResourceString("history.panelTitle");
		int slash = name.lastIndexOf('/');
		if (slash != -1) {
			m = m.replaceAll("%s", name.substring(slash + 1));
		} else
			m = m.replaceAll("%s", name);
		return m;
	}

	public ArrayListTableModel createTableModel() {
		return new HistoryEntryTableModel(list);
	}

	public Object createNewObject(Object obj) {
		return obj;
	}

	public String getWarningReplaceMessage(Object obj) {
		return "";
	}

	public AbstractEditDialog getEditDialog(Object obj) {
		String txt = Superviser.getResourceString("history.editDialogTitle");
		Window parent = UIFactory.getParentWindow(this);
		if (parent instanceof Dialog)
			dlog = new HistoryEntryDlog((Dialog) parent, obj, txt);
		else
			dlog = new HistoryEntryDlog((Frame) parent, obj, txt);

		return dlog;
	}

	public boolean compare(Object obj1, Object obj2) {
		return false;
	}

	public Object getNewObject() {
		return null;
	}

	public int getWhatButton() {
		int bt = AdminTablePanel.EDIT;
		if (filterButton)
			bt += AdminTablePanel.FILTER;
		return bt;
	}

	public AbstractTablePanel createTablePanel(JTable table, ArrayListTableModel tableModel, int what, int where) {
		AdminTablePanel tp = new AdminTablePanel(table, tableModel, what, where, this);
		tp.setActionListener(this);
		return tp;
	}

	public TableCellRenderer getDefaultRenderer() {
		return new HistoryTableRenderer(this);
	}

	public JButton createButton(int what) {
		return super.createButton(what);
	}

	public void actionPerformed(ActionEvent e) {

		if ("edit".equals(e.getActionCommand())) {
			int row = ((TableSorter) table.getModel()).modelIndex(table.getSelectedRow());
			editObject(getTableModel().get(row), row, table, false);
		} else if ("filter".equals(e.getActionCommand())) {

			long ob = beginTime;
			long oe = endTime;
			String omethodFilter = methodFilter;
			int ostatusFilter = statusFilter;

			JBGridLayoutPanel p = new JBGridLayoutPanel();
			p.setFill(GridBagConstraints.HORIZONTAL);
			String title = Superviser.getResourceString("date");
			JBTitledPanel tp = PanelFactory.CreateTitledPanel(" " + title + " ",
					false);
			tp.setMainComponent(dateChooser);
			p.add(tp, 3, 1, true);
			p.changeLine();

			final JTextField method;
			p.add(UIFactory.CreateLabel(Superviser
					.getResourceString("method")));
			method = UIFactory.CreateTextField(methodFilter != null ? methodFilter : "", 30);
			p.add(method, 2, 1, true);
			p.changeLine();

			final JToggleButton[] btn = new JToggleButton[3];
			final FilterButtons tbal = new FilterButtons(btn);
			p.setFill(GridBagConstraints.NONE);
			for (int i = 0; i < btn.length; i++) {
				btn[i] = UIFactory.CreateRolloverToggleButton(Superviser
						.getResourceString(FilterButtons.stateBt[i][0]),
						(statusFilter == i));
				btn[i].setIcon(Superviser
						.getImageIcon(FilterButtons.stateBt[i][1]));
				btn[i].setVerticalTextPosition(AbstractButton.CENTER);
				btn[i].setHorizontalTextPosition(AbstractButton.TRAILING);
				btn[i].setHorizontalAlignment(AbstractButton.LEFT);
				btn[i].setContentAreaFilled(false);

				btn[i].addActionListener(tbal);

				p.add(btn[i]);
			}
			p.changeLine();

			p.terminate();
			JBPrefs dialog = JBPrefs.CreateJBPrefs(this, Superviser.getResourceString("filter.title"), p, 500, 250,
					1);
			dialog.setSize(500, 250);
			dialog.setModal(true);
			UIFactory.CenterDialog(null, dialog);
			dialog.setVisible(true);

			beginTime = dateChooser.getBegin();
			endTime = dateChooser.getEnd();
			statusFilter = tbal.getSelected();
			methodFilter = method.getText();

			if (ob != beginTime || oe != endTime || ostatusFilter != statusFilter || !ResourceCell.isEqual(omethodFilter, methodFilter))
				init();

		} else if ("deleteAll".equals(e.getActionCommand())) {
		}
	}

	class HistoryEntryTableModel extends ArrayListTableModel {
		public HistoryEntryTableModel(ArrayList list) {
			super(list, ArrayList.class);
		}

		public void initColname() {
			int size = 3;
			if (DomainSuperviser.displayLineNumber)
				size++;
			colName = new String[size];
			int idx = 0;
			if (DomainSuperviser.displayLineNumber) {
				colName[idx++] = "#";
			}
			colName[idx++] = Superviser.getResourceString("date");
			colName[idx++] = Superviser.getResourceString("method");
			colName[idx++] = Superviser.getResourceString("status");
		}

		public Object getValueAt(int row, int col) {
			try {
				ArrayList obj = (ArrayList) getDataList().get(row);
				if (DomainSuperviser.displayLineNumber) {
					if (col == 0)
						return "";
					col--;
				}
				switch (col) {
				case 0:
					return obj.get(0);
				case 1:
					return obj.get(3);
				case 2:
					return obj.get(6);
				}
			} catch (Exception ex) {
			}
			return null;
		}

		public void setValueAt(Object aValue, int row, int col) {
		}

		public Class getColumnClass(int c) {
			return String.class;
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	class HistoryTableRenderer extends BasicTableRenderer {
		HistoryListPanel hlp;

		public HistoryTableRenderer(HistoryListPanel hlp) {
			super(true, null);

			this.hlp = hlp;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {

			JLabel lab = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, col);

			lab.setIcon(null);

			if (DomainSuperviser.displayLineNumber) {
				if (col == 0) {
					lab.setText("" + (row + 1 + page
							* DomainSuperviser.nbMsgPerPage));
					lab.setHorizontalAlignment(JLabel.RIGHT);
					return lab;
				}
				col--;
			}
			if (col == 0) {
				lab.setHorizontalAlignment(JLabel.LEFT);
				lab.setText(DomainSuperviser.shortSdf.format(new Date(
						Long.parseLong((String) value))));
			} else if (col == 1) {
				lab.setHorizontalAlignment(JLabel.LEFT);
			} else if (col == 2) {
				if ("0".equals(value))
					lab.setIcon(Superviser
							.getImageIcon("processTerminatedIcon"));
				else
					lab.setIcon(Superviser.getImageIcon("processFaultyIcon"));
				lab.setText(null);
				lab.setHorizontalAlignment(JLabel.CENTER);
			}
			return lab;
		}
	}

	class HistoryEntryDlog extends AbstractEditDialog {

		ExecutionPanel executionPanel;

		HistoryEntryDlog(Frame parent, Object obj, String title) {
			super(HistoryListPanel.this, parent, obj, title, false);
			doInit();
		}

		HistoryEntryDlog(Dialog parent, Object obj, String title) {
			super(HistoryListPanel.this, parent, obj, title, false);
			doInit();
		}

		private void doInit() {
			UIFactory.SetMinimumSize(this, 540, 300);
			UIFactory.CenterDialog(parent, this);
			setButtonText(1, Superviser.getResourceString("dismiss"));
		}

		public JPanel createPanel(AbstractPropertiesPanel caller) {
			Object obj = getInitialObject();
			long t0 = Long.parseLong((String)((ArrayList) obj).get(0));
			long s0 = Long.parseLong((String)((ArrayList) obj).get(1));
			long t1 = Long.parseLong((String)((ArrayList) obj).get(4));
			long s1 = Long.parseLong((String)((ArrayList) obj).get(5));
			String content = "";
			Admin admin=null;
			try {
				admin = superviser.connectAdmin();
				String[] t = admin.getActivity(t0,s0,t1,s1);
				if (t == null)
					t = new String[] { "" };
				content = StringUtility.ToString(t);

			} catch (Exception e) {
				e.printStackTrace();
				JPanel error = new JPanel();
				error.add(UIFactory.CreateLabel(Superviser.getResourceString("remoteException").replace("%", e.toString())));
				return error;
			} finally {
				try {
					admin.remove();
				} catch (Exception e) {
				}
			}
			executionPanel = new ExecutionPanel(content, (ArrayList) obj);
			return executionPanel;
		}

		public Object getObjectDialog() {
			return getInitialObject();
		}

		public void setValidated(boolean validate) {
			super.setValidated(validate);
		}

		public int getWhatButton(boolean useApply) {
			return 1;
		}
	}

	class ExecutionPanel extends JPanel implements ActionListener {
		String content;
		ArrayList obj;
		ArrayList list;

		public ExecutionPanel(String content, ArrayList obj) {
			super(new BorderLayout());
			this.content = content;
			this.obj = obj;
			JPanel pane = new JPanel();
			pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
			pane.setBorder(new TitledBorder(UIConstant.compBorder, " "
					+ Superviser.getResourceString("history.excecutionDetail")
					+ " "));

			JBGridLayoutPanel p = new JBGridLayoutPanel();
			p.setFill(GridBagConstraints.HORIZONTAL);
			p.setAnchor(GridBagConstraints.NORTHWEST);

			// DATA HISTORY
			StringParser sp = new StringParser(content, "\u0001");
			String call = sp.nextToken();

			// CALL
			StringParser sp2 = new StringParser(call, "\f");
			String bean = sp2.nextToken();
			p.add(UIFactory.CreateLabel(Superviser.getResourceString("history.bean")));
			p.add(UIFactory.CreateTextZone(bean), true);

			p.setAnchor(GridBagConstraints.NORTHEAST);
			JButton edit = new JButton(Superviser.getResourceString("viewData"));
			edit.addActionListener(this);
			p.add(edit);

			p.setAnchor(GridBagConstraints.NORTHWEST);
			p.changeLine();
			String meth = sp2.nextToken();
			p.add(UIFactory.CreateLabel(Superviser.getResourceString("method")));
			p.add(UIFactory.CreateTextZone(meth), true);
			p.changeLine();
			long t0 = Long.parseLong(sp2.nextToken());
			p.add(UIFactory.CreateLabel(Superviser.getResourceString("startAt")));
			p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf
					.format(new Date(t0))), true);
			p.changeLine();
			long t1 = Long.parseLong(sp2.nextToken());
			p.add(UIFactory.CreateLabel(Superviser.getResourceString("endAt")));
			p.add(UIFactory.CreateTextZone(DomainSuperviser.millisSdf
					.format(new Date(t1))), true);
			p.changeLine();
			p.add(UIFactory.CreateLabel(Superviser.getResourceString("ellapsed")));
			p.add(UIFactory.CreateTextZone("" + (t1 - t0)), true);
			p.changeLine();

			String sessId = sp2.nextToken();
			p.add(UIFactory.CreateLabel(Superviser.getResourceString("history.sessId")));
			p.add(UIFactory.CreateTextZone(sessId), true);
			p.changeLine();

			while (sp2.hasMoreTokens()) {
				String s = sp2.nextToken().trim();
				if (s.indexOf('\02') == -1)
					continue;
				String label = s.substring(0, s.indexOf('\02'));
				label = Character.toLowerCase(label.charAt(0))
						+ label.substring(1);
				String value = s.substring(s.indexOf('\02') + 1);
				p.add(UIFactory.CreateLabel(Superviser
						.getResourceString("history." + label)));
				if (value.length() < 50)
					p.add(UIFactory.CreateTextZone(value), true);
				else
					p.add(UIFactory.CreateTextZoneArea(value, 8, 40), true);
				p.changeLine();
			}

			// END DATA HISTORY
			String end = sp.nextToken();
			// END CALL
			sp2 = new StringParser(end, "\f");
			while (sp2.hasMoreTokens()) {
				String s = sp2.nextToken();
				if (s.indexOf('\02') == -1)
					continue;
				String label = s.substring(0, s.indexOf('\02'));
				label = Character.toLowerCase(label.charAt(0))
						+ label.substring(1);
				String value = s.substring(s.indexOf('\02') + 1);
				p.add(UIFactory.CreateLabel(Superviser
						.getResourceString("history." + label)));
				if (value.length() < 50)
					p.add(UIFactory.CreateTextZone(value), true);
				else
					p.add(UIFactory.CreateTextZoneArea(value, 8, 40), true);
				p.changeLine();
			}

			// RESOURCES
			String rsc = sp.nextToken();
			list = new ArrayList();
			sp2 = new StringParser(rsc, "\04");
			while (sp2.hasMoreTokens()) {
				String tab = sp2.nextToken().trim();
				if (tab.length() == 0)
					continue;
				StringParser sp3 = new StringParser(tab, "\03");
				LogEvent[] logEvent = new LogEvent[2];
				for (int i = 0; i < 2; i++) {
					if (sp3.hasMoreTokens()) {
						String le = sp3.nextToken().trim();
						if (le.length() == 0)
							continue;
						logEvent[i] = new LogEvent(le);
					}
				}
				list.add(logEvent);
			}

			int total = 0;
			ArrayList resources = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				LogEvent[] lv = (LogEvent[]) list.get(i);
				boolean isBean = false;
				boolean hasError = false;

				String ss;
				if ((ss = (String) lv[0].get("_type_")) != null) {
					if (ss.endsWith("bean"))
						isBean = true;
				} else {
					ss = "";
				}

				String s = "";
				if (!isBean && lv[0].get("type") != null) {
					s = (String) lv[0].get("type");
					int idx;
					if (s.startsWith("zenvizo.") && (idx = s.lastIndexOf(".")) > 0)
						s = s.substring(idx + 1);

					if (s.startsWith("Queue")) {
						s = "Queue";
					} else if (s.startsWith("Topic")) {
						s = "Topic";
					} else if (s.endsWith("ManagedConnectionFactory"))
						s = s.substring(0, (s.length() - 24));
				}

				String type = ss + " " + s;
				type = type.trim();

				if (lv[0].get("error") != null
						|| (lv[1] != null && lv[1].get("error") != null))
					hasError = true;

				String ref = lv[0].getName();
				String name = "";
				if (lv[0].get("method") != null) {
					name = (String) lv[0].get("method");
					int idx;
					if ((idx = name.indexOf("(")) > 0)
						name = name.substring(0, idx);
				}
				if (!isBean && lv[0].get("type") != null) {
					name = (String) lv[0].get("type");
					int idx;
					if (name.startsWith("zenvizo.") && (idx = name.lastIndexOf(".")) > 0)
						name = name.substring(idx + 1);

					if (name.startsWith("Queue")) {
						name = "QueueFactory";
					} else if (name.startsWith("Topic")) {
						name = "TopicFactory";
					}
				}
				if (!isBean && lv[0].get("destination") != null) {
					name += " " + lv[0].get("destination");
				}

				if ("destination".equalsIgnoreCase(type)) {
					name = lv[0].getId();
					if (name.indexOf(':') != -1)
						name = name.substring(0, name.indexOf(':'));
				}

				if (type.startsWith("JDBC")) {
					name = (String) lv[0].get("url");
					String driver = (String) lv[0].get("driver");
					if (driver.toUpperCase().indexOf("HSQLDB") != -1)
						driver = "Hsql";
					else if (driver.toUpperCase().indexOf("ORACLE") != -1)
						driver = "Oracle";
					else if (driver.toUpperCase().indexOf("MYSQL") != -1)
						driver = "MySQL";
					else if (driver.toUpperCase().indexOf("AS400") != -1)
						driver = "AS400";
					else if (driver.toUpperCase().indexOf("SQLSERVER") != -1)
						driver = "SQLServer";
					else if (driver.toUpperCase().indexOf("SYBASE") != -1)
						driver = "Sybase";
					else if (driver.toUpperCase().indexOf("POSTGRESQL") != -1)
						driver = "PostgreSql";
					type = "JDBC " + driver;

				} else if (type.startsWith("JCA")) {
					name = (String) lv[0].get("connectionURL");
				}

				String error = "";
				if (hasError && !isBean) {
					if (lv[0].get("error") != null)
						error = (String) lv[0].get("error");
					if (lv[1] != null && lv[1].get("error") != null)
						error = (String) lv[1].get("error");
				}
				long ellapsed = 0;
				if (lv[1] != null) {
					ellapsed = lv[1].getTime() - lv[0].getTime();
					total += (lv[1].getTime() - lv[0].getTime());
				}

				Object[] line = new Object[5];
				line[0] = type;
				line[1] = name;
				line[2] = ref;
				line[3] = error;
				line[4] = new Long(ellapsed);

				resources.add(line);
			}

			p.terminate();
			pane.add(new JScrollPane(p));

			if (resources.size() > 0) {
				JBTitledPanel tp = PanelFactory.CreateTitledPanel(Superviser.getResourceString("resources"));

				JTable table = new JTable(new ResourceTableModel(resources));
				TableColumn tc = table.getColumnModel().getColumn(3);
				tc.setCellRenderer(new BasicTableRenderer(true, null));
				table.addMouseListener(new MouseAdapter() {

					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							processDoubleClick(e);
						}
					}
				});

				JScrollPane sc = new JScrollPane(table) {
					public Dimension getPreferredSize() {
						return new Dimension(100, 200);
					}
				};
				tp.setMainComponent(sc);
				pane.add(tp);
			}
			add(pane);
		}

		public void processDoubleClick(MouseEvent e) {
			int row = ((JTable) e.getSource()).getSelectedRow();
			LogEvent[] le = (LogEvent[]) list.get(row);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < le.length; i++) {
				if (le[i] != null)
					sb.append(le[i].toString());
			}

			JTextArea textArea = new JTextArea();
			textArea.setText(sb.toString());
			textArea.setTabSize(4);
			JBTitledPanel tp = PanelFactory.CreateTitledPanel(" " + Superviser.getResourceString("history.eventDetail") + " ", false);
			tp.setMainComponent(new JScrollPane(textArea));
			add(tp, BorderLayout.CENTER);

			JBPrefs detail = JBPrefs.CreateJBPrefs(this, Superviser.getResourceString("history.eventDetail"), tp,
					700, 440, 1);
			detail.setSize(700, 440);
			detail.setButtonText(1, Superviser.getResourceString("dismiss"));
			UIFactory.CenterDialog(null, detail);
			detail.setVisible(true);
		}

		public void actionPerformed(ActionEvent ae) {
			DataDialog dataEntry = new DataDialog(HistoryListPanel.this, dlog, obj,	Superviser.getResourceString("viewData"));
			dataEntry.doInit();
			dataEntry.setVisible(true);
		}
	}

	class ResourceTableModel extends AbstractTableModel {
		ArrayList data;
		String[] columnNames = { Superviser.getResourceString("type"),
				Superviser.getResourceString("resource"),
				Superviser.getResourceString("reference"),
				Superviser.getResourceString("error"),
				Superviser.getResourceString("ellapsed") };

		ResourceTableModel(ArrayList data) {
			this.data = data;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			if (col == 3) {
				String s = (String) ((Object[]) data.get(row))[col];
				if (s != null && s.length() != 0)
					return new Boolean(false);
				return new Boolean(true);
			}
			return ((Object[]) data.get(row))[col];
		}

		/*
		 * JTable uses this method to determine the default renderer/ editor for
		 * each cell; the error column is shown as a Boolean.
		 */
		public Class getColumnClass(int c) {
			if (c == 3)
				return Boolean.class;
			return getValueAt(0, c).getClass();
		}
	}
}
