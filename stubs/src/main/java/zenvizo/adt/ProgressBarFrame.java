/* Stand-in for the maker's zenvizo.adt.ProgressBarFrame: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** A progress window; subclasses set their fields, then call initialize to build it. */
public abstract class ProgressBarFrame extends JDialog {

  public ProgressBarFrame(JFrame parent) {
    super(parent);
  }

  /** Builds the window from getDialogTitle, getLabelString and getInitialMax. */
  public void initialize() {
    setTitle(getDialogTitle());
    JPanel p = new JPanel(new BorderLayout(5, 5));
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p.add(new JLabel(getLabelString()), BorderLayout.NORTH);
    p.add(new JProgressBar(0, getInitialMax()), BorderLayout.CENTER);
    setContentPane(p);
    pack();
    setLocationRelativeTo(getOwner());
  }

  public abstract String getLabelString();

  public abstract String getDialogTitle();

  public abstract int getInitialMax();
}
