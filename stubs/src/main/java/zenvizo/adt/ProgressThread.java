/* Stand-in for the maker's zenvizo.adt.ProgressThread: the members Superviser calls, nothing more. */
package zenvizo.adt;

/** A job run on its own thread: runJob, then finalizeJob. */
public abstract class ProgressThread extends Thread {

  /** @return true if the job succeeded */
  public abstract boolean runJob();

  /** Called after runJob, whatever its outcome. */
  public abstract void finalizeJob();

  public void run() {
    try {
      runJob();
    } finally {
      finalizeJob();
    }
  }
}
