/* Stand-in for the maker's zenvizo.ui.JBHyperlinkButton: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button drawn as a hyperlink: no border or background, blue underlined text, hand cursor.
 */
public class JBHyperlinkButton extends JButton {

  public JBHyperlinkButton(Action a) {
    super(a);
    linkStyle();
  }

  public JBHyperlinkButton(String text, Icon icon) {
    super(text, icon);
    linkStyle();
  }

  private void linkStyle() {
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setForeground(Color.blue);
    setFont(getFont().deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
}
