/* Stand-in for the maker's zenvizo.ui.PrefsModel: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.util.Properties;

/** String preferences, read and written in a Properties set. */
public class PrefsModel {

  private final Properties props;

  public PrefsModel() {
    this(new Properties());
  }

  /** A model that reads and writes p itself. */
  public PrefsModel(Properties p) {
    props = p;
  }

  /**
   * A model over a copy of values (empty when null) that falls back on defaults.
   * @param keys not used by this stand-in
   */
  public PrefsModel(Properties values, Properties defaults, String... keys) {
    this(new Properties(defaults));
    if (values != null) {
      props.putAll(values);
    }
  }

  public String getProperty(String key) {
    return props.getProperty(key);
  }

  public void setProperty(String key, String value) {
    props.setProperty(key, value);
  }
}
