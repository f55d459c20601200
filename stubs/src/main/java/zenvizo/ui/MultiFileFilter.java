/* Stand-in for the maker's zenvizo.ui.MultiFileFilter: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files whose extension (case ignored) is one of the given ones.
 */
public class MultiFileFilter extends FileFilter {
  private final String[] extensions;
  private final String description;

  /** @param extensions extensions without the dot, e.g. "exe" */
  public MultiFileFilter(String[] extensions, String description) {
    this.extensions = extensions;
    this.description = description;
  }

  public boolean accept(File f) {
    if (f.isDirectory())
      return true;
    String n = f.getName();
    int dot = n.lastIndexOf('.');
    for (String e : extensions)
      if (dot >= 0 && n.substring(dot + 1).equalsIgnoreCase(e))
        return true;
    return false;
  }

  public String getDescription() {
    return description;
  }
}
