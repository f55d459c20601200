/* Stand-in for the maker's zenvizo.ui.JBStatusBar: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvizo.ui.util.UIConstant;

/** A status bar showing one line of status text; subclasses build their own fields in initialize(). */
public class JBStatusBar extends JPanel {

  /** The status text field, made by initialize(). */
  protected JTextField statusFld;
  /** Width of the status field, in columns. */
  protected int len = 40;

  public JBStatusBar() {
    this(false);
  }

  /** @param padded true puts a small empty border around the bar */
  public JBStatusBar(boolean padded) {
    super(new BorderLayout());
    if (padded) {
      setBorder(UIConstant.emptyBorder3);
    }
    initialize();
  }

  /** Builds the bar: by default the status field alone. */
  protected void initialize() {
    statusFld = createStatusFld(len);
    add(statusFld, BorderLayout.CENTER);
  }

  protected JTextField createStatusFld(int len) {
    JTextField f = new JTextField(len);
    f.setEditable(false);
    f.setOpaque(false);
    f.setFocusable(false);
    f.setBorder(UIConstant.emptyBorder);
    return f;
  }

  public void setStatus(String s) {
    statusFld.setText(s);
  }

  public String getStatus() {
    return statusFld.getText();
  }

  public void setStatusColor(Color c) {
    statusFld.setForeground(c);
  }
}
