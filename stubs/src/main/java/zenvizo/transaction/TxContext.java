/* Stand-in for the maker's zenvizo.transaction.TxContext: the members Superviser calls, nothing more. */
package zenvizo.transaction;

/**
 * Credentials of the calls a thread makes to the server. A new TxContext becomes the current
 * context of the thread that creates it; the admin stub reads it through getCurrent().
 */
public class TxContext {
  private static final ThreadLocal<TxContext> current = new ThreadLocal<TxContext>();
  private String user;
  private String password;

  public TxContext() {
    current.set(this);
  }

  /** The context last created by this thread, or null. */
  public static TxContext getCurrent() {
    return current.get();
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
