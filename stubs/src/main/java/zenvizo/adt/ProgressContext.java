/* Stand-in for the maker's zenvizo.adt.ProgressContext: the members Superviser calls, nothing more. */
package zenvizo.adt;

import javax.swing.JProgressBar;

/** The progress bar a job reports to. */
public class ProgressContext {
  public final JProgressBar bar;

  public ProgressContext(JProgressBar bar) {
    this.bar = bar;
  }
}
