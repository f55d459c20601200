/* Part of the server stand-in (a plain stand-in, not the real server): the instances of the named processes and their archives. */
package standin;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

import zenvizo.util.StringUtility;

/**
 * The instances of the named processes, read at the first use of a State from
 * data/instances/PROCESS.txt, and their archives, data/archives/PROCESS-LABEL.txt (the same
 * layout; see the data files for the keys), then changed in memory only. The version of a process
 * line ("version", 1 by default) is the deployed one, an instance of another version is obsolete;
 * its activities are those of data/apps/PROCESS/META-INF/process.xml, numbered from 0. Counts,
 * pages, filters, operations (each pushes its PROCESS: line), timers, alerts, deletes, replays and
 * purges are computed here.
 * <p>getActivityCount and listActivity (isProcess true: count and list) and the instance part of
 * the purgeHistory transfer (purge) are registered only when no group did before, so that a group
 * serving them for the call history as well keeps them and hands the instances on. readProcessLog
 * and processTimer go on to the transfer registered before, if any, for the instances not held
 * here and for the timers of a process itself (no session).</p>
 */
public class InstanceCalls implements Calls {
  /** The row label of each state code. */
  static final String[] LABELS = {"pending", "faulty", "terminated", "pending", "pending", "aborted", "suspended",
      "input-error", "output-error", "expired"};
  private static final Map<State, Store> STORES = new WeakHashMap<State, Store>();
  private static final Map<AdminCalls, Purge> PURGES = Collections.synchronizedMap(new WeakHashMap<AdminCalls, Purge>());

  /** One instance: its row fields (times in ms), its messages by name, its timers by label and its alert events. */
  public static class Instance {
    public final String sess;
    public long start, end, timeout;
    public int state;
    public String version = "1", detail = "", input = "";
    public final List<Integer> stack = new ArrayList<Integer>();
    public final Map<String, String> messages = new LinkedHashMap<String, String>();
    /** label to {period, until, end}. */
    public final Map<String, long[]> timers = new LinkedHashMap<String, long[]>();
    /** As readProcessLog sends them: date\fname\fmessage\fcauses. */
    public final List<String> alerts = new ArrayList<String>();

    Instance(String sess) {
      this.sess = sess;
    }

    /** The listActivity row, with the alert count when withAlert. */
    public String row(boolean withAlert) {
      String r = String.join("\f", "" + start, "" + end, "" + state, sess, "" + timeout,
          "" + (stack.isEmpty() ? 0 : stack.get(stack.size() - 1)), LABELS[state], version, detail, input);
      return withAlert ? r + "\f" + alerts.size() : r;
    }

    boolean finished() {
      return state == 2 || state == 5;
    }
  }

  /** The live instances of each process, and those of each archive by the path listProcessArchives gives. */
  public static class Store {
    public final Map<String, List<Instance>> live = new TreeMap<String, List<Instance>>(), archives = new TreeMap<String, List<Instance>>();
  }

  /** A purge in progress: what is left, the code and archive, the current instance and how many went. */
  static class Purge {
    final Iterator<Instance> todo;
    final String name, archive;
    final int code;
    String current = "", status = "false";
    int done;

    Purge(List<Instance> todo, String name, int code, String archive) {
      this.todo = todo.iterator();
      this.name = name;
      this.code = code;
      this.archive = archive;
    }
  }

  public void register(Map<String, Call> calls, Map<String, Transfer> transfers) {
    calls.putIfAbsent("getActivityCount", (a, x) -> count(a, x));
    calls.putIfAbsent("listActivity", (a, x) -> list(a, x));
    transfers.putIfAbsent("purgeHistory", (a, mode, t) -> {
      String[] f = t.split("\f", -1);
      return purge(a, null, Long.parseLong(f[1]), Long.parseLong(f[2]), Integer.parseInt(f[3]));
    });
    calls.put("deleteProcess", (a, x) -> { delete(a, (String) x[0], (String) x[1], (String) x[2]); return null; });
    calls.put("startPurgeHistory", (a, x) -> { startPurge(a, ((String) x[0]).split("\f", -1)); return null; });
    calls.put("purgeHistory", (a, x) -> purgeStep(a));
    calls.put("getCurrentPurgeHistory", (a, x) -> purge(a).current);
    calls.put("getCurrentPurgeStatus", (a, x) -> purge(a).status);
    calls.put("endPurgeHistory", (a, x) -> {
      Purge p = purge(a);
      PURGES.remove(a);
      return "" + p.done;
    });
    transfers.put("refreshProcessList", (a, mode, t) -> a.prepare(refresh(a.state, t)));
    transfers.put("getStack", (a, mode, t) -> a.prepare(stack(a.state, t.split("\f", -1))));
    transfers.put("processOperation", (a, mode, t) -> { operation(a, t.split("\f", -1)); return 0; });
    transfers.put("replayAll", (a, mode, t) -> { replayAll(a, t.split("\f", -1)); return 0; });
    transfers.put("getProcessState", (a, mode, t) -> processState(a.state, t.split("\f", -1)));
    transfers.put("processEmptyMsg", (a, mode, t) -> a.prepare(emptyMessage(a.state, t.split("\f", -1))));
    transfers.put("listProcessArchives", (a, mode, t) -> a.prepare(String.join("\f", archives(a.state, t))));
    transfers.put("deleteArchive", (a, mode, t) -> { deleteArchive(a, t); return 0; });
    Transfer log = transfers.get("readProcessLog"), timer = transfers.get("processTimer");
    transfers.put("readProcessLog", (a, mode, t) -> {
      String[] f = t.split("\f", -1);
      Instance i = held(a.state, f[0], f[1], f[2]);
      return i == null && log != null ? log.start(a, mode, t) : a.prepare(i == null ? "" : String.join("\1", i.alerts));
    });
    transfers.put("processTimer", new Transfer() {
      public int start(AdminCalls a, int mode, String t) throws Exception {
        String[] f = t.split("\f", -1);
        if (f[1].isEmpty() && timer != null) return timer.start(a, mode, t);
        return mode == 1 ? a.prepare(timers(a.state, f)) : 0;
      }

      public void commit(AdminCalls a, int mode, String t, byte[] written) throws Exception {
        String[] f = t.split("\f", -1);
        if (f[1].isEmpty() && timer != null) timer.commit(a, mode, t, written);
        else if (mode == 2) setTimers(a, f, new String(written, StandardCharsets.UTF_8));
      }
    });
  }

  /** getActivityCount(true, name, begin, end, version, status, data, archive, alert, context). */
  public static int count(AdminCalls a, Object[] x) throws Exception {
    if (!(Boolean) x[0]) throw new RemoteException("The stand-in does not implement getActivityCount for the call history");
    return select(a.state, (String) x[1], (Long) x[2], (Long) x[3], (String) x[4], (Integer) x[5], (String) x[6], (String) x[7],
        (Boolean) x[8], (Integer) x[9]).size();
  }

  /** listActivity(true, name, begin, end, version, status, count, start, data, archive, withAlert, alert, context): rows apart by \1. */
  public static String[] list(AdminCalls a, Object[] x) throws Exception {
    if (!(Boolean) x[0]) throw new RemoteException("The stand-in does not implement listActivity for the call history");
    List<Instance> l = select(a.state, (String) x[1], (Long) x[2], (Long) x[3], (String) x[4], (Integer) x[5], (String) x[8],
        (String) x[9], (Boolean) x[11], (Integer) x[12]);
    int from = Math.max(0, (Integer) x[7]), to = Math.min(l.size(), from + Math.max(0, (Integer) x[6]));
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < to; i++) sb.append(i > from ? "\1" : "").append(l.get(i).row((Boolean) x[10]));
    return StringUtility.ToArray(sb.toString());
  }

  /** The store of s, read from its data folder at the first use. */
  public static synchronized Store store(State s) throws IOException {
    Store st = STORES.get(s);
    if (st == null) {
      st = new Store();
      read(s, "instances", st.live, "");
      read(s, "archives", st.archives, "archives/");
      STORES.put(s, st);
    }
    return st;
  }

  private static void read(State s, String dir, Map<String, List<Instance>> to, String prefix) throws IOException {
    Path d = s.dir.resolve(dir);
    if (!Files.isDirectory(d)) return;
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(d, "*.txt")) {
      for (Path f : ds) {
        List<Instance> l = new ArrayList<Instance>();
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8))
          if (!line.trim().isEmpty() && !line.startsWith("#")) l.add(parse(line.trim(), s.start));
        String name = f.getFileName().toString();
        to.put(prefix.isEmpty() ? name.substring(0, name.length() - 4) : prefix + name, l);
      }
    }
  }

  /** Reads one instance line; t0 is the stand-in's start. */
  static Instance parse(String line, long t0) {
    String[] part = line.split("\\s+(?=[A-Za-z][\\w.]*=(?!\"))");
    Instance i = new Instance(part[0]);
    Map<String, String> v = new LinkedHashMap<String, String>();
    for (int k = 1; k < part.length; k++) v.put(part[k].substring(0, part[k].indexOf('=')), part[k].substring(part[k].indexOf('=') + 1).trim());
    i.start = t0 - Long.parseLong(v.getOrDefault("ago", "0")) * 60000;
    for (Map.Entry<String, String> e : v.entrySet()) {
      String key = e.getKey(), value = e.getValue();
      if (key.startsWith("msg.")) i.messages.put(key.substring(4), value);
      else if (key.startsWith("timer.")) {
        String[] t = value.split("\\s+");
        i.timers.put(key.substring(6), new long[] {Long.parseLong(t[0]) * 60000, after(i.start, t[1]), after(i.start, t[2])});
      }
      else if (key.startsWith("alert.")) {
        String[] a = value.split("\\|", 4);
        i.alerts.add(after(i.start, a[0]) + "\f" + a[1] + "\f" + a[2] + "\f" + (a.length > 3 ? a[3].replace('=', '\3').replace(',', '\2') : ""));
      }
      else if (key.equals("took")) i.end = i.start + Long.parseLong(value) * 60000;
      else if (key.equals("timeout")) i.timeout = after(i.start, value);
      else if (key.equals("state")) i.state = Integer.parseInt(value);
      else if (key.equals("version")) i.version = value;
      else if (key.equals("detail")) i.detail = value;
      else if (key.equals("input")) i.input = value;
      else if (key.equals("stack")) for (String n : value.split("\\s+")) i.stack.add(Integer.valueOf(n));
      else if (!key.equals("ago")) throw new IllegalArgumentException("Unknown key " + key + " in " + line);
    }
    return i;
  }

  /** The time that many minutes after start, 0 for 0. */
  static long after(long start, String minutes) {
    long m = Long.parseLong(minutes);
    return m == 0 ? 0 : start + m * 60000;
  }

  /** The process name without the _NNN suffix of a version, as the console strips it. */
  static String base(String name) {
    return name.matches(".*_\\d{3}") ? name.substring(0, name.length() - 4) : name;
  }

  /** The process of that process name, or null. */
  static Proc proc(State s, String name) {
    for (Proc p : s.procs.values()) if (base(name).equals(p.process().get("processName", ""))) return p;
    return null;
  }

  /** The process name of the process whose JNDI name is jndi. */
  static String name(State s, String jndi) {
    for (Proc p : s.procs.values()) if (p.jndi(p.process()).equals(jndi)) return p.process().get("processName", "");
    throw new IllegalArgumentException("No process " + jndi);
  }

  /** The instances of the archive, or the live ones of the process when archive is null, "" or "null". */
  static List<Instance> instances(State s, String name, String archive) throws Exception {
    Store st = store(s);
    boolean live = archive == null || archive.isEmpty() || archive.equals("null");
    List<Instance> l = live ? st.live.get(base(name)) : st.archives.get(archive);
    if (l == null && !live) throw new IllegalArgumentException("No archive " + archive);
    if (l == null) st.live.put(base(name), l = new ArrayList<Instance>());
    return l;
  }

  /** The instance sess of a process (of the archive if one is given), or null. */
  static Instance held(State s, String name, String archive, String sess) throws Exception {
    synchronized (store(s)) {
      if (archive != null && !archive.isEmpty() && !archive.equals("null") && !store(s).archives.containsKey(archive)) return null;
      for (Instance i : instances(s, name, archive)) if (i.sess.equals(sess)) return i;
    }
    return null;
  }

  /** The instance sess of a process (of the archive if one is given). */
  public static Instance instance(State s, String name, String archive, String sess) throws Exception {
    Instance i = held(s, name, archive, sess);
    if (i == null) throw new IllegalArgumentException("No instance " + sess + " of " + name);
    return i;
  }

  /** The instances that match the filter, the latest first. status is a filter button: 0 all, then 1, 2, 4, 5... */
  static List<Instance> select(State s, String name, long begin, long end, String version, int status, String data,
      String archive, boolean alert, int context) throws Exception {
    List<Instance> l = new ArrayList<Instance>();
    synchronized (store(s)) {
      for (Instance i : instances(s, name, archive)) {
        if (begin > 0 && i.start < begin || end > 0 && i.start > end || version != null && !version.isEmpty() && !version.equals(i.version)
            || status != 0 && i.state != (status <= 2 ? status : status + 1) || alert && i.alerts.isEmpty()
            || context != 0 && (context == 1) == "*".equals(i.input) || data != null && !contains(i, data)) continue;
        l.add(i);
      }
    }
    l.sort((x, y) -> Long.compare(y.start, x.start));
    return l;
  }

  /** Whether the instance has the message of data "jndi#message#xpath" and the XPath (if any) selects something in it. */
  static boolean contains(Instance i, String data) throws Exception {
    String[] d = data.split("#", 3);
    String xml = d.length > 1 ? i.messages.get(d[1]) : null;
    if (xml == null || d.length < 3 || d[2].trim().isEmpty()) return xml != null;
    try {
      return (Boolean) XPathFactory.newInstance().newXPath().evaluate("boolean(" + d[2] + ")",
          DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))), XPathConstants.BOOLEAN);
    }
    catch (XPathExpressionException e) {
      throw new IllegalArgumentException("Bad XPath expression " + d[2]);
    }
  }

  /** refreshProcessList "jndi\fsess\1sess...": "state\falerts" per session, apart by \1 ("0\f0" for one that is gone). */
  static String refresh(State s, String target) throws Exception {
    String[] t = target.split("\f", 2);
    String name = name(s, t[0]);
    StringBuilder sb = new StringBuilder();
    for (String sess : t[1].split("\1", -1)) {
      Instance i = held(s, name, null, sess);
      sb.append(sb.length() > 0 ? "\1" : "").append(i == null ? "0\f0" : i.state + "\f" + i.alerts.size());
    }
    return sb.toString();
  }

  /** getStack {jndi, processName, archive, sess}: the activities the instance ran, one a line; an obsolete version is refused. */
  static String stack(State s, String[] t) throws Exception {
    synchronized (store(s)) {
      Instance i = instance(s, t[1], t[2], t[3]);
      deployed(s, t[1], i);
      StringBuilder sb = new StringBuilder();
      for (int n : i.stack) sb.append(n).append('\n');
      return sb.toString();
    }
  }

  static void deployed(State s, String name, Instance i) {
    Proc p = proc(s, name);
    if (p != null && !p.process().get("version", "1").equals(i.version))
      throw new IllegalArgumentException("The version " + i.version + " of " + base(name) + " is no longer deployed");
  }

  /** processOperation {jndi, sess, op, param}: suspend and abort a pending instance, unsuspend a suspended one, replay (see replay). */
  static void operation(AdminCalls a, String[] t) throws Exception {
    a.require("superviser");
    String name = name(a.state, t[0]), op = t[2];
    synchronized (store(a.state)) {
      Instance i = instance(a.state, name, null, t[1]);
      if (op.equals("suspend") && i.state == 4) {
        i.state = 6;
        i.timeout = Long.parseLong(t[3]);
      }
      else if (op.equals("unsuspend") && i.state == 6) {
        i.state = 4;
        i.timeout = 0;
      }
      else if (op.equals("abort") && (i.state == 4 || i.state == 6)) {
        i.state = 5;
        i.end = System.currentTimeMillis();
      }
      else if (op.equals("replay")) replay(a.state, name, i, t[3]);
      else throw new IllegalArgumentException("Cannot " + op + " the " + LABELS[i.state] + " instance " + i.sess);
      a.state.push("PROCESS:" + t[0] + "\f" + i.sess + "\f" + op + "\f" + (op.equals("suspend") ? t[3] : "0"));
    }
  }

  /**
   * Runs a faulty, terminated or expired instance again to the end of its process: all of it (""),
   * from a sequence number, or the activities first to last but the skipped ones
   * ("first\1last\10\1skip\2skip..."); it ends terminated.
   */
  static void replay(State s, String name, Instance i, String how) throws Exception {
    if (i.state != 1 && i.state != 2 && i.state != 7 && i.state != 8 && i.state != 9)
      throw new IllegalArgumentException("The " + LABELS[i.state] + " instance " + i.sess + " cannot be replayed");
    deployed(s, name, i);
    zenvizo.process.bpel.Process p = new zenvizo.process.bpel.Process();
    p.load(Files.readString(s.dir.resolve("apps").resolve(base(name)).resolve("META-INF/process.xml")));
    String[] c = how.split("\1", -1);
    int from = how.isEmpty() ? 0 : Integer.parseInt(c[0]), to = c.length >= 4 ? Integer.parseInt(c[1]) : p.getActivities().length - 1;
    List<String> skip = List.of(c.length >= 4 ? c[3].split("\2") : new String[0]);
    int cut = i.stack.indexOf(from);
    i.stack.subList(cut < 0 ? i.stack.size() : cut, i.stack.size()).clear();
    for (int k = from; k <= to; k++) if (!skip.contains("" + k)) i.stack.add(k);
    i.state = 2;
    i.end = System.currentTimeMillis();
    i.timeout = 0;
    i.detail = "";
  }

  /** replayAll {processName, jndi, begin, end, version, state, how}: replays each instance of that state (1: in error) in the period. */
  static void replayAll(AdminCalls a, String[] t) throws Exception {
    a.require("superviser");
    int state = Integer.parseInt(t[5]);
    synchronized (store(a.state)) {
      for (Instance i : select(a.state, t[0], Long.parseLong(t[2]), Long.parseLong(t[3]), t[4], 0, null, null, false, 0))
        if (state == 1 ? i.state == 1 || i.state == 7 || i.state == 8 : i.state == state) {
          replay(a.state, t[0], i, t[6]);
          a.state.push("PROCESS:" + t[1] + "\f" + i.sess + "\freplay\f0");
        }
    }
  }

  /** getProcessState {processName, begin, end, version}: 1 when an instance of the period is in error, else 2. */
  static int processState(State s, String[] t) throws Exception {
    for (Instance i : select(s, t[0], Long.parseLong(t[1]), Long.parseLong(t[2]), t[3], 0, null, null, false, 0))
      if (i.state == 1 || i.state == 7 || i.state == 8) return 1;
    return 2;
  }

  /** processEmptyMsg {jndi, processName, message, uri}: a message of that name with its texts emptied, "" when no instance has one. */
  static String emptyMessage(State s, String[] t) throws Exception {
    synchronized (store(s)) {
      for (Instance i : instances(s, t[1], null))
        if (i.messages.containsKey(t[2]))
          return i.messages.get(t[2]).replaceAll("=\"[^\"]*\"", "=\"\"").replaceAll(">[^<]+<", "><").replaceAll("<(\\w+)([^>]*)></\\1>", "<$1$2/>");
    }
    return "";
  }

  /** processTimer mode 1 {jndi, sess}: the instance's timers, "period\funtil\fend\fstate\flabel" apart by \1 (state 2 when aborted). */
  static String timers(State s, String[] t) throws Exception {
    StringBuilder sb = new StringBuilder();
    synchronized (store(s)) {
      Instance i = instance(s, name(s, t[0]), null, t[1]);
      for (Map.Entry<String, long[]> e : i.timers.entrySet()) {
        long[] v = e.getValue();
        sb.append(sb.length() > 0 ? "\1" : "").append(v[0]).append('\f').append(v[1]).append('\f').append(v[2]).append('\f')
            .append(i.state == 5 ? 2 : 0).append('\f').append(e.getKey());
      }
    }
    return sb.toString();
  }

  /** processTimer mode 2 {jndi, sess} with "period\funtil\fend" entries apart by \1, in the order of the timers. */
  static void setTimers(AdminCalls a, String[] t, String text) throws Exception {
    a.require("superviser");
    synchronized (store(a.state)) {
      Iterator<long[]> it = instance(a.state, name(a.state, t[0]), null, t[1]).timers.values().iterator();
      for (String e : text.split("\1")) {
        String[] f = e.split("\f");
        if (!it.hasNext() || f.length != 3) throw new IllegalArgumentException("Bad timer " + e);
        long[] v = it.next();
        for (int k = 0; k < 3; k++) v[k] = Long.parseLong(f[k]);
      }
    }
  }

  /** deleteProcess: one instance (name, sess, lastMsg), or those of "begin:end:status:version" (version 0: any) when lastMsg is null. */
  static void delete(AdminCalls a, String name, String sess, String lastMsg) throws Exception {
    a.require("superviser");
    synchronized (store(a.state)) {
      List<Instance> l = instances(a.state, name, null);
      if (lastMsg != null) l.remove(instance(a.state, name, null, sess));
      else {
        String[] r = sess.split(":", 4);
        l.removeAll(select(a.state, name, Long.parseLong(r[0]), Long.parseLong(r[1]), r[3].equals("0") ? null : r[3], Integer.parseInt(r[2]),
            null, null, false, 0));
      }
    }
  }

  /** startPurgeHistory {name, begin, end, code}: the instances of the period, which purgeHistory then takes one by one. */
  static void startPurge(AdminCalls a, String[] t) throws Exception {
    a.require("superviser");
    String archive = "archives/" + base(t[0]) + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".txt";
    PURGES.put(a, new Purge(select(a.state, t[0], Long.parseLong(t[1]), Long.parseLong(t[2]), null, 0, null, null, false, 0), t[0],
        Integer.parseInt(t[3]), archive));
  }

  static Purge purge(AdminCalls a) {
    Purge p = PURGES.get(a);
    if (p == null) throw new IllegalArgumentException("No purge in progress");
    return p;
  }

  /** One step of the purge in progress: "false" when no instance is left, else "true" and the next one purged if it qualifies. */
  static String purgeStep(AdminCalls a) throws Exception {
    Purge p = purge(a);
    synchronized (store(a.state)) {
      if (!p.todo.hasNext()) return "false";
      Instance i = p.todo.next();
      p.current = i.sess;
      p.status = "" + purge(a.state, p.name, i, p.code, p.archive);
      if (p.status.equals("true")) p.done++;
      return "true";
    }
  }

  /**
   * Purges the instance if the code takes it: 1 in error, 2 any, 3 of an obsolete version, 4 and 5
   * finished; 4 drops its messages (its input becomes "*"), 5 moves it to the archive, the others
   * remove it. Returns whether it was purged.
   */
  static boolean purge(State s, String name, Instance i, int code, String archive) throws Exception {
    Proc p = proc(s, name);
    boolean go = code == 1 ? i.state == 1 || i.state == 7 || i.state == 8 : code == 2 || (code == 3 ? p != null && !p.process().get("version", "1").equals(i.version)
        : code == 4 ? i.finished() && !"*".equals(i.input) : code == 5 && i.finished());
    if (go && code == 4) {
      i.input = "*";
      i.messages.clear();
    }
    else if (go) {
      instances(s, name, null).remove(i);
      if (code == 5) store(s).archives.computeIfAbsent(archive, k -> new ArrayList<Instance>()).add(i);
    }
    return go;
  }

  /** The purge of the history overview: the instances of the period of every process (or of the one named) that the code takes; returns how many. */
  public static int purge(AdminCalls a, String name, long begin, long end, int code) throws Exception {
    a.require("superviser");
    int n = 0;
    synchronized (store(a.state)) {
      for (String p : name == null ? new ArrayList<String>(store(a.state).live.keySet()) : List.of(name))
        for (Instance i : select(a.state, p, begin, end, null, 0, null, null, false, 0)) if (purge(a.state, p, i, code, null)) n++;
    }
    return n;
  }

  /** The archive paths of a process, "archives/NAME-LABEL.txt". */
  static List<String> archives(State s, String name) throws Exception {
    List<String> l = new ArrayList<String>();
    synchronized (store(s)) {
      for (String k : store(s).archives.keySet()) if (k.startsWith("archives/" + base(name) + "-")) l.add(k);
    }
    return l;
  }

  /** deleteArchive with the file name of an archive. */
  static void deleteArchive(AdminCalls a, String file) throws Exception {
    a.require("superviser");
    synchronized (store(a.state)) {
      if (store(a.state).archives.remove("archives/" + file) == null) throw new IllegalArgumentException("No archive " + file);
    }
  }
}
