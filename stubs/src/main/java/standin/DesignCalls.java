/* Part of the server stand-in (a plain stand-in, not the real server): the definitions of the named processes. */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * getProcessAsString(application): the definition of the named process of that application,
 * data/apps/PROCESS/META-INF/process.xml; registered only when no group did before.
 */
public class DesignCalls implements Calls {

  public void register(Map<String, Call> calls, Map<String, Transfer> transfers) {
    calls.putIfAbsent("getProcessAsString", (a, x) -> {
      synchronized (a.state) {
        for (Proc p : a.state.procs.values()) {
          Path f = a.state.dir.resolve("apps").resolve(p.process().get("processName", "")).resolve("META-INF/process.xml");
          if (p.app().equals(x[0]) && Files.isRegularFile(f)) return new String[] {Files.readString(f)};
        }
      }
      throw new IllegalArgumentException("No process definition for " + x[0]);
    });
  }
}
