/* Part of the server stand-in (a plain stand-in, not the real server): the server end of the soht tunnel. */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * /soht/service: POST ?action=open&service=supervisor answers a connection id; action=write&id=N
 * hands the body (one client command) to that connection's JBMS session; action=read&id=N waits
 * up to a few seconds and answers the blocks the session sent (empty: nothing yet; 410: closed);
 * action=close&id=N ends it.
 */
public class Tunnel implements HttpHandler {
  static final long WAIT = 5000;

  private final State state;
  private final Map<String, JbmsService> connections = new ConcurrentHashMap<String, JbmsService>();
  private final AtomicInteger ids = new AtomicInteger();

  public Tunnel(State state) {
    this.state = state;
  }

  public void handle(HttpExchange x) throws IOException {
    Map<String, String> q = new HashMap<String, String>();
    String query = x.getRequestURI().getRawQuery();
    for (String p : (query == null ? "" : query).split("&")) {
      int eq = p.indexOf('=');
      if (eq > 0) q.put(p.substring(0, eq), java.net.URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
    }
    byte[] body = x.getRequestBody().readAllBytes();
    String action = String.valueOf(q.get("action")), id = q.get("id");
    JbmsService s = id == null ? null : connections.get(id);
    byte[] answer = new byte[0];
    int status = 200;
    if (action.equals("open")) {
      if ("supervisor".equals(q.get("service"))) {
        id = Integer.toString(ids.incrementAndGet());
        connections.put(id, new JbmsService(state));
        answer = id.getBytes(StandardCharsets.UTF_8);
      }
      else status = 404;
    }
    else if (s == null) status = 410;
    else if (action.equals("write")) {
      if (s.closed) status = 410;
      else s.receive(new String(body, StandardCharsets.UTF_8));
    }
    else if (action.equals("read")) {
      try {
        answer = s.take(WAIT);
      }
      catch (InterruptedException e) {
        answer = null;
      }
      if (answer == null) {
        connections.remove(id);
        status = 410;
      }
    }
    else if (action.equals("close")) {
      s.close();
      connections.remove(id);
    }
    else status = 400;
    if (answer == null) answer = new byte[0];
    x.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
    try (OutputStream o = x.getResponseBody()) {
      o.write(answer);
    }
  }

  /** Closes every connection. */
  void closeAll() {
    for (JbmsService s : connections.values()) s.close();
  }
}
