/*
 * Builds the button column for an admin table. The `what` bit mask chooses which buttons exist,
 * and they are placed in three stacked groups. Buttons that act on one row start disabled and get
 * listeners on the table's selection model. For the process actions, the inner
 * ProcessSelectionAdapter enables a button from the selected row's state, last message and log
 * count. setActionListener then attaches one listener to every button already created by
 * createButtonComponent, so it has to run after that method.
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
import zenvizo.ui.TableSorter;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.ClassVersion;

@ClassVersion(date="24/11/2008",reason="Correction : enable buttons after sorting table")
public class AdminTablePanel
    extends TablePanelImpl
{
  /**
   * Each flag is a distinct bit, so callers OR them into `what`, and createButtonComponent tests
   * each one with (what & FLAG) == FLAG. For example, EDIT|REFRESH is 1|2048 = 2049, which
   * produces only the edit and refresh buttons.
   */
  static int EDIT               = 1<<0;
  static int DELETE             = 1<<1;
  static int RECOVER            = 1<<2;
  static int DELETE_ALL         = 1<<3;
  static int RECOVER_ALL        = 1<<4;
  static int FILTER             = 1<<5;
  static int SUSPEND            = 1<<6;
  static int REPLAY             = 1<<7;
  static int ABORT              = 1<<8;
  static int TIMER              = 1<<9;
  static int ALERT              = 1<<10;
  static int REFRESH            = 1<<11;
  static int PURGE_OBSOLETE_ALL = 1<<12;
  static int PURGE_CONTEXT_ALL  = 1<<13;
  static int REPLAY_ALL         = 1<<14;
  static int PURGE_AND_ARCHIVE  = 1<<15;

  /**
   * These stay null when their flag is absent from the mask; setActionListener skips null buttons
   * and ProcessSelectionAdapter never matches them.
   */
  JButton filterBtn;
  JButton recoverBtn;
  JButton deleteAllBtn;
  JButton recoverAllBtn;
  JButton purgeObsoleteAllBtn;
  JButton purgeContextAllBtn;
  JButton purgeArchiveBtn;

  JButton suspendBtn;
  JButton replayBtn;
  JButton abortBtn;
  JButton timerBtn;
  JButton alertBtn;
  JButton refreshBtn;
  JButton replayAllBtn;

  public AdminTablePanel(JTable table, ArrayListTableModel tableModel, int what, int where, AbstractPropertiesPanel propPanel)
  {
    super(table, tableModel, what, where, propPanel);
  }

  /**
   * Per-row actions go to NORTH, bulk actions to CENTER and refresh/filter to SOUTH of a
   * BorderLayout. Within a group, buttons appear in the order of the tests below, not in flag bit
   * order.
   */
  public JComponent createButtonComponent(int what, int where)
  {
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(UIConstant.emptyBorder5);

    JBGridLayoutPanel pane = new JBGridLayoutPanel();
    pane.setAnchor(GridBagConstraints.NORTH);

    Component strut;

    // The 20-pixel strut sets the first button down from the top of the group; changeLine after
    // each add stacks the buttons one per row.
    strut =  Box.createVerticalStrut(20);
    pane.add(strut,true);
    pane.changeLine();

    // The class test uses getClass ==, so only a panel whose class is exactly ProcessListPanel
    // gets the row-state adapter; a subclass or any other panel gets the base
    // createSelectionAdapter.
    if((what & EDIT) == EDIT) {
      editBtn = UIFactory.CreateButton(Superviser.getResourceString("Edit"));
      editBtn.setIcon(UIConstant.editRowIcon);
      editBtn.setHorizontalAlignment(SwingConstants.LEFT);
      editBtn.setActionCommand("edit");
      // Starts disabled; the selection listener enables it once a row is selected, in an instance
      // list only a row whose last message is not "-".
      editBtn.setEnabled(false);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(getPropPanel().getClass() == ProcessListPanel.class ? createAlternateSelectionAdapter(editBtn,false) : createSelectionAdapter(editBtn,false));
      pane.add(editBtn,true);
      pane.changeLine();
    }

    if((what & DELETE) == DELETE) {
      deleteBtn = createDeleteButton();
      pane.add(deleteBtn,true);
      pane.changeLine();
    }
    // Recover is driven by the base createSelectionAdapter, not by ProcessSelectionAdapter.
    if((what & RECOVER) == RECOVER) {
      recoverBtn = UIFactory.CreateButton(Superviser.getResourceString("recover"));
      recoverBtn.setIcon(Superviser.getImageIcon("recover16Icon"));
      recoverBtn.setHorizontalAlignment(SwingConstants.LEFT);
      recoverBtn.setActionCommand("recover");
      recoverBtn.setEnabled(false);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createSelectionAdapter(recoverBtn,false));
      pane.add(recoverBtn,true);
      pane.changeLine();
    }

    // Suspend, replay, abort, timer and alert are all driven by ProcessSelectionAdapter, which
    // casts the properties panel to ProcessListPanel, so these flags need such a panel.
    if((what & SUSPEND) == SUSPEND) {
      suspendBtn = UIFactory.CreateButton(Superviser.getResourceString("suspend"));
      suspendBtn.setHorizontalAlignment(SwingConstants.LEFT);
      suspendBtn.setActionCommand("suspend");
      suspendBtn.setEnabled(false);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(suspendBtn,false));
      pane.add(suspendBtn,true);
      pane.changeLine();
    }

    if((what & REPLAY) == REPLAY) {
      replayBtn = UIFactory.CreateButton(Superviser.getResourceString("replay"));
      replayBtn.setIcon(Superviser.getImageIcon("replay16Icon"));
      replayBtn.setHorizontalAlignment(SwingConstants.LEFT);
      replayBtn.setActionCommand("replay");
      replayBtn.setEnabled(false);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(replayBtn,false));
      pane.add(replayBtn,true);
      pane.changeLine();
    }

    if((what & ABORT) == ABORT) {
      abortBtn = UIFactory.CreateButton(Superviser.getResourceString("abort"));
      abortBtn.setHorizontalAlignment(SwingConstants.LEFT);
      abortBtn.setActionCommand("abort");
      abortBtn.setEnabled(false);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(abortBtn,false));
      pane.add(abortBtn,true);
      pane.changeLine();
    }

    if((what & TIMER) == TIMER) {
      timerBtn = UIFactory.CreateButton(Superviser.getResourceString("timer"));
      timerBtn.setIcon(Superviser.getImageIcon("timer16Icon"));
      timerBtn.setHorizontalAlignment(SwingConstants.LEFT);
      timerBtn.setActionCommand("timer");
      timerBtn.setEnabled(false);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(timerBtn,false));
      pane.add(timerBtn,true);
      pane.changeLine();
    }

    if((what & ALERT) == ALERT) {
      alertBtn = UIFactory.CreateButton(Superviser.getResourceString("alert"));
      alertBtn.setIcon(Superviser.getImageIcon("alert16Icon"));
      alertBtn.setHorizontalAlignment(SwingConstants.LEFT);
      alertBtn.setActionCommand("alert");
      alertBtn.setEnabled(false);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(alertBtn,false));
      pane.add(alertBtn,true);
      pane.changeLine();
    }

    // terminate closes this grid before it is placed; the pane variable is then reused for the
    // next group.
    pane.terminate();
    p.add(pane,BorderLayout.NORTH);

    pane = new JBGridLayoutPanel();
    pane.setAnchor(GridBagConstraints.NORTH);

    strut =  Box.createVerticalStrut(20);
    pane.add(strut,true);
    pane.changeLine();

    // Delete all, recover all and the purge buttons get no selection listener, so their enabled
    // state does not follow the selection.
    if((what & DELETE_ALL) == DELETE_ALL) {
      deleteAllBtn = UIFactory.CreateButton(Superviser.getResourceString("deleteAll"));
      deleteAllBtn.setIcon(Superviser.getImageIcon("deleteAll16Icon"));
      deleteAllBtn.setHorizontalAlignment(SwingConstants.LEFT);
      deleteAllBtn.setActionCommand("deleteAll");
      pane.add(deleteAllBtn,true);
      pane.changeLine();
    }
    // Replay all starts enabled. With no selection its adapter keeps it enabled unless the process
    // is stopped, and a selected row whose last message is "-" disables it.
    if((what & REPLAY_ALL) == REPLAY_ALL) {
      replayAllBtn = UIFactory.CreateButton(Superviser.getResourceString("replayAll"));
      replayAllBtn.setIcon(Superviser.getImageIcon("replayAll16Icon"));
      replayAllBtn.setHorizontalAlignment(SwingConstants.LEFT);
      replayAllBtn.setActionCommand("replayAll");
      replayAllBtn.setEnabled(true);
      ((DefaultListSelectionModel)table.getSelectionModel()).addListSelectionListener(createAlternateSelectionAdapter(replayAllBtn,false));
      pane.add(replayAllBtn,true);
      pane.changeLine();
    }
    if((what & RECOVER_ALL) == RECOVER_ALL) {
      recoverAllBtn = UIFactory.CreateButton(Superviser.getResourceString("recoverAll"));
      recoverAllBtn.setActionCommand("recoverAll");
      recoverAllBtn.setHorizontalAlignment(SwingConstants.LEFT);
      pane.add(recoverAllBtn,true);
      pane.changeLine();
    }
    if((what & PURGE_OBSOLETE_ALL) == PURGE_OBSOLETE_ALL) {
      purgeObsoleteAllBtn = UIFactory.CreateButton(Superviser.getResourceString("purgeObsolete"));
      purgeObsoleteAllBtn.setIcon(Superviser.getImageIcon("processSuspendedIcon"));
      purgeObsoleteAllBtn.setActionCommand("purgeObsolete");
      purgeObsoleteAllBtn.setHorizontalAlignment(SwingConstants.LEFT);
      pane.add(purgeObsoleteAllBtn,true);
      pane.changeLine();
    }
   if((what & PURGE_CONTEXT_ALL) == PURGE_CONTEXT_ALL) {
      purgeContextAllBtn = UIFactory.CreateButton(Superviser.getResourceString("purgeContext"));
      purgeContextAllBtn.setIcon(Superviser.getImageIcon("processSuspendedIcon"));
      purgeContextAllBtn.setActionCommand("purgeContext");
      purgeContextAllBtn.setHorizontalAlignment(SwingConstants.LEFT);
      pane.add(purgeContextAllBtn,true);
      pane.changeLine();
    }
    if((what & PURGE_AND_ARCHIVE) == PURGE_AND_ARCHIVE) {
      purgeArchiveBtn = UIFactory.CreateButton(Superviser.getResourceString("purgeAndArchive"));
      purgeArchiveBtn.setIcon(Superviser.getImageIcon("processSuspendedIcon"));
      purgeArchiveBtn.setActionCommand("purgeAndArchive");
      purgeArchiveBtn.setHorizontalAlignment(SwingConstants.LEFT);
      pane.add(purgeArchiveBtn,true);
      pane.changeLine();
    }
    pane.terminate();
    p.add(pane,BorderLayout.CENTER);

    pane = new JBGridLayoutPanel();
    pane.setBorder(UIConstant.emptyBorder5);

    // The bottom group has its own 5-pixel empty border and no strut; neither refresh nor filter
    // listens to the selection.
    if((what & REFRESH) == REFRESH) {
      refreshBtn = UIFactory.CreateButton(Superviser.getResourceString("refresh"));
      refreshBtn.setIcon(Superviser.getImageIcon("reset16Icon"));
      refreshBtn.setHorizontalAlignment(SwingConstants.LEFT);
      refreshBtn.setActionCommand("refresh");
      refreshBtn.setEnabled(true);
      pane.add(refreshBtn,true);
      pane.changeLine();
    }

    if((what & FILTER) == FILTER) {
      filterBtn = UIFactory.CreateButton(Superviser.getResourceString("filter"));
      filterBtn.setIcon(Superviser.getImageIcon("filter16Icon"));
      filterBtn.setHorizontalAlignment(SwingConstants.LEFT);
      filterBtn.setActionCommand("filter");
      pane.add(filterBtn,true);
      pane.changeLine();
    }
    pane.terminate();
    p.add(pane,BorderLayout.SOUTH);

    return p;
  }

  /**
   * Add follows b alone, while delete, duplicate and move up/down also need a non-empty selection;
   * with b true and nothing selected, only add is enabled. Edit, recover and the process buttons
   * are left to their selection listeners.
   */
  public void setModifiable(boolean b)
  {
    boolean selection = !table.getSelectionModel().isSelectionEmpty();
    if(addBtn != null)
      addBtn.setEnabled(b);
    if(deleteBtn != null)
      deleteBtn.setEnabled(b && selection);
    if(duplicateBtn != null)
      duplicateBtn.setEnabled(b && selection);
    if(moveUpBtn != null)
      moveUpBtn.setEnabled(b && selection);
    if(moveDownBtn != null)
      moveDownBtn.setEnabled(b && selection);
  }

  /**
   * singleSelect is passed unchanged to ListSelectionAdapter.
   */
  public ListSelectionAdapter createAlternateSelectionAdapter(JButton btn, boolean singleSelect)
  {
    return new ProcessSelectionAdapter(btn,singleSelect);
  }

  /**
   * Add here additional listeners about button
   */
  void setActionListener(ActionListener al)
  {
    // Each button carries a distinct action command from createButtonComponent, so one shared
    // listener can tell their events apart; a button created after this call would get no
    // listener.
    if(filterBtn != null)
      filterBtn.addActionListener(al);

    if(deleteAllBtn != null)
      deleteAllBtn.addActionListener(al);

    if(recoverBtn != null)
      recoverBtn.addActionListener(al);

    if(recoverAllBtn != null)
      recoverAllBtn.addActionListener(al);

    if(suspendBtn != null)
      suspendBtn.addActionListener(al);

    if(replayBtn != null)
      replayBtn.addActionListener(al);

    if(abortBtn != null)
      abortBtn.addActionListener(al);

    if(timerBtn != null)
      timerBtn.addActionListener(al);

    if(alertBtn != null)
      alertBtn.addActionListener(al);

    if(refreshBtn != null)
      refreshBtn.addActionListener(al);

    if(purgeObsoleteAllBtn != null)
      purgeObsoleteAllBtn.addActionListener(al);

    if(purgeContextAllBtn != null)
      purgeContextAllBtn.addActionListener(al);

    if(purgeArchiveBtn != null)
      purgeArchiveBtn.addActionListener(al);

    if(replayAllBtn != null)
      replayAllBtn.addActionListener(al);

    if(editBtn != null)
      editBtn.addActionListener(al);
  }

  /**
   * Enables a button from the first selected row only. That view row is mapped through the
   * TableSorter to its model row, whose ArrayList supplies the state (column 2, parsed as an int),
   * the last message (column 9) and the log count (column 10).
   */
  class ProcessSelectionAdapter
    extends ListSelectionAdapter
  {
    public ProcessSelectionAdapter(AbstractButton btn)
    {
      this(btn,false);
    }

    public ProcessSelectionAdapter(AbstractButton btn, boolean singleSelect)
    {
      super(btn,singleSelect);
    }

    /**
     * The table model must be a TableSorter and column 2 must hold an integer string, otherwise a
     * ClassCastException or NumberFormatException is thrown. Each branch handles one button, and
     * any case not met falls through to false.
     */
    protected boolean getEnable(ListSelectionEvent e)
    {
      ProcessListPanel plp = (ProcessListPanel)getPropPanel();
      int row = -1;
      // map the view row to the model row, the table may be sorted
      if(table.getSelectedRow()!=-1)
        row = ((TableSorter)table.getModel()).modelIndex(table.getSelectedRow());

      if(row != -1) {
        ArrayList l = (ArrayList)plp.getTableModel().getDataList().get(row);
        int state = Integer.parseInt((String)l.get(2));
        String lastMsg = (String)l.get(9);
        // Only the label toggles; the action command stays "suspend". State 6 shows unsuspend,
        // state 4 shows suspend, and any other state disables the button and keeps whatever label
        // was last set.
        if(btn.equals(suspendBtn)) {
          if(state == 6) {
            suspendBtn.setText(Superviser.getResourceString("unsuspend"));
            return true;
          }
          else if(state == 4) {
            suspendBtn.setText(Superviser.getResourceString("suspend"));
            return true;
          }
        }
        else if(btn.equals(replayBtn)) {
          // disable replay if process is stopped
          if(plp.pc.getProcess().isStopped())
            return false;
          if("-".equals(lastMsg))
            return false;
          // For example, state 2 enables replay, state 7 with an empty last message enables it,
          // and state 7 with a non-empty message or state 3 falls through to false.
          if(state == 1 ||
             state == 2
          )
            return true;
          else if(state == 7 && lastMsg.length()==0)
            return true;
        }
        else if(btn.equals(replayAllBtn)) {
          // disable replay if process is stopped
          if(plp.pc.getProcess().isStopped())
            return false;
          if("-".equals(lastMsg))
            return false;
          return true;
        }
        else if(btn.equals(abortBtn)) {
          if(state == 4)
            return true;
        }
        else if(btn.equals(timerBtn)) {
          if(state == 4)
            return true;
        }
        else if(btn.equals(alertBtn)) {
          // Any value other than exactly "0", null included, counts as having logs and enables
          // alert.
          String nbLog = (String)l.get(10);
          // Get number of log
          if(!"0".equals(nbLog))
              return true;
        }
        else if(btn.equals(editBtn)) {
          if("-".equals(lastMsg))
            return false;
          return true;
        }
      }
      else if(btn.equals(replayAllBtn)) {
        // disable replay if process is stopped
        if(plp.pc.getProcess().isStopped())
          return false;
        return true;
      }
      // Also reached with no row selected for every button except replay all.
      return false;
    }
  }
}
