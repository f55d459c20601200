/* Part of the server stand-in (a plain stand-in, not the real server): a group of Admin calls. */
package standin;

import java.util.Map;

/**
 * A group of Admin calls and transfer kinds. Every class of package standin that implements it
 * (public, with a public no-argument constructor) is found when the stand-in starts and registers
 * its calls, so a group is added by adding its own file.
 */
public interface Calls {

  /** Adds this group's calls (by Admin method name) and transfers (by kind). */
  void register(Map<String, Call> calls, Map<String, Transfer> transfers);

  /** One Admin method, run on the instance a with the call's arguments; returns its result. */
  interface Call {
    Object call(AdminCalls a, Object[] args) throws Exception;
  }

  /** One startTransfert kind. */
  interface Transfer {
    /**
     * Runs at startTransfert: mode 1 prepares the data to read (AdminCalls.prepare) and returns
     * the size, or the result itself for the kinds that read nothing; mode 2 acts now for the
     * kinds that write nothing. Returns what startTransfert answers.
     */
    int start(AdminCalls a, int mode, String target) throws Exception;

    /** Runs at commitTransfert with the bytes written (empty in mode 1); by default nothing. */
    default void commit(AdminCalls a, int mode, String target, byte[] written) throws Exception {
    }
  }
}
