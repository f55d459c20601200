/* Stand-in for the maker's zenvizo.process.ProcessContext: the members Superviser uses, nothing more. */
package zenvizo.process;

/** Process instance states. */
public class ProcessContext {
  /** State names, indexed like the console's status filter buttons. */
  public static String[] stateString = {"all", "faulty", "terminated", "working", "aborted",
      "suspended", "input-error", "output-error", "expired"};
}
