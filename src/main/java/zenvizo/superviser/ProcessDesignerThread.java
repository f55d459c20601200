package zenvizo.superviser;

import java.awt.Dialog;

import zenvizo.ui.MaximizeDialog;

/**
 * Reads the definition of a process from the server and shows its design, read-only, in a dialog
 * owned by the dialog it was opened from. Failures are shown with Superviser.displayMessage.
 */
class ProcessDesignerThread extends Thread {
  Superviser superviser;
  String name;
  boolean modal;
  Dialog owner;

  /**
   * @param name  application name of the process, as Superviser.readProcess takes it
   * @param modal whether the design dialog is modal
   * @param owner dialog that owns the design dialog, possibly null
   */
  ProcessDesignerThread(Superviser superviser, String name, boolean modal, Dialog owner) {
    this.superviser = superviser;
    this.name = name;
    this.modal = modal;
    this.owner = owner;
  }

  public void run() {
    try {
      zenvizo.process.bpel.Process process = superviser.readProcess(name);
      if (process == null) {
        superviser.displayMessage(Superviser.getResourceString("process") + " " + name);
        return;
      }
      // The one-argument monitor has no list panel behind it, so its operations stay disabled.
      ProcessMonitor pm = new ProcessMonitor(process);
      pm.setEnableReplay(false);
      pm.setPortVisible(false);
      MaximizeDialog md = new MaximizeDialog(owner, name, pm, 540, 700, 1);
      md.setButtonText(1, Superviser.getResourceString("dismiss"));
      md.setModal(modal);
      md.setVisible(true);
    }
    catch (Exception e) {
      superviser.displayMessage(e.getMessage() != null ? e.getMessage() : e.toString());
    }
  }
}
