/* Part of the server stand-in (a plain stand-in, not the real server): call history, recovery and alert logs. */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import zenvizo.server.log.LogEvent;
import zenvizo.util.StringUtility;

/**
 * The call history of the unnamed processes (executions and the resources they used), their
 * recovery entries and the alert logs of the named processes, read at first use from history.txt
 * and alerts.txt of the data folder (their comments tell the lines). Every count, page, filter,
 * delete, recovery and purge is computed on what they hold; lists give the newest first.
 * getActivityCount and listActivity with isProcess true, and the instance part of the purgeHistory
 * transfer, go to the group standin.InstanceCalls: the Call or Transfer it registers under the
 * same name, taken from a registration of its own into private maps.
 */
public class HistoryCalls implements Calls {
  private static final Map<State, Book> BOOKS = new WeakHashMap<State, Book>();
  private static Map<String, Call> instanceCalls;
  private static Map<String, Transfer> instanceTransfers;

  /**
   * A line of a data file, "KIND NAME key=value ...", a value running to the next " key=": an
   * execution (exec), a resource it used (rsc), a recovery entry (recover), an instance with alerts
   * (instance) or one of its alerts (alert), with its times, sequences and lines below it.
   */
  public static class Entry {
    public final String kind, name;
    public final Map<String, String> attrs = new LinkedHashMap<String, String>();
    public final List<Entry> parts = new ArrayList<Entry>();
    public long t0, s0, t1, s1;

    Entry(String line) {
      String[] part = line.trim().split("\\s+(?=[A-Za-z_.]+=)");
      String[] head = part[0].split("\\s+", 2);
      kind = head[0];
      name = head.length > 1 ? head[1] : "";
      for (int i = 1; i < part.length; i++) {
        int eq = part[i].indexOf('=');
        attrs.put(part[i].substring(0, eq), part[i].substring(eq + 1).trim());
      }
    }

    public String get(String key, String dflt) {
      return attrs.getOrDefault(key, dflt);
    }

    long num(String key) {
      return Long.parseLong(get(key, "0"));
    }

    /** Faulty: an execution with an Error, an instance in state 1. */
    boolean faulty() {
      return attrs.containsKey("Error") || "1".equals(attrs.get("state"));
    }

    /** Started in [begin, end] (0: no bound), with a method containing filter (null or empty: any). */
    boolean in(long begin, long end, String filter) {
      return t0 >= begin && (end == 0 || t0 <= end) && (filter == null || get("method", "").contains(filter));
    }
  }

  /** What the data of one server holds. */
  public static class Book {
    public final List<Entry> execs = new ArrayList<Entry>(), recoveries = new ArrayList<Entry>(), instances = new ArrayList<Entry>();
    long seq;

    /** Adds an execution of the process jndi, started at t0 and lasting took ms. */
    public synchronized Entry exec(Entry e, String jndi, long t0, long took) {
      if (e == null) e = new Entry("exec " + jndi);
      e.t0 = t0;
      e.s0 = ++seq;
      e.t1 = t0 + took;
      e.s1 = ++seq;
      execs.add(0, e);
      return e;
    }

    /** The entry of l (execs or recoveries) of that time and sequence, or IllegalArgumentException. */
    public synchronized Entry find(List<Entry> l, long time, long seq) {
      for (Entry e : l) if (e.t0 == time && e.s0 == seq) return e;
      throw new IllegalArgumentException("No entry " + time + "-" + seq);
    }
  }

  /** The book of that server, read from its data folder at first use. */
  public static Book book(State state) throws IOException {
    synchronized (BOOKS) {
      Book b = BOOKS.get(state);
      if (b == null) BOOKS.put(state, b = read(state));
      return b;
    }
  }

  private static Book read(State state) throws IOException {
    Book b = new Book();
    for (String file : new String[] {"history.txt", "alerts.txt"}) {
      Path f = state.dir.resolve(file);
      if (!Files.exists(f)) continue;
      Entry last = null;
      for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
        if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
        Entry e = new Entry(line);
        long t0 = state.start - e.num("ago") * 60000;
        if (e.kind.equals("exec")) b.exec(e, e.name, t0, e.num("took"));
        else if (e.kind.equals("recover")) {
          e.t0 = t0;
          e.s0 = ++b.seq;
          b.recoveries.add(e);
        }
        else if (e.kind.equals("instance")) {
          e.t0 = t0;
          e.t1 = e.num("took") == 0 ? 0 : t0 + e.num("took") * 60000;
          b.instances.add(e);
        }
        else if (last != null && e.kind.equals(last.kind.equals("exec") ? "rsc" : "alert")) {
          last.parts.add(e);
          continue;
        }
        else throw new IOException(file + ": unexpected line " + line);
        last = e;
      }
    }
    Comparator<Entry> newest = Comparator.comparingLong((Entry e) -> -e.t0).thenComparingLong(e -> -e.s0);
    b.execs.sort(newest);
    b.recoveries.sort(newest);
    b.instances.sort(newest);
    return b;
  }

  /** The entries of l that match, in l's order. */
  static List<Entry> select(Book b, List<Entry> l, Predicate<Entry> p) {
    synchronized (b) {
      return l.stream().filter(p).collect(Collectors.toList());
    }
  }

  /** count rows of l from start, each made by row, joined by sep. */
  static String page(List<Entry> l, int start, int count, Function<Entry, String> row, String sep) {
    return l.stream().skip(Math.max(0, start)).limit(Math.max(0, count)).map(row).collect(Collectors.joining(sep));
  }

  /** The history of jndi in a period, by method and status (0 all, 1 faulty, 2 terminated). */
  static List<Entry> history(Book b, Object[] x) {
    String filter = (String) x[4];
    int status = (Integer) x[5];
    return select(b, b.execs, e -> e.name.equals(x[1]) && e.in((Long) x[2], (Long) x[3], filter == null || filter.isEmpty() ? null : filter)
        && (status == 0 || (status == 1) == e.faulty()));
  }

  /** The alert log of a process: target processName\farchive\fbegin\fend[...]; the state index last if f has 5 or 7 fields. */
  static List<Entry> alerts(Book b, String[] f) {
    String archive = "null".equals(f[1]) ? "" : f[1];
    int i = f.length == 5 || f.length == 7 ? Integer.parseInt(f[f.length - 1]) : 0, state = i < 3 ? i : i + 1;
    return select(b, b.instances, e -> e.name.equals(f[0]) && e.get("archive", "").equals(archive)
        && e.in(Long.parseLong(f[2]), Long.parseLong(f[3]), null) && (state == 0 || e.num("state") == state));
  }

  /** The LogEvent text of a resource of an execution, at its start (end false) or its end. */
  static String event(Entry exec, Entry r, boolean end) {
    long t = exec.t0 + r.num("at");
    LogEvent e = new LogEvent("time=" + (end ? t + r.num("took") : t) + "\nname=" + r.name + "\nid=" + r.name);
    for (Map.Entry<String, String> a : r.attrs.entrySet())
      if (end == a.getKey().equals("error") && !a.getKey().equals("at") && !a.getKey().equals("took")) e.put(a.getKey(), a.getValue());
    return e.toString();
  }

  /** The getActivity text of an execution: the call, the end and the resources. */
  static String activity(Entry e) {
    StringBuilder call = new StringBuilder(String.join("\f", e.get("bean", e.name.substring(e.name.lastIndexOf('/') + 1)),
        e.get("method", ""), "" + e.t0, "" + e.t1, e.get("sess", "sess-" + e.s0)));
    StringBuilder end = new StringBuilder();
    for (Map.Entry<String, String> a : e.attrs.entrySet()) {
      if (!Character.isUpperCase(a.getKey().charAt(0))) continue;
      boolean atEnd = a.getKey().equals("Result") || a.getKey().equals("Error");
      StringBuilder sb = atEnd ? end : call;
      sb.append(atEnd && sb.length() == 0 ? "" : "\f").append(a.getKey()).append('\2').append(a.getValue());
    }
    String rsc = e.parts.stream().map(r -> event(e, r, false) + (r.attrs.containsKey("took") || r.attrs.containsKey("error") ? "\3" + event(e, r, true) : ""))
        .collect(Collectors.joining("\4"));
    return call + "\1" + end + "\1" + rsc;
  }

  /** The Call that standin.InstanceCalls registers under that name; a RemoteException when there is none. */
  static synchronized Object instances(String name, boolean transfer) throws Exception {
    if (instanceCalls == null) {
      instanceCalls = new HashMap<String, Call>();
      instanceTransfers = new HashMap<String, Transfer>();
      try {
        ((Calls) Class.forName("standin.InstanceCalls").getDeclaredConstructor().newInstance()).register(instanceCalls, instanceTransfers);
      }
      catch (ClassNotFoundException e) {
        // no instances in this stand-in
      }
    }
    Object o = (transfer ? instanceTransfers : instanceCalls).get(name);
    if (o == null && !transfer) throw new RemoteException("The stand-in does not implement " + name + " for process instances");
    return o;
  }

  public void register(Map<String, Call> calls, Map<String, Transfer> transfers) {
    calls.put("getActivityCount", (a, x) -> (Boolean) x[0] ? ((Call) instances("getActivityCount", false)).call(a, x) : history(book(a.state), x).size());
    calls.put("listActivity", (a, x) -> (Boolean) x[0] ? ((Call) instances("listActivity", false)).call(a, x)
        : StringUtility.ToArray(page(history(book(a.state), x), (Integer) x[7], (Integer) x[6],
            e -> String.join("\f", "" + e.t0, "" + e.s0, e.get("sess", "sess-" + e.s0), e.get("method", ""), "" + e.t1, "" + e.s1, e.faulty() ? "1" : "0"), "\1")));
    calls.put("getActivity", (a, x) -> {
      Book b = book(a.state);
      synchronized (b) {
        return StringUtility.ToArray(activity(b.find(b.execs, (Long) x[0], (Long) x[1])));
      }
    });
    calls.put("getRecoveryCount", (a, x) -> recoveries(a, x).size());
    calls.put("listRecovery", (a, x) -> StringUtility.ToArray(page(recoveries(a, x), (Integer) x[5], (Integer) x[4],
        e -> String.join("\f", "" + e.t0, "" + e.s0, e.name, e.get("method", "")), "\n")));
    calls.put("deleteRecovery", (a, x) -> {
      Book b = book(a.state);
      synchronized (b) {
        b.recoveries.remove(b.find(b.recoveries, (Long) x[0], (Long) x[1]));
      }
      return null;
    });
    calls.put("recover", (a, x) -> {
      Book b = book(a.state);
      Entry r;
      synchronized (b) {
        r = b.find(b.recoveries, (Long) x[0], (Long) x[1]);
        b.recoveries.remove(r);
        Entry e = b.exec(null, r.name, System.currentTimeMillis(), 1);
        e.attrs.put("method", r.get("method", ""));
        e.attrs.put("Result", "recovered");
      }
      a.state.push("RECOVER:" + r.name + "\f" + r.t0 + "-" + r.s0);
      return null;
    });
    transfers.put("purgeHistory", (a, mode, target) -> {
      String[] f = target.split("\f");
      long begin = Long.parseLong(f[1]), end = Long.parseLong(f[2]);
      int code = Integer.parseInt(f[3]), n = 0;
      Book b = book(a.state);
      synchronized (b) {
        for (Entry e : select(b, b.execs, e -> e.in(begin, end, null) && (code == 2 || code == 1 && e.faulty()))) {
          b.execs.remove(e);
          n++;
        }
      }
      Transfer t = (Transfer) instances("purgeHistory", true);
      return n + (t == null ? 0 : t.start(a, mode, target));
    });
    transfers.put("countProcessLog", (a, mode, target) -> alerts(book(a.state), target.split("\f", -1)).size());
    transfers.put("listProcessLog", (a, mode, target) -> {
      String[] f = target.split("\f", -1);
      return a.prepare(page(alerts(book(a.state), f), Integer.parseInt(f[4]), Integer.parseInt(f[5]), e -> String.join("\f", "" + e.t0, "" + e.t1,
          e.num("timeout") == 0 ? "0" : "" + (e.t0 + e.num("timeout") * 60000), e.get("state", "4"), "" + e.parts.size(), e.get("sess", "")), "\n"));
    });
    transfers.put("readProcessLog", (a, mode, target) -> {
      String[] f = target.split("\f", -1);
      Book b = book(a.state);
      List<Entry> l = select(b, b.instances, e -> e.name.equals(f[0]) && e.get("archive", "").equals("null".equals(f[1]) ? "" : f[1]) && e.get("sess", "").equals(f[2]));
      return a.prepare(l.isEmpty() ? "" : page(l.get(0).parts, 0, Integer.MAX_VALUE, e -> String.join("\f", "" + (l.get(0).t0 + e.num("at") * 60000),
          e.name, e.get("message", ""), e.attrs.entrySet().stream().filter(c -> c.getKey().startsWith("cause."))
              .map(c -> c.getKey().substring(6) + "\3" + c.getValue()).collect(Collectors.joining("\2"))), "\1"));
    });
  }

  static List<Entry> recoveries(AdminCalls a, Object[] x) throws IOException {
    Book b = book(a.state);
    String filter = (String) x[3];
    return select(b, b.recoveries, e -> e.name.equals(x[0]) && e.in((Long) x[1], (Long) x[2], filter == null || filter.isEmpty() ? null : filter));
  }
}
