/* Part of the server stand-in (a plain stand-in, not the real server): the process and resource actions. */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * execute (start or stop an application, an ejbjar, a destination, a gateway, an EJB or a timer;
 * startAll and stopAll also start or stop the destinations and gateways of the processes),
 * getProcessAsString, and the transfers getProcessActivity, changeTimer, processTimer (the timers
 * of a process), startProcess and getFile. A process keeps its per-state counters in its "counts"
 * (terminated:faulty:working:expired:aborted:suspended:input error:output error) and the timers
 * of the instance last started in "started"; a timer with "at" (ms) has an absolute date. The
 * files are data/apps/PROCESS_NAME/META-INF/documentation.pdf and process.xml (the definition).
 */
public class ActionCalls implements Calls {
  /** The kinds a process start or stop carries along (as the console does on a P line), and those only the bulk commands add. */
  static final List<String> FOLLOW = List.of("ejb", "jca", "web", "timer", "log", "socket", "java"), BULK = List.of("dest", "gateway");

  public void register(Map<String, Call> calls, Map<String, Transfer> transfers) {
    calls.put("execute", (a, x) -> {
      a.require("superviser");
      execute(a.state, (String) x[0], (String) x[1], (String) x[2]);
      return null;
    });
    calls.put("getProcessAsString", (a, x) -> new String[] {definition(a.state, (String) x[0])});
    transfers.put("getProcessActivity", (a, mode, target) -> a.prepare(activity(a.state, target)));
    transfers.put("changeTimer", (a, mode, target) -> {
      a.require("superviser");
      changeTimer(a.state, target);
      return 0;
    });
    transfers.putIfAbsent("processTimer", (a, mode, target) -> a.prepare(timers(a.state, target)));
    transfers.put("startProcess", new Transfer() {
      public int start(AdminCalls a, int mode, String target) {
        a.require("business");
        return 0;
      }

      public void commit(AdminCalls a, int mode, String target, byte[] written) {
        startProcess(a.state, target.split("\f")[0], new String(written, StandardCharsets.UTF_8));
      }
    });
    transfers.put("getFile", (a, mode, target) -> a.prepare(file(a.state, target)));
  }

  /** Runs cmd (start, stop, startAll or stopAll) on the things of that kind and name, and pushes the new states. */
  static void execute(State s, String cmd, String kind, String name) {
    if (!cmd.matches("(start|stop)(All)?")) throw new IllegalArgumentException("Unknown command " + cmd);
    boolean stop = cmd.startsWith("stop"), all = cmd.endsWith("All"), found = false;
    synchronized (s) {
      for (Proc p : new ArrayList<Proc>(s.procs.values())) {
        if (kind.equals("application") || kind.equals("ejbjar")) {
          if (!name.equals(kind.equals("application") ? p.app() : p.process().get("jar", p.app() + ".jar"))) continue;
          found = true;
          Proc q = p.copy();
          long now = System.currentTimeMillis();
          StringBuilder lines = new StringBuilder();
          for (Proc.Cell c : q.cells)
            if ((c == q.process() || FOLLOW.contains(c.kind) || all && BULK.contains(c.kind)) && c.is("stopped") != stop) {
              if (stop) c.attrs.put("stopped", "1");
              else c.attrs.remove("stopped");
              c.since = now;
              if (c == q.process() || BULK.contains(c.kind))
                lines.append(lines.length() > 0 ? "\n" : "").append(String.join("\f", q.app(), q.process().name, c.target, "s=" + (stop ? 1 : 0), "" + now));
            }
          s.procs.put(q.canonicalName(), q);
          if (lines.length() > 0) s.push(lines.toString());
        }
        else {
          for (Proc.Cell c : p.cells) {
            String key = kind.equals("jms") ? c.get("destination", c.name) : kind.equals("timer") ? p.jndi(c) : c.name;
            if (!c.kind.equals(kind.equals("jms") ? "dest" : kind.equals("gw") ? "gateway" : kind) || !key.equals(name)) continue;
            found = true;
            int i = p.cells.indexOf(c);
            s.change(p.canonicalName(), q -> {
              if (stop) q.cells.get(i).attrs.put("stopped", "1");
              else q.cells.get(i).attrs.remove("stopped");
            });
          }
        }
      }
    }
    if (!found) throw new IllegalArgumentException("No " + kind + " " + name);
  }

  /** The process whose console key (app/processName or app/jndi), or whose jndi, is name. */
  static Proc proc(State s, String name, boolean jndi) {
    synchronized (s) {
      for (Proc p : s.procs.values()) if (name.equals(jndi ? p.jndi(p.process()) : p.key())) return p;
    }
    throw new IllegalArgumentException("No process " + name);
  }

  static Proc.Cell timer(Proc p) {
    for (Proc.Cell c : p.cells) if ("timer".equals(c.kind)) return c;
    return null;
  }

  /** The getProcessActivity answer: the counts, then the timer record when the process has a timer. */
  static String activity(State s, String name) {
    Proc p = proc(s, name, false);
    Proc.Cell t = timer(p);
    return p.process().get("counts", "0:0:0:0:0:0:0:0") + (t == null ? "" : "\f" + p.payload(t, s.start, true));
  }

  /** changeTimer: "canonicalName\ftimerJndi\fri=ms" or "...\fce=cron expression"; pushes the new record. */
  static void changeTimer(State s, String target) {
    String[] t = target.split("\f", 3);
    String v = t.length < 3 ? "" : t[2].substring(Math.min(3, t[2].length())).trim();
    boolean ri = t.length == 3 && t[2].startsWith("ri=");
    if (ri ? !v.matches("[1-9]\\d{0,17}") : t.length < 3 || !t[2].startsWith("ce=") || !v.matches("\\S+(\\s+\\S+){5,6}"))
      throw new IllegalArgumentException("Bad timer " + (t.length < 3 ? target : t[2]));
    synchronized (s) {
      Proc p = s.procs.get(t[0]);
      Proc.Cell c = p == null ? null : timer(p);
      if (c == null || !p.jndi(c).equals(t[1])) throw new IllegalArgumentException("No timer " + t[1] + " in " + t[0]);
      int i = p.cells.indexOf(c);
      s.change(t[0], q -> {
        q.cells.get(i).attrs.remove(ri ? "cron" : "interval");
        q.cells.get(i).attrs.put(ri ? "interval" : "cron", v);
      });
    }
  }

  /** processTimer: the timer of the process as "period\funtil\fend\fstate\flabel" (end set for an absolute date, state 2 when stopped). */
  static String timers(State s, String target) {
    String[] t = target.split("\f", -1);
    if (t.length > 1 && !t[1].isEmpty()) throw new IllegalArgumentException("No instance " + t[1]);
    Proc.Cell c = timer(proc(s, t[0], true));
    if (c == null) return "";
    String at = c.get("at", "0");
    return String.join("\f", at.equals("0") ? c.get("interval", "0") : "0", "0", at, c.is("stopped") ? "2" : "0", c.name);
  }

  /** Starts an instance of the process of that jndi: terminated at once, or working when timers ("period\fdate" entries apart by \1) are given. */
  static void startProcess(State s, String jndi, String timers) {
    for (String e : timers.split("\1"))
      if (!e.isEmpty() && !e.matches("\\d+\f\\d+")) throw new IllegalArgumentException("Bad timer " + e);
    synchronized (s) {
      Proc.Cell c = proc(s, jndi, true).process();
      if (c.is("stopped")) throw new IllegalStateException(jndi + " is stopped");
      String[] n = c.get("counts", "0:0:0:0:0:0:0:0").split(":");
      int k = timers.isEmpty() ? 0 : 2;
      n[k] = "" + (Integer.parseInt(n[k]) + 1);
      c.attrs.put("counts", String.join(":", n));
      c.attrs.put("activity", "" + (Integer.parseInt(c.get("activity", "0")) + 1));
      c.attrs.put("started", timers);
    }
  }

  /** getFile: the file of the data folder that the path names, ${zenvizo.base} being the data folder. */
  static byte[] file(State s, String target) throws Exception {
    Path base = s.dir.toAbsolutePath().normalize();
    Path f = Paths.get(target.replace("${zenvizo.base}", base.toString()).replace("${/}", File.separator)).normalize();
    if (!f.startsWith(base) || !Files.isRegularFile(f)) throw new IllegalArgumentException("No file " + target);
    return Files.readAllBytes(f);
  }

  /** getProcessAsString: the definition of the named process of that application. */
  static String definition(State s, String app) throws Exception {
    synchronized (s) {
      for (Proc p : s.procs.values()) {
        String name = p.process().get("processName", "");
        Path f = s.dir.resolve("apps").resolve(name).resolve("META-INF/process.xml");
        if (p.app().equals(app) && !name.isEmpty() && Files.isRegularFile(f)) return Files.readString(f);
      }
    }
    throw new IllegalArgumentException("No process definition for " + app);
  }
}
