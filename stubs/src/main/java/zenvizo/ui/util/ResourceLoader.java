/* Stand-in for the maker's zenvizo.ui.util.ResourceLoader: the members Superviser calls, nothing more. */
package zenvizo.ui.util;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * Strings from a resource bundle, pictures from the class path. A name without a picture gets a
 * blank placeholder icon, so every screen opens although no image file is shipped.
 */
public class ResourceLoader {

  private static final Pattern SIZE = Pattern.compile("(\\d+)(Icon)?$");
  private static final HashMap<Integer, ImageIcon> blanks = new HashMap<Integer, ImageIcon>();

  private final ResourceBundle bundle;
  private final ClassLoader loader;

  /**
   * @param bundle the strings (may be null)
   * @param loader where pictures are looked for; null means the loader of this class
   */
  public ResourceLoader(ResourceBundle bundle, ClassLoader loader) {
    this.bundle = bundle;
    this.loader = loader != null ? loader : ResourceLoader.class.getClassLoader();
  }

  /** The string for a full key, or null when the bundle has none. */
  public String getResourceString(String key) {
    return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
  }

  /**
   * The picture zenvizo/ui/resources/images/NAME.png, or a blank icon whose size is the number
   * ending the name ("recover16Icon", "superviserErrorIcon32", "mime-pdf-128"), else 48 for the
   * "-regularIcon" cell pictures and 16 for the others.
   */
  public ImageIcon getImageIcon(String name) {
    URL u = loader.getResource("zenvizo/ui/resources/images/" + name + ".png");
    if (u != null) {
      return new ImageIcon(u);
    }
    Matcher m = SIZE.matcher(name);
    return blank(m.find() ? Integer.parseInt(m.group(1)) : name.contains("regular") ? 48 : 16);
  }

  private static synchronized ImageIcon blank(int size) {
    return blanks.computeIfAbsent(size, s -> new ImageIcon(new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB)));
  }
}
