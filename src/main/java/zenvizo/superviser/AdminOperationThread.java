/*
 * Runs one administrative operation, chosen by op, on a background thread against an Admin
 * connection obtained from the superviser. The constructor builds and shows a non-modal wait
 * dialog and puts a wait cursor on the process list panel. run then connects, dispatches on op,
 * disposes the wait dialog, and shows a warning box on failure. Finally it releases the Admin
 * connection and restores the panel cursor. setTarget must be called before the thread starts,
 * because every operation except the default branch reads target.
 */
package zenvizo.superviser;

import java.awt.Cursor;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import zenvizo.adt.ProgressBarFrame;
import zenvizo.adt.ProgressContext;
import zenvizo.adt.ProgressThread;
import zenvizo.adt.common.ProgressContextManager;
import zenvizo.server.system.superviser.Admin;
import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

class AdminOperationThread extends Thread {
  static final int PURGE = 0;

  static final int DELETE_ALL = 1;

  static final int REPLAY_ALL = 2;

  static final int ARCHIVE = 3;

  static final int VIEW_FILE = 4;

  Superviser superviser;

  JBPrefs dialog;

  /**
   * One of the five constants above; any other value falls to the default branch and only disposes
   * the dialog.
   */
  int op;

  ProcessListPanel plp;

  String target;

  /**
   * Cleared only at the very end of run, after cleanup, so it reads true while the operation and
   * its dialogs are still in progress.
   */
  boolean isRunning = true;

  /**
   * Saved only when plp is non-null; run restores it under the same condition.
   */
  Cursor oldcur;
  
  JProgressBar progressBar;
  
  protected class PurgeThread extends ProgressThread {
    protected Admin admin;
    protected ProgressContext pc;

    protected String res = "";

    public PurgeThread(Admin admin) {
      this.admin = admin;
    }

    /**
     * Polls purgeHistory until it stops answering "true". It reports each session id and status to
     * the progress context when one has been set, then keeps the endPurgeHistory answer as the
     * result. An IllegalArgumentException or RemoteException makes it return false.
     */
    public boolean runJob() {
      try {
        System.err.println("runJob");
        while ("true".equals(admin.purgeHistory())) {
          String sessId = admin.getCurrentPurgeHistory();
          String status = admin.getCurrentPurgeStatus();
          System.err.println("sess " + sessId + " purged=" + status);
          if (pc != null) {
            ProgressContextManager.setProgressString(pc, "sess "
                + sessId + " purged=" + status, true, true);
          }
        }
        res = "" + admin.endPurgeHistory();
        System.err.println("endJob");
        return true;
      } catch (IllegalArgumentException e) {
        System.err.println("exception 1");
        return false;
      } catch (RemoteException e) {
        System.err.println("exception 2");
        e.printStackTrace();
        return false;
      }
    }

    public void finalizeJob() {
    }

    protected String getResult() {
      return res;
    }

    protected void setProgressContext(ProgressContext value) {
      pc = value;
    }

  }
  
  protected class PurgeProgressBarFrame extends ProgressBarFrame {
    String targetServerName;
    int initialMaximum;
    String name;

    public String getLabelString() {
      return "label string";
    }

    public String getDialogTitle() {
      return "titre du dialog";
    }

    public int getInitialMax() {
      return initialMaximum;
    }

    /**
     * The fields are assigned before initialize() runs, so any getter called from it returns the
     * constructor values.
     */
    public PurgeProgressBarFrame(JFrame parent, String frameName, int max) {
      super(parent);
      initialMaximum = max;
      name = frameName;
      this.initialize();
    }
    
  }
  

  AdminOperationThread(ProcessListPanel parent, Superviser superviser,
      String title, int op) {
    this.superviser = superviser;
    this.op = op;
    plp = parent;

    JBGridLayoutPanel pane = new JBGridLayoutPanel();
    pane.setBorder(UIConstant.emptyBorder5);

    JLabel lab = UIFactory.CreateLabel(title);
    pane.add(lab, true);
    pane.changeLine();

    lab = UIFactory.CreateLabel(Superviser.getResourceString("pleaseWait"));
    pane.add(lab, true);
    pane.changeLine();
    
    progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);
    pane.add(progressBar, true);

    pane.terminate();

    dialog = JBPrefs.CreateJBPrefs(superviser.getCenterPanel(), title, pane,
        200, 100, 0);
    dialog.setModal(false);

    if (plp != null) {
      oldcur = plp.getCursor();
      plp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    dialog.setVisible(true);
  }

  void setTarget(String s) {
    this.target = s;
  }

  public void run() {
    Admin admin = null;
    String[] message = null;
    String okTitle = null;
    String koTitle = Superviser.getResourceString("error");
    try {
      admin = superviser.connectAdmin();
      switch (op) {
        case PURGE :
        case ARCHIVE :
          // The generic wait dialog is replaced by a larger one that has a progress bar and a log
          // area.
          dialog.dispose();
          JBGridLayoutPanel p = new JBGridLayoutPanel();
          p.setBorder(UIConstant.emptyBorder5);
          String pTitle = op == PURGE ? Superviser.getResourceString("purgeHistory")
              : Superviser.getResourceString("purgeAndArchive");
          JLabel lab = UIFactory.CreateLabel(pTitle);
          p.add(lab, true);
          p.changeLine();
          JLabel waitlab = UIFactory.CreateLabel(Superviser.getResourceString("pleaseWait"));
          p.add(waitlab, true);
          p.changeLine();
  
          // The range is 0 to 1, so setting the value to 1 at the end fills the bar.
          JProgressBar progressBar = new JProgressBar(0, 1);
          progressBar.setStringPainted(true);
          progressBar.setIndeterminate(true);
          p.add(progressBar, true);
          
          p.changeLine();
          JTextArea taskOutput = new JTextArea(5, 20);
          taskOutput.setMargin(new Insets(5, 5, 5, 5));
          taskOutput.setEditable(false);
          p.add(new JScrollPane(taskOutput), true);
  
          p.terminate();
  
          JBPrefs d = JBPrefs.CreateJBPrefs(superviser.getCenterPanel(), pTitle, p, 500,
              200, 0);
          d.setModal(false);
          d.setVisible(true);
          d.requestFocus();
          
  
          admin.startPurgeHistory(target);
          int nb = 1;
          // Each "true" answer means one more session was handled. nb counts every iteration, but
          // the bar and log are updated only when that session's status is "true", so the
          // displayed count can jump, for example from 2/10 to 4/10.
          while ("true".equals(admin.purgeHistory())) {
            String sessId = admin.getCurrentPurgeHistory();
            String status = admin.getCurrentPurgeStatus();
            if (status.equals("true")) {
              if (op == PURGE) {
                progressBar.setString(String.format(Superviser.getResourceString("purgeElements"), nb + "/" + plp.nbMsg));
                taskOutput.append(String.format(Superviser.getResourceString("purgeCompleted"), sessId));
              }
              else {
                progressBar.setString(String.format(Superviser.getResourceString("archiveElements"), nb + "/" + plp.nbMsg));
                taskOutput.append(String.format(Superviser.getResourceString("archiveCompleted"), sessId));
              }
              taskOutput.setCaretPosition(taskOutput.getText().length());
            }
            nb++;
          }
  
          // The server's final answer is substituted for the %s placeholder of the summary text.
          String res = "" + admin.endPurgeHistory();
          String s = Superviser.getResourceString("recordPurged");
          okTitle = Superviser.getResourceString("purgeDone");
          // koTitle is reassigned here, so an exception raised after this point is reported under
          // the purge or archive failure title.
          koTitle = Superviser.getResourceString("purgeFailed");
          if (op == ARCHIVE) {
            s = Superviser.getResourceString("recordArchived");
            okTitle = Superviser.getResourceString("archiveDone");
            koTitle = Superviser.getResourceString("archiveFailed");
          }
          s = s.replaceAll("%s", res);
          if (op == ARCHIVE) {
            lab.setText(Superviser.getResourceString("archiveTerminated"));
          } else {
            lab.setText(Superviser.getResourceString("purgeTerminated"));
          }
          waitlab.setVisible(false);
          taskOutput.append(s);
          taskOutput.append("\n");
          taskOutput.setCaretPosition(taskOutput.getText().length());
          // The progress dialog d is left open so the user can read the log.
          progressBar.setIndeterminate(false);
          progressBar.setValue(1);
          progressBar.setString(Superviser.getResourceString("allCompleted"));
          break;
        case DELETE_ALL :
          admin.deleteProcess(plp.processName, target, null);
          // The panel's counters are reset before relisting from offset 0, since every record of
          // the process was just deleted.
          plp.nbMsg = 0;
          plp.nbPage = 0;
          plp.page = 0;
          plp.list(0, 0, false);
          break;
        case REPLAY_ALL :
          admin.startTransfert("replayAll", 1, target);
          // The replay is started and committed in two calls; nothing is read back.
          admin.commitTransfert();
          break;
        case VIEW_FILE :
          try {
            // The ${...} placeholders are sent unexpanded inside the path given to getFile.
            StringBuilder sb = new StringBuilder("${zenvizo.base}${/}apps${/}");
            sb.append(target);
            sb.append("${/}META-INF${/}documentation.pdf");
            admin.startTransfert("getFile", 1, sb.toString());
          } catch (IllegalArgumentException iae) {
            dialog.dispose();
            message = new String[1];
            message[0] = Superviser.getResourceString("processDocNotFound");
            message[0] = message[0].replaceAll("%s", target);
            UIFactory.WarningBox(plp, koTitle, message);
            message = null;
            break;
          }
          File temp = File.createTempFile(target + "-doc", ".pdf");
          try (FileOutputStream fos = new FileOutputStream(temp)) {
            int n;
            // Reads chunks while available reports a positive count, and writes exactly n bytes of
            // each returned buffer.
            while ((n = admin.available()) > 0) {
              byte[] buff = admin.read();
              fos.write(buff, 0, n);
            }
          }
          // The transfer is committed only after the stream is closed by try-with-resources.
          admin.commitTransfert();
  
          String[] command = new String[2];
          command[0] = superviser.domainSuperviser.pdfViewer;
          command[1] = temp.getAbsolutePath();
          try {
            Runtime.getRuntime().exec(command);
          } catch (Exception ioe) {
            dialog.dispose();
            JFileChooser chooser = superviser.domainSuperviser.pdfChooser;
            int result = chooser.showOpenDialog(null);
            if (result == JFileChooser.APPROVE_OPTION) {
              superviser.domainSuperviser.pdfViewer = chooser.getSelectedFile()
                  .getAbsolutePath();
              command[0] = superviser.domainSuperviser.pdfViewer;
              Runtime.getRuntime().exec(command);
            }
          }
          break;
        default :
          break;
      }
      dialog.dispose();
      if (message != null) {
        UIFactory.WarningBox(plp, okTitle, message);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      String[] error = {ex.toString()};
      dialog.dispose();
      UIFactory.WarningBox(plp, koTitle, error);
    } finally {
      try {
        // If connectAdmin failed, admin is null here, and the resulting exception is absorbed by
        // the empty catch so the cursor is still restored.
        admin.remove();
      } catch (Exception e) {}
    }
    isRunning = false;
    if (plp != null) {
      plp.setCursor(oldcur);
    }
  }
}
