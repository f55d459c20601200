/* Stand-in for the maker's zenvizo.ui.util.UIDefaultResourceTool: the members Superviser calls, nothing more. */
package zenvizo.ui.util;

/**
 * Resolves the texts of menus and actions: a name is looked up as prefix + name in the loader.
 */
public class UIDefaultResourceTool {

  private final ResourceLoader loader;
  private final String prefix;

  /**
   * @param loader the strings
   * @param prefix what the bundle's keys start with, e.g. "Superviser."
   * @param flag not used by this stand-in
   */
  public UIDefaultResourceTool(ResourceLoader loader, String prefix, boolean flag) {
    this.loader = loader;
    this.prefix = prefix;
  }

  /** The text for key, or null when there is none. */
  public String getString(String key) {
    return loader.getResourceString(prefix + key);
  }
}
