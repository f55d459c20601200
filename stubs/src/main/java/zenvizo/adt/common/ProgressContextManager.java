/* Stand-in for the maker's zenvizo.adt.common.ProgressContextManager: the members Superviser calls, nothing more. */
package zenvizo.adt.common;

import javax.swing.SwingUtilities;

import zenvizo.adt.ProgressContext;

/** Reports a job's progress to its bar. */
public class ProgressContextManager {

  /** Shows text on the bar of ctx, on the event thread; the two flags are not used. */
  public static void setProgressString(ProgressContext ctx, String text, boolean b1, boolean b2) {
    SwingUtilities.invokeLater(() -> {
      ctx.bar.setStringPainted(true);
      ctx.bar.setString(text);
    });
  }
}
