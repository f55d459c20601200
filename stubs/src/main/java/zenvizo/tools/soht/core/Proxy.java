/* Stand-in for the maker's zenvizo.tools.soht.core.Proxy: the members Client calls, nothing more. */
package zenvizo.tools.soht.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import zenvizo.tools.soht.configuration.ConfigurationManager;
import zenvizo.tools.soht.configuration.Host;

/**
 * Listens on a local port and relays each accepted socket over HTTP requests to the tunnel service:
 * {@code ?action=open&service=S} gives a connection id, {@code action=write} posts the bytes of one
 * local read, {@code action=read} waits for what the service sent (an empty answer means nothing yet,
 * status 410 that the service closed), {@code action=close} ends it.
 */
public class Proxy {
  private final ConfigurationManager configuration;
  private final Host host;
  private ServerSocket server;

  public Proxy(ConfigurationManager configuration, Host host) {
    this.configuration = configuration;
    this.host = host;
  }

  /** Binds the local listening port. */
  public void connect() throws IOException {
    server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
  }

  public int getPort() {
    return server.getLocalPort();
  }

  /** Accepts local connections for the life of the program, each relayed on its own threads. */
  public void startProxy() {
    Thread t = new Thread(() -> {
      while (true) {
        try {
          Socket s = server.accept();
          new Thread(() -> relay(s), "soht-relay").start();
        } catch (IOException e) {
          return;
        }
      }
    }, "soht-proxy");
    t.setDaemon(true);
    t.start();
  }

  private void relay(Socket s) {
    String id;
    try {
      id = new String(call("open&service=" + URLEncoder.encode(host.getServiceName(), "UTF-8"), null), StandardCharsets.UTF_8);
    } catch (IOException e) {
      close(s);
      return;
    }
    Thread down = new Thread(() -> {
      try {
        OutputStream out = s.getOutputStream();
        byte[] b;
        while ((b = call("read&id=" + id, null)) != null) {
          if (b.length > 0) {
            out.write(b);
            out.flush();
          }
        }
      } catch (IOException e) {
        // the local or the remote side is gone
      }
      close(s);
    }, "soht-down");
    down.setDaemon(true);
    down.start();
    try {
      InputStream in = s.getInputStream();
      byte[] buf = new byte[65536];
      int n;
      while ((n = in.read(buf)) > 0) {
        byte[] chunk = new byte[n];
        System.arraycopy(buf, 0, chunk, 0, n);
        if (call("write&id=" + id, chunk) == null) break;
      }
    } catch (IOException e) {
      // the local socket is closed
    }
    try {
      call("close&id=" + id, null);
    } catch (IOException e) {
      // the service is already gone
    }
    close(s);
  }

  /** Posts one request; returns the answer's body, or null when the service says the connection is closed. */
  private byte[] call(String query, byte[] body) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(configuration.getServerURL() + "?action=" + query).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setReadTimeout(60000);
    try (OutputStream o = c.getOutputStream()) {
      if (body != null) o.write(body);
    }
    int code = c.getResponseCode();
    if (code == HttpURLConnection.HTTP_GONE) return null;
    if (code != HttpURLConnection.HTTP_OK) throw new IOException("Tunnel answered " + code);
    try (InputStream i = c.getInputStream()) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      i.transferTo(b);
      return b.toByteArray();
    }
  }

  private static void close(Socket s) {
    try {
      s.close();
    } catch (IOException e) {
      // already closed
    }
  }
}
