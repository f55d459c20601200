/* Stand-in for the maker's zenvizo.ui.MaximizeDialog: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A modal, resizable JBPrefs owned by a dialog, showing one large component.
 */
public class MaximizeDialog extends JBPrefs {

  /** @param buttons JBPrefs button mask (1 = OK, 2 = cancel) */
  public MaximizeDialog(Dialog owner, String title, Component content, int w, int h, int buttons) {
    super(owner, title, true, buttons, content instanceof JComponent ? (JComponent)content : new JScrollPane(content));
    setResizable(true);
    setSize(w, h);
    setLocationRelativeTo(owner);
  }
}
