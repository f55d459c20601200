/* Part of the server stand-in (a plain stand-in, not the real server): the server's state. */
package standin;

import java.io.IOException;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import com.sun.management.OperatingSystemMXBean;
import com.sun.management.UnixOperatingSystemMXBean;

import zenvizo.server.log.LogEvent;
import zenvizo.server.monitor.Snapshot;

/**
 * What the stand-in server holds, loaded from its data folder: users.properties (user = password,
 * rights...), info.txt (key = value lines of the server information), errors.txt (server errors,
 * LogEvent texts apart by blank lines; optional) and processes/*.txt (see Proc). It keeps the JBMS
 * sessions and pushes to them every change of the processes.
 */
public class State {
  public final Path dir;
  public final long start = System.currentTimeMillis();
  /** Server errors, each the text form of a LogEvent. */
  public final List<String> errors = new ArrayList<String>();
  /** The processes by canonical name. */
  public final Map<String, Proc> procs = new LinkedHashMap<String, Proc>();
  /** The Admin instances by id. */
  final Map<String, AdminCalls> admins = new ConcurrentHashMap<String, AdminCalls>();
  /** Commands and Admin calls since the last MO: figures. */
  final AtomicInteger activity = new AtomicInteger();
  private final Set<JbmsService> sessions = new LinkedHashSet<JbmsService>();
  private Map<String, List<String>> users;
  private List<String[]> info;
  private String depths = "";

  public State(Path dir) throws IOException {
    this.dir = dir;
    readUsersAndInfo();
    procs.putAll(readProcs());
    Path f = dir.resolve("errors.txt");
    if (Files.exists(f)) {
      StringBuilder sb = new StringBuilder();
      for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) if (!line.startsWith("#")) sb.append(line).append('\n');
      for (String e : sb.toString().split("\n\\s*\n")) if (!e.trim().isEmpty()) errors.add(new LogEvent(e).toString());
    }
  }

  private void readUsersAndInfo() throws IOException {
    Properties p = new Properties();
    try (Reader r = Files.newBufferedReader(dir.resolve("users.properties"), StandardCharsets.UTF_8)) {
      p.load(r);
    }
    Map<String, List<String>> u = new HashMap<String, List<String>>();
    for (String name : p.stringPropertyNames()) u.put(name, Arrays.asList(p.getProperty(name).split("\\s*,\\s*")));
    List<String[]> l = new ArrayList<String[]>();
    for (String line : Files.readAllLines(dir.resolve("info.txt"), StandardCharsets.UTF_8)) {
      int eq = line.indexOf('=');
      if (!line.startsWith("#") && eq > 0) l.add(new String[] {line.substring(0, eq).trim(), line.substring(eq + 1).trim()});
    }
    users = u;
    info = l;
  }

  private Map<String, Proc> readProcs() throws IOException {
    Set<Path> files = new TreeSet<Path>();
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("processes"), "*.txt")) {
      for (Path f : ds) files.add(f);
    }
    Map<String, Proc> m = new LinkedHashMap<String, Proc>();
    long now = System.currentTimeMillis();
    for (Path f : files) {
      Proc p = Proc.read(f, now);
      m.put(p.canonicalName(), p);
    }
    return m;
  }

  public synchronized boolean login(String user, String password) {
    List<String> u = users.get(user);
    return u != null && u.get(0).equals(password);
  }

  /** Whether the user has the right (admin, superviser or business). */
  public synchronized boolean allowed(String user, String right) {
    List<String> u = users.get(user);
    return u != null && u.subList(1, u.size()).contains(right);
  }

  /** The server information as "key\fvalue" lines: info.txt, then the start time and the JVM. */
  public synchronized String infoText() {
    StringBuilder sb = new StringBuilder();
    for (String[] i : info) sb.append(i[0]).append('\f').append(i[1]).append('\n');
    sb.append("startTime\f").append(start).append('\n');
    return sb.append("zenvizo\f").append(System.getProperty("java.vm.name")).append(' ').append(System.getProperty("java.version")).toString();
  }

  synchronized void addSession(JbmsService s) {
    sessions.add(s);
  }

  synchronized void removeSession(JbmsService s) {
    sessions.remove(s);
  }

  /** Sends msg to every session that has had its process list. */
  public synchronized void push(String msg) {
    for (JbmsService s : sessions) if (s.initialized) s.send(msg);
  }

  /** Sends the process list to s, then the error count and the destination depths. */
  synchronized void init(JbmsService s) {
    StringBuilder sb = new StringBuilder("BOF");
    for (Proc p : procs.values()) sb.append("BOB").append(p.record(start, true)).append("EOB");
    s.send(sb.append("EOF").toString());
    for (Proc p : procs.values()) if (!p.stoppedLines().isEmpty()) s.send(p.stoppedLines());
    s.initialized = true;
    s.send("SES:" + errors.size());
    String d = depths();
    if (!d.isEmpty()) s.send("JMS:" + d);
  }

  /** Reads the data folder again and pushes what changed: RMPROC:, BNP, BUP or update lines. */
  public synchronized void reload() {
    Map<String, Proc> next;
    try {
      readUsersAndInfo();
      next = readProcs();
    }
    catch (IOException | RuntimeException e) {
      error("reload", "The data could not be read again: " + e);
      return;
    }
    long now = System.currentTimeMillis();
    for (String name : procs.keySet()) if (!next.containsKey(name)) push("RMPROC:" + name);
    for (Proc p : next.values()) {
      Proc old = procs.get(p.canonicalName());
      String lines = old == null ? null : old.linesTo(p, start, now);
      if (old == null) pushRecord("NP", p);
      else if (lines == null) pushRecord("UP", p);
      else if (!lines.isEmpty()) push(lines);
    }
    procs.clear();
    procs.putAll(next);
  }

  /**
   * Applies edit to a copy of the process of that canonical name, keeps the copy and pushes what
   * changed: update lines, or the new record when lines cannot say it.
   */
  public synchronized void change(String name, Consumer<Proc> edit) {
    Proc old = procs.get(name);
    if (old == null) throw new IllegalArgumentException("No process " + name);
    Proc p = old.copy();
    edit.accept(p);
    String lines = old.linesTo(p, start, System.currentTimeMillis());
    procs.put(name, p);
    if (lines == null) pushRecord("UP", p);
    else if (!lines.isEmpty()) push(lines);
  }

  /** The reset command: what is null (every process), "app/process" or "app/process\fresource". */
  public synchronized void reset(String what) {
    String[] w = what == null ? new String[] {null} : what.split("\f", 2);
    for (Proc p : new ArrayList<Proc>(procs.values()))
      if (w[0] == null || w[0].equals(p.key())) change(p.canonicalName(), q -> q.reset(w.length > 1 ? w[1] : null));
  }

  /** Pushes the record of p (tag NP or UP), then the lines of the resources stopped under it that a record cannot show. */
  void pushRecord(String tag, Proc p) {
    push("B" + tag + p.record(start, true) + "E" + tag);
    if (!p.stoppedLines().isEmpty()) push(p.stoppedLines());
  }

  /** Records a server error and pushes the new count. */
  public synchronized void error(String name, String message) {
    LogEvent e = new LogEvent("time=" + System.currentTimeMillis() + "\nrepeat=1\neventName=" + name
        + "\neventLevel=error\neventModule=standin");
    e.put("message", message);
    errors.add(e.toString());
    push("SES:" + errors.size());
  }

  public synchronized void resetErrors() {
    errors.clear();
    push("SES:0");
  }

  /** The answer to getw: the info value or the process state that uri names, in a tag. */
  public synchronized String widget(String uri) {
    String v = "";
    for (String[] i : info) if (i[0].equals(uri)) v = i[1];
    Proc p = procs.get(uri);
    if (p != null) v = p.process().is("error") ? "error" : p.process().is("stopped") ? "stopped" : "running";
    return "<value uri=\"" + uri + "\">" + v + "</value>";
  }

  /** The depth of each destination, "name\fcount" entries apart by \1. */
  synchronized String depths() {
    Map<String, String> m = new LinkedHashMap<String, String>();
    for (Proc p : procs.values())
      for (Proc.Cell c : p.cells) if ("dest".equals(c.kind)) m.put(c.get("destination", c.name), c.get("messages", "0"));
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : m.entrySet()) sb.append(sb.length() > 0 ? "\1" : "").append(e.getKey()).append('\f').append(e.getValue());
    return sb.toString();
  }

  /** Every period: the JVM's figures to each session, the depths when they changed; drops idle sessions and Admins. */
  public synchronized void tick() {
    String mo = "MO:" + figures();
    long now = System.currentTimeMillis();
    for (JbmsService s : new ArrayList<JbmsService>(sessions)) {
      if (now - s.lastRead > 60000) s.close();
      if (!s.closed) s.send(mo);
    }
    String d = depths();
    if (!d.equals(depths)) push("JMS:" + (depths = d));
    admins.values().removeIf(a -> now - a.lastUse > 600000);
  }

  /** This JVM's figures: cpu, swap and memory use of the machine, then the JVM's cpu, heap, files, threads, activity. */
  Snapshot figures() {
    OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    Runtime rt = Runtime.getRuntime();
    long heap = rt.totalMemory() - rt.freeMemory(), mem = os.getTotalMemorySize(), swap = os.getTotalSwapSpaceSize();
    long files = os instanceof UnixOperatingSystemMXBean ? ((UnixOperatingSystemMXBean) os).getOpenFileDescriptorCount() : 0;
    return new Snapshot(Math.max(0, Math.round(os.getCpuLoad() * 100)),
        swap == 0 ? 0 : 100 * (swap - os.getFreeSwapSpaceSize()) / swap, 100 * (mem - os.getFreeMemorySize()) / mem,
        Math.max(0, Math.round(os.getProcessCpuLoad() * 100)), 100 * heap / rt.maxMemory(), heap / 1024, files,
        ManagementFactory.getThreadMXBean().getThreadCount(), activity.getAndSet(0));
  }

  /** "canonicalName\1executions" entries apart by \f: the processCount transfer. */
  public synchronized String processCounts() {
    StringBuilder sb = new StringBuilder();
    for (Proc p : procs.values()) sb.append(sb.length() > 0 ? "\f" : "").append(p.canonicalName()).append('\1').append(p.process().get("activity", "0"));
    return sb.toString();
  }

  /** Closes every session. */
  synchronized void closeAll() {
    for (JbmsService s : new ArrayList<JbmsService>(sessions)) s.close();
  }
}
