/* Stand-in for the maker's zenvizo.server.system.superviser.AdminHomeAcpStub: the members Superviser calls, nothing more. */
package zenvizo.server.system.superviser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.UUID;

import zenvizo.transaction.TxContext;
import zenvizo.util.Serialization;

/**
 * The home of the remote Admin object named by the fragment of its URL
 * (http://host:port/acp/servlet/AcpConverter/local#mgmt/Superviser).
 */
public class AdminHomeAcpStub {
  private final String url;

  public AdminHomeAcpStub(String url) {
    this.url = url;
  }

  /**
   * A new Admin instance with the user and password of the current thread's TxContext. Each call
   * POSTs the Java-serialized Object[] {object name, instance id, user, password, method name,
   * arguments} to the URL and gives back the answer: the result, or the exception, thrown as it
   * came when the method declares it (or it is unchecked), else in a RemoteException.
   */
  public Admin create() {
    TxContext ctx = TxContext.getCurrent();
    int hash = url.indexOf('#');
    Object[] head = {hash < 0 ? "" : url.substring(hash + 1), UUID.randomUUID().toString(),
                     ctx == null ? null : ctx.getUser(), ctx == null ? null : ctx.getPassword()};
    String address = hash < 0 ? url : url.substring(0, hash);
    return (Admin) Proxy.newProxyInstance(Admin.class.getClassLoader(), new Class<?>[] {Admin.class}, (p, m, args) -> {
      if (m.getDeclaringClass() == Object.class) return m.invoke(head, args);
      Object r;
      try {
        r = Serialization.getBufferedObject(post(address, new Object[] {head[0], head[1], head[2], head[3], m.getName(), args}));
      }
      catch (IOException | ClassNotFoundException e) {
        throw new RemoteException("Cannot reach " + address, e);
      }
      if (!(r instanceof Throwable)) return r;
      Throwable t = (Throwable) r;
      if (t instanceof RuntimeException || t instanceof Error || declares(m, t)) throw t;
      throw new RemoteException(t.getMessage(), t);
    });
  }

  private static boolean declares(Method m, Throwable t) {
    for (Class<?> c : m.getExceptionTypes()) if (c.isInstance(t)) return true;
    return false;
  }

  private static byte[] post(String address, Object request) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setConnectTimeout(10000);
    c.setReadTimeout(60000);
    try (OutputStream o = c.getOutputStream()) {
      o.write(Serialization.getByteBuffer(request));
    }
    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException(address + " answered " + c.getResponseCode());
    try (InputStream i = c.getInputStream()) {
      return i.readAllBytes();
    }
  }
}
