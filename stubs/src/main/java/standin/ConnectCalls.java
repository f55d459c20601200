/* Part of the server stand-in (a plain stand-in, not the real server): the transfers of a connected console. */
package standin;

import java.util.Map;

/** processCount (the executions of each process, polled by the list view) and infoServer (the server information). */
public class ConnectCalls implements Calls {

  public void register(Map<String, Call> calls, Map<String, Transfer> transfers) {
    transfers.put("processCount", (a, mode, target) -> a.prepare(a.state.processCounts()));
    transfers.put("infoServer", (a, mode, target) -> a.prepare(a.state.infoText()));
  }
}
