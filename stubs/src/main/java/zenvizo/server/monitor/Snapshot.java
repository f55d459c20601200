/* Stand-in for the maker's zenvizo.server.monitor.Snapshot: the members Superviser calls, nothing more. */
package zenvizo.server.monitor;

/**
 * One sample of the server's system and JVM figures. Its text form (toString, read back by load)
 * is the nine values joined by '\f' in this order: cpu %, swap %, mem %, jvm cpu %, jvm mem %,
 * jvm mem size (KB), jvm opened files, threads, activity. A new Snapshot() holds zeros ("no data").
 */
public class Snapshot {
  private final long[] v = new long[9];

  /** Takes up to nine values in the order of the text form; missing ones are 0. */
  public Snapshot(long... values) {
    System.arraycopy(values, 0, v, 0, Math.min(values.length, v.length));
  }

  /** Reads the text form; missing or empty fields are left at 0. */
  public void load(String s) {
    String[] t = s.split("\f");
    for (int i = 0; i < t.length && i < v.length; i++) {
      if (t[i].trim().length() > 0) v[i] = Long.parseLong(t[i].trim());
    }
  }

  public int getCpuUsage() {
    return (int) v[0];
  }

  public int getSwapUsage() {
    return (int) v[1];
  }

  public int getMemUsage() {
    return (int) v[2];
  }

  public int getJvmCpuUsage() {
    return (int) v[3];
  }

  public int getJvmMemUsage() {
    return (int) v[4];
  }

  /** In KB. */
  public long getJvmMemSize() {
    return v[5];
  }

  public int getJvmOpenedFiles() {
    return (int) v[6];
  }

  public int getThreads() {
    return (int) v[7];
  }

  public int getActivity() {
    return (int) v[8];
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < v.length; i++) {
      if (i > 0) sb.append('\f');
      sb.append(v[i]);
    }
    return sb.toString();
  }
}
