/* Part of the server stand-in (a plain stand-in, not the real server): one process of its data. */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A process and its resources, read from a file of data/processes: one cell a line,
 * "KIND NAME key=value ...", a value running to the next " key="; blank lines and '#' lines are
 * skipped. The first line is the process cell, a gateway line belongs to the dest line above it.
 * The flags of a cell are its keys error (the cause), stopped, inactive, full (1 when set) and info.
 */
public class Proc {
  /** The record tag of each resource kind. */
  static final Map<String, String> TAGS = map("ejb E dest D jca J web W user U socket S timer T log L java JAVA erp ERP w4 W4");
  /** The update-line prefix of each kind's target, and the flags (e s i f w) that lines can carry. */
  static final Map<String, String> TARGETS = map("process P ejb E dest D gateway G jca J web W timer T");
  static final Map<String, String> OPS = map("process esiw ejb esiw dest esifw gateway esw jca esw web ew timer s");
  static final Map<String, String> EJB_TYPES = map("mdb 1 session 2 jdbc 3 screen 4 process 5 socket 6");
  static final String[] FLAGS = {"error", "stopped", "inactive", "full", "info"};

  public final List<Cell> cells = new ArrayList<Cell>();

  private static Map<String, String> map(String pairs) {
    String[] s = pairs.split(" ");
    Map<String, String> m = new HashMap<String, String>();
    for (int i = 0; i < s.length; i += 2) m.put(s[i], s[i + 1]);
    return m;
  }

  /** One cell: its kind, name and attributes, as in the file. */
  public static class Cell {
    public final String kind, name;
    public final Map<String, String> attrs = new LinkedHashMap<String, String>();
    /** When its flags last changed (ms). */
    public long since;
    /** Its target in update lines (P, E0, D1, G1, T...), null when it has none. */
    String target;

    Cell(String kind, String name) {
      this.kind = kind;
      this.name = name;
    }

    public String get(String key, String dflt) {
      String v = attrs.get(key);
      return v == null ? dflt : v;
    }

    public boolean is(String flag) {
      String v = attrs.get(flag);
      return v != null && !"0".equals(v);
    }

    String flags() {
      StringBuilder sb = new StringBuilder();
      for (String f : FLAGS) sb.append(is(f) ? attrs.get(f) : "").append('\f');
      return sb.toString();
    }
  }

  /** Reads a process file; now is the time of its flags. */
  public static Proc read(Path file, long now) throws IOException {
    Proc p = new Proc();
    Map<String, Integer> count = new HashMap<String, Integer>();
    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] part = line.split("\\s+(?=[A-Za-z]+=)");
      String[] head = part[0].split("\\s+", 2);
      Cell c = new Cell(head[0], head.length > 1 ? head[1] : "__LOG__");
      for (int i = 1; i < part.length; i++) {
        int eq = part[i].indexOf('=');
        c.attrs.put(part[i].substring(0, eq), part[i].substring(eq + 1).trim());
      }
      c.since = now;
      if (c.attrs.containsKey("type") && ("process".equals(c.kind) || "ejb".equals(c.kind)) && !EJB_TYPES.containsKey(c.attrs.get("type"))
          || !line.replaceAll("E(OB|OF|NP|UP)", "").equals(line))
        throw new IOException(file.getFileName() + ": bad type or text in " + line);
      for (String k : new String[] {"activity", "way", "port", "interval", "count", "messages"})
        if (c.attrs.containsKey(k) && !c.attrs.get(k).matches("-?\\d+")) throw new IOException(file.getFileName() + ": " + k + " is no number in " + line);
      boolean first = p.cells.isEmpty();
      if (first != "process".equals(c.kind) || (!first && !TAGS.containsKey(c.kind) && !"gateway".equals(c.kind))
          || ("gateway".equals(c.kind) && !"dest".equals(p.cells.get(p.cells.size() - 1).kind)))
        throw new IOException(file.getFileName() + ": unexpected line " + line);
      String t = c.get("location", "").isEmpty() ? TARGETS.get(c.kind) : null; // a located web service is the call, no W<i>
      if ("P".equals(t) || "T".equals(t)) c.target = t;
      else if ("G".equals(t)) c.target = "G" + (count.get("dest") - 1);
      else if (t != null) {
        int n = count.merge(c.kind, 1, Integer::sum);
        c.target = t + (n - 1);
      }
      p.cells.add(c);
    }
    if (p.cells.isEmpty() || p.process().attrs.get("app") == null) throw new IOException(file.getFileName() + ": no process app");
    return p;
  }

  public Cell process() {
    return cells.get(0);
  }

  public String app() {
    return process().get("app", "");
  }

  /** The name the console keys its processes by: application/process EJB name. */
  public String canonicalName() {
    return app() + "/" + process().name;
  }

  /** The name the console sends in reset and getProcessActivity: application/processName, or application/jndi. */
  public String key() {
    String n = process().get("processName", "");
    return app() + "/" + (n.isEmpty() ? jndi(process()) : n);
  }

  String jndi(Cell c) {
    return c.get("jndi", c == process() ? canonicalName() : "null");
  }

  /** The first cell of that name, or null. */
  public Cell cell(String name) {
    for (Cell c : cells) if (c.name.equals(name)) return c;
    return null;
  }

  /** A copy with copied cells. */
  public Proc copy() {
    Proc p = new Proc();
    for (Cell c : cells) {
      Cell d = new Cell(c.kind, c.name);
      d.attrs.putAll(c.attrs);
      d.since = c.since;
      d.target = c.target;
      p.cells.add(d);
    }
    return p;
  }

  /** The process record (ProcessCell.load's layout) without BOB/EOB; without flags when flags is false. */
  public String record(long start, boolean flags) {
    Cell pc = process();
    StringBuilder sb = new StringBuilder(pc.name).append('\1').append(app()).append('\1');
    sb.append(pc.get("description", "")).append('\1').append(pc.get("processName", "")).append('\1');
    for (int i = 0; i < cells.size(); i++) {
      Cell c = cells.get(i);
      if ("gateway".equals(c.kind)) continue;
      if (i > 0) sb.append(TAGS.get(c.kind)).append('\1');
      sb.append(payload(c, start, flags));
      if ("dest".equals(c.kind) && i + 1 < cells.size() && "gateway".equals(cells.get(i + 1).kind))
        sb.append('\f').append(payload(cells.get(i + 1), start, flags));
      sb.append('\1');
    }
    return sb.toString();
  }

  /** The 20 base fields of a resource record, then the fields of its kind. */
  String payload(Cell c, long start, boolean flags) {
    String t = flags ? Long.toString(c.since) : "0";
    boolean err = flags && c.is("error"), stop = flags && c.is("stopped");
    boolean full = flags && c.is("full"), inactive = flags && c.is("inactive"), info = flags && c.is("info");
    Cell pc = process();
    String s = String.join("\f", c.name, jndi(c), err ? "1" : "0", err ? t : "0", err ? c.attrs.get("error") : "null",
        full ? "1" : "0", full ? t : "0", inactive ? "1" : "0", inactive ? t : "0", c.get("activity", "0"), "0", "0",
        stop ? "1" : "0", t, c.get("way", "2"), c.get("eis", ""), c == pc ? (stop ? "0" : Long.toString(start)) : "",
        c.get("operations", "").replace(' ', '\3'), info ? t + "#" + c.attrs.get("info") : "", c.get("description", "null"));
    switch (c.kind) {
      case "process":
      case "ejb":
        boolean timers = false;
        for (Cell x : cells) timers |= "timer".equals(x.kind);
        return String.join("\f", s, EJB_TYPES.get(c.get("type", c == pc ? "process" : "session")), c.get("jar", pc.get("jar", app() + ".jar")),
            c.get("recoverable", "0"), c.get("counts", "0:0:0:0:0:0:0:0"), c.get("startable", c == pc ? "1" : "0"),
            c == pc && timers ? "1" : "0", c.get("invisible", "0"));
      case "dest":
        return String.join("\f", s, c.get("destination", c.name), c.get("path", ""), c.get("messageType", ""),
            c.get("errorMsg", ""), c.get("messages", "0"));
      case "gateway":
        return String.join("\f", s, c.get("way", "2"), c.get("type", "jms"), "");
      case "jca":
        return s + "\f" + c.get("url", "");
      case "web":
        return s + "\f" + c.get("location", "");
      case "socket":
        return s + "\f" + c.get("port", "0");
      case "timer":
        long every = Long.parseLong(c.get("interval", "0")), now = System.currentTimeMillis();
        long next = every > 0 ? now + every - (now - start) % every : 0;
        return String.join("\f", s, c.attrs.containsKey("cron") ? "2" : "1", c.get("count", "-1"), Long.toString(every),
            Long.toString(next), c.get("cron", ""));
      case "java":
      case "erp":
      case "w4":
        return s + "\f" + c.get("class", "");
      default:
        return s;
    }
  }

  /**
   * The update lines that take the console from this process to next (same shape), "" when the
   * flags are the same; null when a line cannot say it (a new record is needed then). Cells of next
   * whose flags are unchanged keep their time; the others take now.
   */
  public String linesTo(Proc next, long start, long now) {
    if (!record(start, false).equals(next.record(start, false))) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cells.size(); i++) {
      Cell a = cells.get(i), b = next.cells.get(i);
      if (a.flags().equals(b.flags())) {
        b.since = a.since;
        continue;
      }
      b.since = now;
      boolean cleared = a.is("error") && !b.is("error") || a.is("full") && !b.is("full") || a.is("inactive") && !b.is("inactive");
      for (String f : FLAGS) {
        boolean was = a.is(f), is = b.is(f);
        if (was == is && (!is || a.attrs.get(f).equals(b.attrs.get(f)))) continue;
        char op = f.equals("full") ? 'f' : f.equals("info") ? 'w' : f.charAt(0);
        if (op == 'w' && is && cleared) continue; // the console moves a cleared mark into the info itself
        if (b.target == null || OPS.get(b.kind).indexOf(op) < 0 || (op == 'w' && is)) return null;
        if (sb.length() > 0) sb.append('\n');
        sb.append(app()).append('\f').append(process().name).append('\f').append(b.target).append('\f');
        sb.append(op).append('=').append(op == 'w' ? "0" : is ? "1" : "0").append('\f').append(now);
        if (op == 'e' && is) sb.append('\f').append(b.attrs.get("error"));
      }
    }
    return sb.toString();
  }

  /**
   * The update lines that stop the resources stopped while their process runs: the console starts
   * or stops every resource of a record with its process.
   */
  public String stoppedLines() {
    StringBuilder sb = new StringBuilder();
    for (Cell c : cells)
      if (!process().is("stopped") && c.is("stopped") && c.target != null && OPS.get(c.kind).indexOf('s') >= 0)
        sb.append(sb.length() > 0 ? "\n" : "").append(String.join("\f", app(), process().name, c.target, "s=1", "" + c.since));
    return sb.toString();
  }

  /**
   * Clears the marks of the cells named res (all cells when null): an error, full or inactive mark
   * goes into the info, as the console does; a cell with only info drops it; a log forgets its activity.
   */
  public void reset(String res) {
    for (Cell c : cells) {
      if (res != null && !res.equals(c.name)) continue;
      String gone = c.is("error") ? c.attrs.get("error") : c.is("full") ? "full" : c.is("inactive") ? "inactive" : null;
      if (gone != null) {
        c.attrs.remove("error");
        c.attrs.remove("full");
        c.attrs.remove("inactive");
        c.attrs.put("info", gone);
      }
      else c.attrs.remove("info");
      if ("log".equals(c.kind)) c.attrs.remove("activity");
    }
  }
}
