/* Part of the server stand-in (a plain stand-in, not the real server): the server end of the Admin calls. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;

import zenvizo.util.Serialization;

/**
 * One Admin instance of a client (created by its first call, dropped by remove()): its user and
 * its transfer. /acp/servlet/AcpConverter/ takes a Java-serialized Object[] {object name, instance
 * id, user, password, method name, arguments}, runs the call registered under that name (here or
 * in a Calls group) and answers the serialized result or exception: a refused right is a
 * RemoteException caused by a SecurityException; IllegalArgumentException and
 * IllegalAccessException go as they are, anything else in a RemoteException.
 */
public class AdminCalls {
  /** Largest chunk read() gives. */
  static final int CHUNK = 32768;
  private static Map<String, Calls.Call> calls;
  private static Map<String, Calls.Transfer> transfers;

  public final State state;
  public final String id, user;
  public boolean debug;
  long lastUse = System.currentTimeMillis();
  /** The current transfer: its kind, mode and target, the data to read, the bytes written. */
  public String kind, target;
  public int mode;
  private Calls.Transfer transfer;
  private byte[] data = new byte[0];
  private int pos;
  private final ByteArrayOutputStream written = new ByteArrayOutputStream();

  AdminCalls(State state, String id, String user) {
    this.state = state;
    this.id = id;
    this.user = user;
  }

  /** Throws a SecurityException unless the user has the right (admin, superviser or business). */
  public void require(String right) {
    if (!state.allowed(user, right)) throw new SecurityException(user + " has not the " + right + " right");
  }

  /** Sets the data the client reads next; returns its size. */
  public int prepare(byte[] b) {
    data = b;
    pos = 0;
    return b.length;
  }

  public int prepare(String s) {
    return prepare(s.getBytes(StandardCharsets.UTF_8));
  }

  int startTransfert(String kind, int mode, String target) throws Exception {
    Calls.Transfer t = registry().get(kind);
    if (t == null) throw new RemoteException("The stand-in does not implement the transfer " + kind);
    transfer = t;
    this.kind = kind;
    this.mode = mode;
    this.target = target;
    prepare(new byte[0]);
    written.reset();
    return t.start(this, mode, target);
  }

  int available() {
    return Math.min(CHUNK, data.length - pos);
  }

  byte[] read() {
    int n = available();
    pos += n;
    return Arrays.copyOfRange(data, pos - n, pos);
  }

  void commitTransfert() throws Exception {
    Calls.Transfer t = transfer;
    transfer = null;
    if (t != null) t.commit(this, mode, target, written.toByteArray());
  }

  /** The transfers of every Calls group; the first use also registers the calls of AdminCalls and of the groups. */
  static synchronized Map<String, Calls.Transfer> registry() throws Exception {
    if (calls == null) {
      Map<String, Calls.Call> c = new HashMap<String, Calls.Call>();
      Map<String, Calls.Transfer> t = new HashMap<String, Calls.Transfer>();
      c.put("setDebug", (a, x) -> { a.debug = (Boolean) x[0]; return null; });
      c.put("remove", (a, x) -> { a.state.admins.remove(a.id); return null; });
      c.put("checkAdminPermission", (a, x) -> { a.require("admin"); return null; });
      c.put("checkSuperviserPermission", (a, x) -> { a.require("superviser"); return null; });
      c.put("checkBusinessPermission", (a, x) -> { a.require("business"); return null; });
      c.put("startTransfert", (a, x) -> a.startTransfert((String) x[0], (Integer) x[1], (String) x[2]));
      c.put("available", (a, x) -> a.available());
      c.put("read", (a, x) -> a.read());
      c.put("write", (a, x) -> { a.written.write((byte[]) x[0], (Integer) x[1], (Integer) x[2]); return null; });
      c.put("commitTransfert", (a, x) -> { a.commitTransfert(); return null; });
      Path src = Paths.get(AdminCalls.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      TreeSet<String> names = new TreeSet<String>();
      try (FileSystem fs = Files.isDirectory(src) ? null : FileSystems.newFileSystem(src);
           DirectoryStream<Path> ds = Files.newDirectoryStream((fs == null ? src : fs.getPath("/")).resolve("standin"), "*.class")) {
        for (Path p : ds) names.add(p.getFileName().toString().replace(".class", ""));
      }
      for (String name : names) {
        Class<?> k = Class.forName("standin." + name);
        if (Calls.class.isAssignableFrom(k) && !k.isInterface()) ((Calls) k.getDeclaredConstructor().newInstance()).register(c, t);
      }
      calls = c;
      transfers = t;
    }
    return transfers;
  }

  /** Answers one POST of /acp/servlet/AcpConverter/. */
  static void handle(State state, HttpExchange x) throws IOException {
    Object result;
    try {
      Object[] r = (Object[]) Serialization.getBufferedObject(x.getRequestBody().readAllBytes());
      String id = (String) r[1], user = (String) r[2], method = (String) r[4];
      if (!"mgmt/Superviser".equals(r[0])) throw new RemoteException("No object " + r[0]);
      if (!state.login(user, (String) r[3])) throw new SecurityException("Wrong user or password for " + user);
      registry();
      Calls.Call c = calls.get(method);
      if (c == null) throw new RemoteException("The stand-in does not implement " + method);
      AdminCalls a = state.admins.computeIfAbsent(id, k -> new AdminCalls(state, k, user));
      state.activity.incrementAndGet();
      synchronized (a) {
        a.lastUse = System.currentTimeMillis();
        result = c.call(a, r[5] == null ? new Object[0] : (Object[]) r[5]);
      }
    }
    catch (Throwable t) {
      if (t instanceof InvocationTargetException) t = t.getCause();
      if (t instanceof SecurityException) result = new RemoteException("Not allowed: " + t.getMessage(), t);
      else if (t instanceof RemoteException || t instanceof IllegalArgumentException || t instanceof IllegalAccessException) result = t;
      else result = new RemoteException(String.valueOf(t.getMessage()), t);
    }
    byte[] b;
    try {
      b = Serialization.getByteBuffer(result);
    }
    catch (IOException e) {
      b = Serialization.getByteBuffer(new RemoteException("The stand-in cannot send the result", e));
    }
    x.sendResponseHeaders(200, b.length);
    try (OutputStream o = x.getResponseBody()) {
      o.write(b);
    }
  }
}
