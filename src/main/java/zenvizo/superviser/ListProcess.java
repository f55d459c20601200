/*
 * Shows the supervised processes in a sortable table and polls an admin connection in the
 * background for each process's activity count. update rebuilds the row list from the client's
 * visible process cells and gives the sorter a new model over it. The renderer, mouse handlers and
 * getSelectedProcess all read that same list through sorter.modelIndex, because table rows are in
 * sorted order while the list is in model order. Right presses open context menus whose items come
 * back through actionPerformed as "jms:" or "log:" commands. setEnable pauses or wakes the polling
 * thread through the shared standby flag and mutex.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.TableSorter;
import zenvizo.util.ClassVersion;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

/**
 * Ce panel contient la liste des processus.
 */
@ClassVersion(date={"14/11/2008","02/07/2009"},
reason={"Correction : when using sorter, select the good sorted line",
"Correction : process state display includes resources states"}
)
public class ListProcess
    extends JPanel
    implements ActionListener, MouseListener, KeyListener
{

    Superviser superviser;
    JTable table;
    TableSorter sorter;
    // Visible process cells in model order. The table model wraps this same list, so a list index
    // equals a model row index. update replaces it as a whole.
    ArrayList<ProcessCell> list;
    ListProcessListTableRenderer pltr;
    // l'admin !
    AdminThread thread;
    // Last non-empty activity payload received. An identical payload is skipped, so cells are not
    // updated and the panel is not repainted for nothing.
    String oldCount;
    // When true, the polling thread still wakes on each timeout but skips the admin call.
    boolean standby;
    // Lock the polling thread waits on; setEnable notifies it to end the wait early.
    private Object mutex = new Object();
    
    /**
     * Permet de visualiser la liste des processus.
     */
    ListProcess(Superviser s)
    {
        super();
        setLayout(new BorderLayout());
        this.superviser = s;
        list = new ArrayList<ProcessCell>();
        // The sorter starts on an empty list; rows appear only after update has run.
        sorter = new TableSorter(new ListProcessTableModel(list));
        table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        table.getTableHeader().setToolTipText("Click to specify sorting; Shit-Click to specify secondary sorting");
        table.addMouseListener(this);
        table.addKeyListener(this);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pltr = new ListProcessListTableRenderer();
        // One renderer instance serves every class. Since getColumnClass always reports String,
        // the String entry is the one the table uses.
        table.setDefaultRenderer(String.class,pltr);
        table.setDefaultRenderer(Integer.class,pltr);
        table.setDefaultRenderer(Boolean.class,pltr);
        // spécifie la hauteur
        table.setRowHeight(25);
        JScrollPane sc = new JScrollPane(table);
        add(sc,BorderLayout.CENTER);
        // lance admin
        thread = new AdminThread();
        // Polling starts as soon as the panel is built, even before update has filled the list.
        thread.start();
        
    }
    
    // Keeps only the cells marked visible, and leaves the list empty when there is no client, no
    // connection or no cell array. Cells hidden with Delete are therefore dropped on each call.
    // The new model is then installed in the sorter.
    void update()
    {
        list = new ArrayList<ProcessCell>();
        if(superviser.client!=null && superviser.client.connected && superviser.client.processCell!=null)
            for(int i=0;i<superviser.client.processCell.length;i++)
                if(superviser.client.processCell[i].isVisible())
                    list.add(superviser.client.processCell[i]);
        sorter.setTableModel(new ListProcessTableModel(list));
        table.setDefaultRenderer(String.class,pltr);
        table.setDefaultRenderer(Integer.class,pltr);
        table.setDefaultRenderer(Boolean.class,pltr);
        // la colonne d'état
        TableColumn tc = table.getColumnModel().getColumn(0);
        tc.setMaxWidth(60);
        tc.setMinWidth(60);
        tc.setWidth(60);
        tc.setPreferredWidth(60);
        // la colonne d'alerte
        tc = table.getColumnModel().getColumn(1);
        tc.setMaxWidth(40);
        tc.setMinWidth(40);
        tc.setWidth(40);
        tc.setPreferredWidth(40);
        // la colonne d'exécution
        tc = table.getColumnModel().getColumn(2);
        tc.setMaxWidth(80);
        tc.setMinWidth(80);
        tc.setWidth(80);
        tc.setPreferredWidth(80);
    }
    
    /**
     * @return le processus sélectionné, ou null si aucune ligne unique n'est sélectionnée
     */
    ProcessCell getSelectedProcess()
    {
        // Returns null unless exactly one row is selected. The view row goes through the sorter
        // because after sorting, view row 0 may be list entry 3.
        if(table.getSelectedRowCount() != 1) return null;
        return list.get(sorter.modelIndex(table.getSelectedRow()));
    }

    // row is a model index, already converted by the caller. The state, activity and name columns
    // delegate to the superviser popup, the two port columns list the cell's destinations, and the
    // alert column offers the log.
    void doRightMousePressed(int row, int col, MouseEvent e)
    {
        if(col==0||col==2||col==3)
            superviser.showPopup(this,e.getPoint(),list.get(row));
        else if(col==4||col==5)
        {
            ProcessCell pc = list.get(row);
            if(pc.getDestination()==null) return;
            String title = Superviser.getResourceString("contentName");
            JPopupMenu popup = new JPopupMenu(title);
            popup.add(new JMenuItem(title));
            popup.addSeparator();
            boolean empty = true;
            // Column 4 keeps only destinations with way 1 and column 5 only those with way 2. For
            // example, destinations with ways 1, 2 and 1 give two items under column 4 and one
            // under column 5.
            for(int i=0;i<pc.getDestination().length;i++)
                if(col!=4 || pc.getDestination()[i].getWay()==1)
                    if(col!=5 || pc.getDestination()[i].getWay()==2)
                    {
                        JMenuItem item1 = new JMenuItem(pc.getDestination()[i].getName());
                        // The prefix routes the choice to viewDestination in actionPerformed,
                        // which strips the four prefix characters.
                        item1.setActionCommand("jms:"+pc.getDestination()[i].getDestination());
                        item1.addActionListener(this);
                        popup.add(item1);
                        empty = false;
                    }
            // With no matching destination the menu would hold only its title, so nothing is
            // shown.
            if(empty) return;
            Point pt = e.getPoint();
            // Shown 5 pixels to the right of the pointer.
            popup.show(this,pt.x+5,pt.y);
        }
        else if(col==1)
        {
            ProcessCell pc = list.get(row);
            // A cell without a log gets no menu.
            if(pc.getLog()==null) return;
            String title = Superviser.getResourceString("alert");
            JPopupMenu popup = new JPopupMenu(title);
            popup.add(new JMenuItem(title));
            popup.addSeparator();
            JMenuItem item1 = new JMenuItem(Superviser.getResourceString("contentName"));
            // The command carries no data. actionPerformed finds the cell from the current
            // selection, which mousePressed has already moved to the pressed row.
            item1.setActionCommand("log:");
            item1.addActionListener(this);
            popup.add(item1);
            Point pt = e.getPoint();
            popup.show(this,pt.x+5,pt.y);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        String cmd = ae.getActionCommand();
        if(cmd.startsWith("jms:"))
            superviser.viewDestination(cmd.substring(4));
        else if(cmd.startsWith("log:"))
            superviser.viewProcessLog(getSelectedProcess());

    }

    // A cell with a non-empty process name opens the process view; otherwise it opens its history.
    void doDoubleClick(int row, int col, MouseEvent e)
    {
        if(list.get(row).getProcessName().length()>0)
            superviser.viewProcess(list.get(row));
        else
            superviser.viewHistory(list.get(row));
    }


    void doMousePressed(int row, int col, MouseEvent e)
    {
    }


    void doRightMouseClick(int row, int col, MouseEvent e)
    {
    }


    void doMouseClick(int row, int col, MouseEvent e)
    {
    }

    // Read-only model over a list of cells. Every column reports String, and each value is built
    // as text.
    class ListProcessTableModel extends AbstractTableModel
    {

        ArrayList<ProcessCell> data;
        String[] columnNames = {
            Superviser.getResourceString("state"),
            Superviser.getResourceString("alert"),
            Superviser.getResourceString("exec"),
            Superviser.getResourceString("process"),
            Superviser.getResourceString("incomingPort"),
            Superviser.getResourceString("outgoingPort")
        };

        ListProcessTableModel(ArrayList<ProcessCell> o)
        {
            this.data = o;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        { 
            return data.size();
        }

        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        /**
         * Any failure to fetch the row, such as an index past the end of the list, yields null.
         * Column 0 gives the state number as text, column 1 gives "true" or "false" for whether a
         * log exists, and column 2 gives the activity count.
         */
        public Object getValueAt(int row, int col)
        {
            ProcessCell pc = null;
            try
            {
                pc = data.get(row);
            }
            catch(Exception e)
            {
                return null;
            }
            switch(col)
            {
               case 0: return ""+pc.getState();
               case 1: return ""+(pc.getLog()!=null); // if there is a log
               case 2: return ""+pc.getProcess().getActivity();
               case 3: return pc.getName();
               case 4: 
                   return pc.getIncomingEis();
               case 5: 
                   return pc.getOutgoingEis();
            }
            return null;
        }

        public Class getColumnClass(int c)
        {
            return String.class;
        }

        public boolean isCellEditable(int row, int col)
        {
            return false;
        }


        public void setValueAt(Object value, int row, int col)
        {
        }
    }

    /**
     * Rendu des cellules de la liste des processus.
     */
    class ListProcessListTableRenderer
        extends DefaultTableCellRenderer
    {

        public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int col)
        {
            // Starts from the default label and then overrides the icon, text, alignment and
            // tooltip for each column. The label is reused for every cell, so each branch resets
            // what it does not want.
            JLabel lab = (JLabel) super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            try
            {
                // row is a view row, so it is mapped through the sorter into the same list that
                // update built the model from.
                ProcessCell pc =  ListProcess.this.list.get(sorter.modelIndex(row));
                StringBuilder sb = new StringBuilder("<html>");
                
                if(col==0)
                {                
                    // State 1 shows the error icon with the error cause as tooltip. States 2 and 8
                    // show the warning and info icons with no tooltip, and any other state shows
                    // the regular icon. The text is cleared so that only the icon shows.
                    int st = pc.getState();
                    if(st==1)
                    {
                        lab.setIcon(Superviser.getImageIcon("superviserErrorIcon"));
                        sb.append(pc.getProcess().getErrorCause());
                    }
                    else if(st==2)
                    {
                        lab.setIcon(Superviser.getImageIcon("superviserWarningIcon"));
                        sb=null;
                    }
                    else if(st==8)
                    {
                        lab.setIcon(Superviser.getImageIcon("superviserInfoIcon"));
                        sb=null;
                    }
                    else
                    {
                        lab.setIcon(Superviser.getImageIcon("process-regularIcon22"));
                        sb=null;
                    }
                    lab.setHorizontalAlignment(SwingConstants.CENTER);
                    lab.setText(null);
                }
                else if(col==1)
                {
                    lab.setText(null);
                    lab.setIcon(null);
                    // The log icon appears only when a log exists and its activity is above zero;
                    // zero activity leaves the cell blank.
                    if(pc.getLog()!=null&&pc.getLog().getActivity()>0)
                         lab.setIcon(Superviser.getImageIcon("log-regularIcon22"));
                    else
                         lab.setIcon(null);

                    lab.setHorizontalAlignment(SwingConstants.CENTER);
                    sb=null;
               }
               else if(col==2)
               {
                    lab.setIcon(null);
                    lab.setText((String)value);
                    lab.setHorizontalAlignment(SwingConstants.CENTER);
                }
                else
                {
                    lab.setIcon(null);
                    lab.setText((String)value);
                    lab.setHorizontalAlignment(SwingConstants.LEFT);
                    // The name and port columns take the cell description as an HTML tooltip, with
                    // each newline turned into a break.
                    sb.append(StringUtility.replace(pc.getDescription(),"\n","<br>"));
                }
                // Every column of a stopped process is drawn disabled.
                lab.setEnabled(!pc.getProcess().isStopped());
                // A null builder means the column has no tooltip, and any tooltip left on the
                // reused label from an earlier cell must be cleared.
                if(sb!=null)
                {
                      sb.append("</html>");
                      lab.setToolTipText(sb.toString());
                }
                else
                    lab.setToolTipText(null);
            }
            catch(Exception e)
            {
                // A failure is logged and the label is returned as configured so far, so the table
                // keeps painting.
                System.err.println("LPR: row="+row+" col="+col+" value="+value+" ("+(value==null?"null":value.getClass().getName())+")");
                e.printStackTrace();
            }
            return lab;
         }
    }

    public void mouseClicked(MouseEvent e)
    {
        // Acts only when exactly one row is selected. The column comes from the pointer, and the
        // row comes from the selection mapped to model order.
        if(table.getSelectedRowCount() != 1) return;
        int col = table.columnAtPoint(e.getPoint());
        int row = sorter.modelIndex(table.getSelectedRow());
        if(SwingUtilities.isRightMouseButton(e) || SwingUtilities.isMiddleMouseButton(e))
            doRightMouseClick(row,col,e);
        else 
            if(e.getClickCount()==1)
                doMouseClick(row,col,e);
            else if(e.getClickCount()==2)
                doDoubleClick(row,col,e);
    }

    public void mousePressed(MouseEvent e)
    {
        // A right or middle press selects the row under the pointer first, as a left press does.
        int pressed = table.rowAtPoint(e.getPoint());
        // rowAtPoint returns -1 below the last row; the selection is then left as it was.
        if((SwingUtilities.isRightMouseButton(e) || SwingUtilities.isMiddleMouseButton(e)) && pressed != -1)
            table.setRowSelectionInterval(pressed, pressed);
        if(table.getSelectedRowCount() != 1) return;
        int col = table.columnAtPoint(e.getPoint());
        int row = sorter.modelIndex(table.getSelectedRow());
        // Menus open on press, not on click, so they appear while the button is still down.
        if(SwingUtilities.isRightMouseButton(e) || SwingUtilities.isMiddleMouseButton(e))
            doRightMousePressed(row, col, e);
        else
            doMousePressed(row, col, e);
        
    }
    
    public void mouseReleased(MouseEvent e)
    {
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void keyPressed(KeyEvent e)
    {
        // The '*' key switches the superviser to the graph view.
        if(e.getKeyChar()=='*')
        {
            superviser.setViewGraph();
        }
        else if(e.getKeyCode()==KeyEvent.VK_DELETE)
        {
            if(table.getSelectedRow()<0 || table.getSelectedRow()>=list.size()) 
                return;
            System.err.println("delete row "+table.getSelectedRow());
            // The selected view row is mapped to model order before the cell is looked up.
            ProcessCell pc = list.get(sorter.modelIndex(table.getSelectedRow()));
            // Delete hides the cell, in the graph too. update then rebuilds the list without it.
            pc.setVisible(false);
            superviser.graph.getGraphLayoutCache().setVisible(new Object[]{pc}, false);
            superviser.graph.getGraphLayoutCache().setVisible(pc.getMyChildren(), false);
            update();
        }

    }
    
    public void keyReleased(KeyEvent e)
    {
    }
    
    public void keyTyped(KeyEvent e)
    {
    }
    
    // Enabling clears standby and wakes the polling thread at once. Disabling only sets the flag,
    // which takes effect at the thread's next wake-up.
    void setEnable(boolean b)
    {
        standby = !b;
        if(!standby)
        {
            synchronized(mutex)
            {
                mutex.notifyAll();
            }
        }
    }

   /**
     * Thread d'administration de la liste des processus
     */
    class AdminThread extends Thread
    {

        boolean refresh = true;

        public void run()
        {
            while(refresh)
            {
                synchronized(mutex)
                {
                    try
                    {
                        // Waits up to refreshTimeout and returns early when setEnable notifies. An
                        // interrupt is swallowed and the loop goes on.
                        mutex.wait(DomainSuperviser.refreshTimeout);
                    }
                    catch(Exception e)
                    {
                    }
                }
                if(standby) continue;
                Admin admin = null;
                try
                {
                    admin = superviser.connectAdmin();
                    // A positive count means data is pending. Zero or less skips the read, but the
                    // finally block still releases the connection.
                    int n = admin.startTransfert("processCount",1,"");
                    if(n>0)
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Reads chunks until available reports zero. n holds each chunk's length,
                        // so only the filled bytes are written.
                        while((n=admin.available())>0)
                        {
                            byte[] buff = admin.read();
                            baos.write(buff,0,n);
                        }
                        admin.commitTransfert();
                        // Decoded with the platform default charset.
                        String x = new String(baos.toByteArray());
                        if(!x.equals(oldCount)&&x.length()>0)
                        {
                            oldCount = x;
                            // entrées séparées par \f, nom et activité séparés par le caractère 1
                            StringParser sp = new StringParser(oldCount,"\f");
                            while(sp.hasMoreTokens())
                            {
                                String s = sp.nextToken();
                                // For example, "alpha" followed by character 1 and "3" splits into
                                // name "alpha" and activity 3. Without the separator sep is -1 and
                                // the whole entry is parsed as a number; the resulting exception
                                // ends this round in the general catch.
                                int sep = s.indexOf(1);
                                int nb = Integer.parseInt(s.substring(sep+1));
                                s = s.substring(0,sep);
                                // A name missing from the map is skipped.
                                ProcessCell pc = superviser.client.map.get(s);
                                if(pc!=null)
                                    pc.getProcess().setActivity(nb);
                            }
                            // Repainting makes the renderers read the new activity values.
                            ListProcess.this.repaint();
                        }
                    }
                }
                catch(ConnectException ce)
                {
                }
                catch(Exception ex)
                {
                    // Other failures are printed, and polling resumes after the next wait.
                    ex.printStackTrace();
                }
                finally
                {
                    try
                    {
                        // Releases the admin connection. When connectAdmin failed, admin is null
                        // and the resulting exception is ignored.
                        admin.remove();
                    }
                    catch(Exception ignore)
                    {
                    }
                }
            }
        }
    }


}
