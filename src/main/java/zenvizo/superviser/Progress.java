package zenvizo.superviser;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Thread that shows a modal dialog with an indeterminate progress bar until running becomes false.
 */
public class Progress extends Thread {
  JBPrefs dial;
  boolean running = true;
  String title;
  Object mutex = new Object();
  Component parent;

  public Progress(String title, Component comp) {
    this.title = title;
    this.parent = comp;
  }

  public void run() {
    JBGridLayoutPanel pane = new JBGridLayoutPanel();
    pane.setBorder(UIConstant.emptyBorder5);
    JLabel lab = UIFactory.CreateLabel(title);
    pane.add(lab, true);
    pane.changeLine();
    lab = UIFactory.CreateLabel(Superviser.getResourceString("pleaseWait"));
    pane.add(lab, true);
    pane.changeLine();
    JProgressBar progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);
    pane.add(progressBar, true);
    pane.changeLine();
    pane.terminate();
    dial = JBPrefs.CreateJBPrefs(parent, title, pane, 200, 100, 0);
    dial.setModal(true);
    // The modal dialog is shown from the event thread, so this thread goes on to the loop.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        dial.setVisible(true);
      }
    });
    // Polls running every 50 ms. The dialog is disposed only after running is false, on the event
    // thread too, so after it was shown.
    while (running) {
      try {
        synchronized (mutex) {
          mutex.wait(50);
        }
      } catch (Exception e) {
      }
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        dial.dispose();
      }
    });
  }
}
