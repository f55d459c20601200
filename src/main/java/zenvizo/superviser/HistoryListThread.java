/*
 * Lets the user pick a history time range, then shows, for each supervised process, the recorded
 * executions in that range, with buttons that purge history on the server. The constructor runs on
 * the caller's thread: it shows the date chooser and, only on confirmation, stores the range in
 * superviser.beginTime and endTime and opens a non-modal wait dialog in dial. run() must follow
 * the constructor, since a null dial means the user declined; it builds the results dialog, closes
 * the wait dialog and shows the results. actionPerformed handles the purge buttons and reuses dial
 * for its own wait dialog.
 */
package zenvizo.superviser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBTitledPanel;
import zenvizo.ui.MultiDisplayPanel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.ClassVersion;

import org.jgraph.graph.CellView;

/**
 * 
 * <p>Titre : HistoryListThread</p>
 * <p>Description : thread d'ouverture de la list d'historique.</p>
 */
@ClassVersion(date="27/11/2008", reason="Correction : when replay parentDialog were not initialized")
class HistoryListThread extends Thread implements ActionListener,WindowListener {
  Superviser superviser;
  JFrame frame;
  ProcessMonitor pm;
  boolean stayingAlive=true;
  /**
   * dial holds whichever wait dialog is showing (search or purge); dialog holds the results window
   * that parents the purge prompts.
   */
  JBPrefs dial;
  JBPrefs dialog;
  HistoryListThread(Superviser su) {
    superviser=su;
    JBGridLayoutPanel p=new JBGridLayoutPanel();
    p.setFill(GridBagConstraints.NONE);
    // The chooser is seeded with the superviser's current range, which a confirmed choice
    // overwrites below.
    DateChooser dc=new DateChooser(superviser.beginTime,superviser.endTime);
    p.add(dc,true);
    p.terminate();
    JBPrefs dialog=JBPrefs.CreateJBPrefs(
      superviser.getCenterPanel(),
      Superviser.getResourceString("chooseHistoryDate"),
      p,500,200,3);
    dialog.setSize(500,200);
    UIFactory.CenterDialog(null,dialog);
    dialog.setVisible(true);
    // Button 1 confirms; on any other choice dial stays null and run() returns at once.
    if (dialog.getButtonPressed()==1) {
      superviser.beginTime=dc.getBegin();
      superviser.endTime=dc.getEnd();
      String title=Superviser.getResourceString("launchHistoryList");
      JBGridLayoutPanel pane=new JBGridLayoutPanel();
      pane.setBorder(UIConstant.emptyBorder5);
      JLabel lab=UIFactory.CreateLabel(title);
      pane.add(lab,true);
      pane.changeLine();
      lab=UIFactory.CreateLabel(Superviser.getResourceString("pleaseWait"));
      pane.add(lab,true);
      pane.changeLine();
      JProgressBar progressBar=new JProgressBar();
      progressBar.setIndeterminate(true);
      pane.add(progressBar,true);
      pane.changeLine();
      pane.terminate();
      dial=JBPrefs.CreateJBPrefs(superviser.getCenterPanel(),title,pane,200,100,0);
      dial.setModal(false);
      dial.setVisible(true);
    }
  }

  public void run() {
    if (dial==null) {
      return;
    }
    // Only processes in superviser.client.processCell whose name matches the cell of some graph
    // root are kept; each root's cell is cast to ProcessCell, so the roots must all be process
    // cells.
    CellView[] views=superviser.graph.getGraphLayoutCache().getRoots();
    ArrayList list=new ArrayList();
    for (int i=0;i<superviser.client.processCell.length;i++) {
      // Each kept entry is {Boolean.TRUE, display text, name, index into processCell}; the index
      // lets the sorted entries find their cell again.
      Object[] element=new Object[4];
      boolean found=false;
      for (int j=0;j<views.length;j++) {
        ProcessCell pc=(ProcessCell)views[j].getCell();
        if (pc.getName().equals(superviser.client.processCell[i].getName())) {
          found=true;
          break;
        }
      }
      if (found) {
        element[0]=new Boolean(found);
        element[1]=superviser.client.processCell[i].toString();
        element[2]=superviser.client.processCell[i].getName();
        element[3]=new Integer(i);
        list.add(element);
      }
    }
    // When no process matches, the wait dialog is closed and no results window opens.
    if (list.size()==0) {
      dial.dispose();
      return;
    }
    JBGridLayoutPanel pane=new JBGridLayoutPanel();
    // The header gets a since row and a goto row only for bounds above zero.
    if (superviser.beginTime>0 || superviser.endTime>0) {
      if (superviser.beginTime>0) {
        pane.add(UIFactory.CreateLabel(Superviser.getResourceString("since")));
        pane.add(UIFactory.CreateTextZone(DomainSuperviser.reverseSdf.format(new java.util.Date(superviser.beginTime))),true);
        pane.changeLine();
      }
      if (superviser.endTime>0) {
        pane.add(UIFactory.CreateLabel(Superviser.getResourceString("goto")));
        pane.add(UIFactory.CreateTextZone(DomainSuperviser.reverseSdf.format(new java.util.Date(superviser.endTime))),true);
        pane.changeLine();
      }
    }
    Object obj[]=list.toArray(new Object[list.size()]);
    Arrays.sort(obj,new ProcessComparator());
    MultiDisplayPanel mdp=new MultiDisplayPanel();
    mdp.setTitleColor(mdp.getBackground());
    mdp.setLabelColor(UIFactory.invert(mdp.getBackground()));
    ArrayList<ProcessListPanel> listPlp=new ArrayList<ProcessListPanel>();
    for (int i=0;i<obj.length;i++) {
      Object element[]=(Object[])obj[i];
      ProcessCell pc=superviser.client.processCell[((Integer)element[3]).intValue()];
      // A cell with a non-empty process name gets a ProcessListPanel; otherwise a HistoryListPanel
      // is built from its canonical name and JNDI name.
      if (pc.getProcessName()!=null && pc.getProcessName().length()>0) {
        ProcessListPanel plp=new ProcessListPanel(pc,false,superviser.beginTime,superviser.endTime,superviser,null);
        plp.init();
        // Panels whose search found no messages are left out. The title reads, for example, "2
        // error / 10 executions", with the faulty icon when nbError is above zero and the
        // terminated icon otherwise, and the panel starts collapsed.
        if (plp.nbMsg!=0) {
          mdp.addComponent(plp,pc.getProcessName());
          JBTitledPanel j=mdp.getTitlePanel(plp);
          JPanel p1=new JPanel(new FlowLayout(FlowLayout.RIGHT));
          JPanel p2=new JPanel(new GridLayout());
          p1.setOpaque(false);
          p2.setOpaque(false);
          StringBuilder ss=new StringBuilder();
          ss.append(plp.nbError).append(' ').append(Superviser.getResourceString("error"));
          ss.append(" / ").append(plp.nbMsg).append(' ').append(Superviser.getResourceString("executions"));
          JLabel l=new JLabel(ss.toString());
          l.setHorizontalAlignment(SwingConstants.RIGHT);
          p2.add(l);
          l=new JLabel(plp.nbError==0 ? Superviser.getImageIcon("processTerminatedIcon") : Superviser.getImageIcon("processFaultyIcon"));
          l.setHorizontalAlignment(SwingConstants.RIGHT);
          p2.add(l);
          p1.add(p2);
          j.setTitleComponent(p1);
          j.setShrinked(true);
          // Kept so that it can receive the results dialog as its parent once that dialog exists.
          listPlp.add(plp);
        }
      } else {
        String name=pc.getCanonicalName();
        String jndiName=pc.getProcess().getJndiName();
        HistoryListPanel hlp=new HistoryListPanel(name,jndiName,false,superviser.beginTime,superviser.endTime,superviser);
        hlp.init();
        if (hlp.nbMsg!=0) {
          mdp.addComponent(hlp,name);
          JBTitledPanel j=mdp.getTitlePanel(hlp);
          JPanel p1=new JPanel(new FlowLayout(FlowLayout.RIGHT));
          JPanel p2=new JPanel(new GridLayout());
          p1.setOpaque(false);
          p2.setOpaque(false);
          // Here the title is only errors over messages, for example "0 / 7", and these panels get
          // no parent dialog later.
          p2.add(new JLabel(hlp.nbError+" / "+hlp.nbMsg));
          p2.add(new JLabel(hlp.nbError==0 ? Superviser.getImageIcon("processTerminatedIcon") : Superviser.getImageIcon("processFaultyIcon")));
          p1.add(p2);
          j.setTitleComponent(p1);
          j.setShrinked(true);
        }
      }
    }
    pane.add(mdp,2,1,true);
    pane.changeLine();
    pane.terminate();
    JScrollPane jsp=new JScrollPane(pane);
    jsp.getHorizontalScrollBar().setUnitIncrement(15);
    jsp.getVerticalScrollBar().setUnitIncrement(15);
    // button purge
    JButton purgeError=new JButton(Superviser.getResourceString("purgeError"),Superviser.getImageIcon("processFaultyIcon"));
    purgeError.setActionCommand("purgeError");
    purgeError.addActionListener(this);
    JButton purgeObsolete=new JButton(Superviser.getResourceString("purgeAllObsolete"));
    purgeObsolete.setActionCommand("purgeObsolete");
    purgeObsolete.addActionListener(this);
    JButton purgeContext=new JButton(Superviser.getResourceString("purgeAllContext"));
    purgeContext.setActionCommand("purgeContext");
    purgeContext.addActionListener(this);
    JButton purgeAll=new JButton(Superviser.getResourceString("purgeAll"));
    purgeAll.setActionCommand("purgeAll");
    purgeAll.addActionListener(this);
    JPanel bt=new JPanel(new FlowLayout(FlowLayout.TRAILING));
    bt.add(purgeError);
    bt.add(purgeObsolete);
    bt.add(purgeContext);
    bt.add(purgeAll);
    JPanel glp=new JPanel(new BorderLayout());
    glp.add(jsp,BorderLayout.CENTER);
    glp.add(bt,BorderLayout.SOUTH);
    // Created at 800x600 and then resized to 800x750; it is non-modal, so run() goes on after
    // showing it.
    this.dialog=JBPrefs.CreateJBPrefs(superviser.getCenterPanel(),Superviser.getResourceString("processHistory"),glp,800,600,1);
    this.dialog.setButtonText(1,Superviser.getResourceString("dismiss"));
    this.dialog.setSize(800,750);
    this.dialog.setModal(false);
    UIFactory.CenterDialog(null,this.dialog);
    // The wait dialog closes only once the results window is built, just before that window is
    // shown.
    dial.dispose();
    this.dialog.setVisible(true);
    // Parents are assigned after the results dialog exists; listPlp holds only ProcessListPanel
    // instances.
    if (!UIFactory.isEmptyList(listPlp)) {
      for (int i=0;i<listPlp.size();i++) {
        listPlp.get(i).setMyParentDialog(this.dialog);
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    int purge=0;
    // The confirmation has three lines, or four when a bound is set. With beginTime set it is
    // {yourAbout, purge kind, since date, areYouShure}; with no bounds the question takes slot 2.
    int idx=3;
    if (superviser.beginTime>0 || superviser.endTime>0)
      idx++;
    String[] msg=new String[idx];
    msg[0]=Superviser.getResourceString("yourAbout");
    if (superviser.beginTime>0 || superviser.endTime>0) {
      StringBuilder sb=new StringBuilder();
      if (superviser.beginTime>0) {
        sb.append(Superviser.getResourceString("since")).append(" ");
        sb.append(DomainSuperviser.reverseSdf.format(new java.util.Date(superviser.beginTime)));
        sb.append(" ");
      }
      if (superviser.endTime>0) {
        sb.append(Superviser.getResourceString("goto")).append(" ");
        sb.append(DomainSuperviser.reverseSdf.format(new java.util.Date(superviser.endTime)));
      }
      msg[2]=sb.toString();
    }
    msg[msg.length-1]=Superviser.getResourceString("areYouShure");
    // Codes sent to the server are purgeError 1, purgeAll 2, purgeObsolete 3 and purgeContext 4; a
    // YesNoDialog result of 0 confirms, and anything else leaves purge at 0.
    if ("purgeError".equals(e.getActionCommand())) {
      msg[1]=Superviser.getResourceString("toPurgeError");
      if (UIFactory.YesNoDialog(dialog,msg,1)==0) {
        purge=1;
      }
    } else if ("purgeObsolete".equals(e.getActionCommand())) {
      msg[1]=Superviser.getResourceString("toPurgeObsolete");
      if (UIFactory.YesNoDialog(dialog,msg,1)==0) {
        purge=3;
      }
    } else if ("purgeContext".equals(e.getActionCommand())) {
      msg[1]=Superviser.getResourceString("toPurgeContext");
      if (UIFactory.YesNoDialog(dialog,msg,1)==0) {
        purge=4;
      }
    } else if ("purgeAll".equals(e.getActionCommand())) {
      msg[1]=Superviser.getResourceString("toPurgeAll");
      if (UIFactory.YesNoDialog(dialog, msg, 1)==0) {
        purge=2;
      }
    }
    // A declined prompt or an unknown command ends here with no server call.
    if (purge==0){
      return;
    }
    Admin admin=null;
    String title=Superviser.getResourceString("purgeHistory");
    JBGridLayoutPanel pane=new JBGridLayoutPanel();
    pane.setBorder(UIConstant.emptyBorder5);
    JLabel lab=UIFactory.CreateLabel(title);
    pane.add(lab,true);
    lab=UIFactory.CreateLabel(Superviser.getResourceString("pleaseWait"));
    pane.add(lab,true);
    pane.changeLine();
    JProgressBar progressBar=new JProgressBar();
    progressBar.setIndeterminate(true);
    pane.add(progressBar,true);
    pane.terminate();
    // The purge wait dialog is parented to the results window and stored in dial.
    dial=JBPrefs.CreateJBPrefs(dialog,title,pane,200,100,0);
    dial.setModal(false);
    dial.setVisible(true);
    try {
      admin=superviser.connectAdmin();
      StringBuilder sb=new StringBuilder();
      // A form feed precedes each of begin time, end time and code, so no range with purgeError
      // gives form feed, 0, form feed, 0, form feed, 1.
      sb.append("\f").append(superviser.beginTime);
      sb.append("\f").append(superviser.endTime);
      sb.append("\f").append(purge);
      int res=admin.startTransfert("purgeHistory",2,sb.toString());
      String s=Superviser.getResourceString("recordPurged");
      // The returned count replaces %s in the localized message, so 42 gives a message about 42
      // purged records.
      s=s.replaceAll("%s",""+res);
      String[] m={s};
      dial.dispose();
      UIFactory.WarningBox(dialog,Superviser.getResourceString("purgeDone"),m);
    } catch(Exception ex) {
      ex.printStackTrace();
      String[] m={ex.toString()};
      dial.dispose();
      UIFactory.WarningBox(dialog,Superviser.getResourceString("purgeFailed"),m);
    } finally {
      // Errors from remove are swallowed, including when admin is still null because connectAdmin
      // threw.
      try {
        admin.remove();
      } catch(Exception ignore) {}
    }
  }

  public void windowClosing(WindowEvent e) {
    // we dont exit the application
    frame.setVisible(false);
    stayingAlive=false;
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }
}
