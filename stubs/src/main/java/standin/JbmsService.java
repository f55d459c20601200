/* Part of the server stand-in (a plain stand-in, not the real server): the "supervisor" service. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One JBMS session, reached through one tunnel connection. It answers the login handshake (JBMS,
 * OK, PASS, TYPE, WELCOME; a wrong password gets an error instead of TYPE and the end), then the
 * commands init, reload, reset [name], serverError, resetServer, getw uri and bye. What it sends
 * waits in a queue as blocks: a 6-digit length, then the text.
 */
public class JbmsService {
  /** Longest text of one block, so that one block stays under the client's 65536 bytes. */
  static final int CHUNK = 20000;

  final State state;
  private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
  volatile boolean closed, initialized;
  volatile long lastRead = System.currentTimeMillis();
  private int step;
  private String user;

  public JbmsService(State state) {
    this.state = state;
    send("JBMS");
  }

  /** Handles one command of the client (one write of its socket). */
  public synchronized void receive(String cmd) {
    cmd = cmd.trim();
    state.activity.incrementAndGet();
    String arg = cmd.indexOf(' ') < 0 ? null : cmd.substring(cmd.indexOf(' ') + 1);
    if (step < 4) {
      String[] expect = {"DBG", "USER", "PASS", "TYPE"};
      if (!cmd.startsWith(expect[step])) {
        send("ERROR:expected " + expect[step]);
        close();
      }
      else if (step == 2 && !state.login(user, arg)) {
        send("ERROR:wrong user or password for " + user);
        close();
      }
      else {
        if (step == 1) user = arg;
        send(step == 0 ? "OK" : step == 1 ? "PASS" : step == 2 ? "TYPE" : "WELCOME-" + arg + "-standin");
        if (++step == 4) state.addSession(this);
      }
      return;
    }
    if (cmd.equals("init")) state.init(this);
    else if (cmd.equals("reload")) state.reload();
    else if (cmd.equals("reset")) state.reset(null);
    else if (cmd.startsWith("reset ")) state.reset(arg);
    else if (cmd.equals("serverError")) send("SE:" + String.join("\1", state.errors));
    else if (cmd.equals("resetServer")) state.resetErrors();
    else if (cmd.startsWith("getw ")) send(state.widget(arg));
    else if (cmd.equals("bye")) close();
    else send("ERROR:unknown command " + cmd);
  }

  /** Queues msg as one block, or as several when it is long (BOF... messages go on over blocks). */
  public void send(String msg) {
    for (int i = 0; i < msg.length(); ) {
      int end = Math.min(msg.length(), i + CHUNK);
      while (end < msg.length() && (msg.startsWith("MO:", end) || msg.startsWith("JMS:", end) || msg.startsWith("SE", end)
          || msg.startsWith("BOF", end) || msg.startsWith("EO", end - 3))) end--;
      byte[] b = msg.substring(i, end).getBytes(StandardCharsets.UTF_8);
      byte[] block = new byte[b.length + 6];
      System.arraycopy(String.format("%06d", b.length).getBytes(StandardCharsets.US_ASCII), 0, block, 0, 6);
      System.arraycopy(b, 0, block, 6, b.length);
      out.add(block);
      i = end;
    }
  }

  /**
   * Waits up to wait ms for a block, then takes the others already there; null when the session
   * is closed and nothing is left.
   */
  public byte[] take(long wait) throws InterruptedException {
    lastRead = System.currentTimeMillis();
    byte[] b = closed ? out.poll() : out.poll(wait, TimeUnit.MILLISECONDS);
    if (b == null) b = new byte[0];
    byte[] n;
    while ((n = out.poll()) != null) {
      byte[] all = new byte[b.length + n.length];
      System.arraycopy(b, 0, all, 0, b.length);
      System.arraycopy(n, 0, all, b.length, n.length);
      b = all;
    }
    return b.length == 0 && closed ? null : b;
  }

  public void close() {
    closed = true;
    out.add(new byte[0]);
    state.removeSession(this);
  }
}
