/*
 * Lists the attachments of a mail message or a data entry as rows of seven-slot Object arrays and
 * lets the user add or replace their files. The constructor splits the target into the two keys
 * stamped on new rows. The inner table model shows only the file names. Editing a row that already
 * has a slot-5 file goes to the superclass, which uses a DataDialog; otherwise the row gets a file
 * from the shared chooser. The navigation and createButton hooks do nothing.
 */
package zenvizo.superviser;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import zenvizo.adt.AbstractEditDialog;
import zenvizo.ui.ArrayListTableModel;
import zenvizo.ui.BasicTableRenderer;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringParser;

public class AttachmentListPanel
    extends AdminPanelImpl
{
  /**
   * Set from the target by the constructor: destination and msgName for a mail message, time and
   * sequence for data. They become slots 1 and 2 of each added row.
   */
  ArrayList list;
  int type;
  String destination;
  String msgName;
  long time;
  long sequence;

  AttachmentListPanel(int type, String target, ArrayList list, Superviser superviser)
  {
    this.superviser = superviser;
    this.type = type;
    this.list = list;
    editable = false;
    if(type == DataDialog.JMS_MAIL_MESSAGE) {
      // The target holds two form-feed separated fields. For data, both are parsed as long, so a
      // non-numeric part throws NumberFormatException.
      StringParser sp = new StringParser(target,"\f");
      destination = sp.nextToken();
      msgName = sp.nextToken();
    }
    else if(type == DataDialog.DATA) {
      StringParser sp = new StringParser(target,"\f");
      time = Long.parseLong(sp.nextToken());
      sequence = Long.parseLong(sp.nextToken());
    }

    isEditable         = true;
    isAlterable        = true;
    allowDuplicate     = false;
    useTitlePanel      = false;

    setTableModel(new AttachmentEntryTableModel(list));

    initialize();
    table.setShowGrid(false);
    table.setTableHeader(null);
  }

  public String getPanelTitle()
  {
    return Superviser.getResourceString("attachments");
  }

  /**
   * Edit follows the selection alone, even when b is false, and has no null check, so the table
   * panel must have an edit button. Add follows b, and delete needs b plus a selection.
   */
  public void setModifiable(boolean b)
  {
    editable = b;
    boolean selection = !tablePanel.table.getSelectionModel().isSelectionEmpty();

    if(selection)
      tablePanel.editBtn.setEnabled(true);
    else
      tablePanel.editBtn.setEnabled(false);

    if(tablePanel.addBtn != null)
      tablePanel.addBtn.setEnabled(b);
    if(tablePanel.deleteBtn != null)
      tablePanel.deleteBtn.setEnabled(b && selection);
  }

  public ArrayListTableModel createTableModel()
  {
    return new AttachmentEntryTableModel(list);
  }

  public Object createNewObject(Object obj)
  {  
    return obj;
  }

  public String getWarningReplaceMessage(Object obj)
  {
    return "";
  }

  public void editObject(Object obj, int row, JTable table, boolean removeIfCancelled)
  {
System.err.println("ALP: row="+row+" obj="+obj+" editable="+editable);
DataDialog.printDebug("ALP",obj);
    if(row == -1)
      return;
    if(obj == null)
      return;
    // A filled slot 5 means the row already has a modified file and opens the normal edit.
    // Otherwise the chosen file's name and File go into slots 5 and 6, and the row is replaced
    // with the same array.
    if(((Object[])obj)[5] != null)
      super.editObject(obj,row,table,removeIfCancelled);
    else {
      if(!editable)
        return;
      // no modified file yet: let the user choose one
      Object[] t = (Object[])obj;
      JFileChooser chooser = DomainSuperviser.openDocChooser;
      int ret = chooser.showOpenDialog(this);
      // The chooser is a shared static, and its filters are cleared once the dialog closes,
      // whatever the answer.
      chooser.resetChoosableFileFilters();
      if (ret == JFileChooser.APPROVE_OPTION) {
        t[5] = chooser.getSelectedFile().getName();
        t[6] = chooser.getSelectedFile();
        ArrayListTableModel lstModel = getTableModel();
        lstModel.setElement(row, t);
      }
    }
DataDialog.printDebug("Modified entry",obj);
  }

  public AbstractEditDialog getEditDialog(Object obj)
  {
    String txt;
    // Any type other than mail message or data gets the activity title.
    if(type == DataDialog.JMS_MAIL_MESSAGE)
      txt = Superviser.getResourceString("mailAttachmentTitle");
    else if(type == DataDialog.DATA)
      txt = Superviser.getResourceString("dataAttachmentTitle");
    else
      txt = Superviser.getResourceString("activityAttachmentTitle");
    Window parent = UIFactory.getParentWindow(this);
    DataDialog dd;
    // A parent window that is not a Dialog is cast to Frame, and doInit runs before the dialog is
    // returned.
    if(parent instanceof Dialog)
      dd = new DataDialog(this, (Dialog)parent, obj, txt);
    else
      dd = new DataDialog(this, (Frame)parent, obj, txt);

    dd.doInit();
    return dd;
  }

  public boolean compare(Object obj1, Object obj2)
  {
    return false;
  }

  public Object getNewObject()
  {
    return null;
  }

  public void addObject(JTable table, Object obj) {
    // let the user choose the file to attach
    JFileChooser chooser = DomainSuperviser.openDocChooser;
    int ret = chooser.showOpenDialog(this);
    chooser.resetChoosableFileFilters();
    // New rows put "MATT" at 0, the keys at 1 and 2 (time and sequence as decimal strings), the
    // file name at 3 and the File at 6. Slot 5 stays null, so a later edit uses the file chooser.
    // For any other type the chosen file is dropped.
    if (ret == JFileChooser.APPROVE_OPTION) {
      if(type == DataDialog.JMS_MAIL_MESSAGE) {
          Object[] t = new Object[7];
          t[0] = "MATT";
          t[1] = destination;
          t[2] = msgName;
          t[3] = chooser.getSelectedFile().getName();
          t[6] = chooser.getSelectedFile();
          ArrayListTableModel lstModel = getTableModel();
          lstModel.addElement(t);
      }
      else if(type == DataDialog.DATA) {
          Object[] t = new Object[7];
          t[0] = "MATT";
          t[1] = ""+time;
          t[2] = ""+sequence;
          t[3] = chooser.getSelectedFile().getName();
          t[6] = chooser.getSelectedFile();
          ArrayListTableModel lstModel = getTableModel();
          lstModel.addElement(t);
      }
    }
  }

  public JButton createButton(int what) { return null; }

  public void fastForward() {}
  public void fastRewind() {}
  public void gotoBegining() {}
  public void gotoEnd() {}
  public void forward() {}
  public void rewind() {}
  public int getWhatButton()
  {
    if(type == DataDialog.JMS_MAIL_MESSAGE)
      return 13;
    return 12;
  }

  public TableCellRenderer getDefaultRenderer()
  {
    return new BasicTableRenderer(true,null);
  }

  /**
   * Special table model
   */
  class AttachmentEntryTableModel
    extends ArrayListTableModel
  {
    public AttachmentEntryTableModel(ArrayList list)
    {
      super(list,Object[].class);
    }

    /**
     * One unnamed column, or two for PROCESS_DATA, matching getValueAt: column 0 shows slot 3 and
     * column 1 shows slot 5.
     */
    public void initColname()
    {
      int n = 1;
      if(type == DataDialog.PROCESS_DATA)
        n = 2;
      colName = new String[n];
      colName[0] = "";
      if(n==2)
        colName[1] = "";
    }

    public Object getValueAt(int row, int col)
    {
      Object ret = null;
      try {
        Object[] obj=(Object[])getDataList().get(row);
        if(type == DataDialog.PROCESS_DATA) {
          if(col == 0)
            ret = obj[3];
          else
            ret = obj[5];
        }
        else {
          ret = obj[3];
        }
      }
      catch(Exception ex) {
      }
      // A failed read, such as a bad row index or a non-array entry, and a null slot both show as
      // an empty string.
      return ret==null?"":ret;
    }

    /**
     * Cells are read-only; rows change only through the panel's setElement and addElement calls.
     */
    public void setValueAt(Object aValue, int row, int col)
    {
    }

    public Class getColumnClass(int c)
    {
      return String.class;
    }

    public boolean isCellEditable(int row, int col)
    {
      return false;
    }
  }
  
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    // Keeps the width and caps the height at 20: a preferred 300x150 becomes 300x20, while 300x12
    // is unchanged.
    int h = Math.min(d.height,20);
    return new Dimension(d.width,h);
  }

}
