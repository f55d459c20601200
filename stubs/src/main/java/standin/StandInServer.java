/* A plain stand-in for the integration server that the console supervises: not the real server. */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on a local port: /soht/service is the tunnel to its "supervisor" service (the
 * JBMS protocol, see JbmsService), /acp/servlet/AcpConverter/ runs the Admin calls (see
 * AdminCalls). Its state comes from a data folder (see State). Every PERIOD it sends its JVM's
 * figures. Usage: java -cp target/superviser.jar standin.StandInServer PORT DATA_DIR; then the line
 * reload on its input reads the data again (the console has no menu entry that sends reload).
 */
public class StandInServer {
  static final long PERIOD = 2000;

  private final State state;
  private final HttpServer http;
  private final Tunnel tunnel;
  private ExecutorService pool;
  private ScheduledExecutorService ticker;

  public StandInServer(int port, Path data) throws IOException {
    state = new State(data);
    tunnel = new Tunnel(state);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
    http.createContext("/soht/service", tunnel);
    http.createContext("/acp/servlet/AcpConverter/", x -> AdminCalls.handle(state, x));
  }

  public void start() {
    ThreadFactory daemons = r -> {
      Thread t = new Thread(r, "standin");
      t.setDaemon(true);
      return t;
    };
    pool = Executors.newCachedThreadPool(daemons);
    http.setExecutor(pool);
    http.start();
    ticker = Executors.newSingleThreadScheduledExecutor(daemons);
    ticker.scheduleAtFixedRate(state::tick, PERIOD, PERIOD, TimeUnit.MILLISECONDS);
  }

  /** Closes every session and stops serving. */
  public void stop() {
    ticker.shutdownNow();
    tunnel.closeAll();
    state.closeAll();
    http.stop(1);
    pool.shutdownNow();
  }

  public int getPort() {
    return http.getAddress().getPort();
  }

  public State getState() {
    return state;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: java -cp superviser.jar standin.StandInServer PORT DATA_DIR");
      System.exit(2);
    }
    StandInServer s = new StandInServer(Integer.parseInt(args[0]), Paths.get(args[1]));
    s.start();
    System.out.println("Server stand-in (not the real server) on http://localhost:" + s.getPort() + "/ with the data of "
        + args[1] + "; type reload to read the data again, quit to stop");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null && !line.trim().equals("quit"))
      if (line.trim().equals("reload")) s.state.reload();
    if (line == null) Thread.currentThread().join();
    s.stop();
  }
}
