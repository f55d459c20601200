/* Stand-in for the maker's zenvizo.ui.JBAbstractAction: the members Superviser calls, nothing more. */
package zenvizo.ui;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import zenvizo.ui.util.UIConstant;

/**
 * An action of a JBApplication. Its command is its name, its label the text getResourceName gives
 * for the name (the name itself when there is none), and its tool bar icon the one getImageIcon
 * gives for name + "Icon".
 */
public abstract class JBAbstractAction extends AbstractAction {

  private final JBApplication app;

  public JBAbstractAction(String name, JBApplication app) {
    this.app = app;
    putValue(ACTION_COMMAND_KEY, name);
    String s = getResourceName(name);
    putValue(NAME, s != null ? s : name);
    putValue(LARGE_ICON_KEY, getImageIcon(name + "Icon"));
  }

  /** The label of the action named nm: by default the text getResourceString gives for it. */
  public String getResourceName(String nm) {
    return getResourceString(nm);
  }

  /** The text for key in the application's resources, or null. */
  public String getResourceString(String key) {
    return app.getResourceTool().getString(key);
  }

  /** The framework icon named key. */
  public ImageIcon getImageIcon(String key) {
    return UIConstant.JWTResLoader.getImageIcon(key);
  }
}
