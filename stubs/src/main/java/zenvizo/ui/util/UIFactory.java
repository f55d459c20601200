/* Stand-in for the maker's zenvizo.ui.util.UIFactory: the members Superviser calls, nothing more. */
package zenvizo.ui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import zenvizo.ui.JBIcon;
import zenvizo.ui.JBNumberField;

/** Factory of components, message boxes and window look-ups. */
public class UIFactory {

  public static JLabel CreateLabel(String s) {
    return new JLabel(s);
  }

  /** A read-only one-line value display. */
  public static JTextField CreateTextZone(String s) {
    JTextField f = new JTextField(s);
    f.setEditable(false);
    return f;
  }

  /** A read-only multi-line value display. */
  public static JTextArea CreateTextZoneArea(String s, int rows, int cols) {
    JTextArea a = CreateTextArea(s, rows, cols);
    a.setEditable(false);
    return a;
  }

  public static JTextArea CreateTextArea(String s, int rows, int cols) {
    JTextArea a = new JTextArea(s, rows, cols);
    a.setLineWrap(true);
    return a;
  }

  /** A field of cols columns, which a crowded grid does not shrink below that width. */
  public static JTextField CreateTextField(String s, int cols) {
    JTextField f = new JTextField(s, cols);
    f.setMinimumSize(f.getPreferredSize());
    return f;
  }

  public static JPasswordField CreatePasswordField(String s, int cols) {
    return new JPasswordField(s, cols);
  }

  public static JBNumberField CreateNumberField(int value, int cols, int min, int max) {
    return new JBNumberField(value, cols, min, max);
  }

  public static JButton CreateButton(String s) {
    return new JButton(s);
  }

  public static JButton CreateButton(Icon icon) {
    return new JButton(icon);
  }

  public static JCheckBox CreateCheckBox(String s, boolean selected) {
    return new JCheckBox(s, selected);
  }

  public static JRadioButton CreateRadioButton(String s) {
    return new JRadioButton(s);
  }

  public static JRadioButton CreateRadioButton(String s, boolean selected) {
    return new JRadioButton(s, selected);
  }

  public static JToggleButton CreateRolloverToggleButton(String s, boolean selected) {
    JToggleButton b = new JToggleButton(s, selected);
    b.setRolloverEnabled(true);
    return b;
  }

  public static JComboBox CreateComboBox(List items) {
    return new JComboBox(items.toArray());
  }

  /** A combo box as wide as its longest item, which a crowded grid does not shrink. */
  public static JComboBox CreateComboBox(Object[] items) {
    JComboBox c = new JComboBox(items);
    c.setMinimumSize(c.getPreferredSize());
    return c;
  }

  /** Wraps base so that marks can be painted over it; a null base throws. */
  public static JBIcon CreateJBIcon(ImageIcon base) {
    return new JBIcon(base);
  }

  /** Centers dlg on parent, or on the screen when parent is null or not shown. */
  public static void CenterDialog(Component parent, Window dlg) {
    dlg.setLocationRelativeTo(parent);
  }

  public static void SetMinimumSize(Component c, int w, int h) {
    c.setMinimumSize(new Dimension(w, h));
  }

  public static void SetMaximumSize(Component c, int w, int h) {
    c.setMaximumSize(new Dimension(w, h));
  }

  /** A modal warning; msg is a String or a String[] of lines. */
  public static void WarningBox(Component parent, String title, Object msg) {
    JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
  }

  /** A modal message of the JOptionPane type given; msg is a String or a String[] of lines. */
  public static void MessageBox(Component parent, String title, Object msg, int type) {
    JOptionPane.showMessageDialog(parent, msg, title, type);
  }

  /** A modal error message; msg is a String or a String[] of lines. */
  public static void AlertBox(Component parent, String title, Object msg) {
    JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
  }

  /** Asks yes or no; returns 0 (JOptionPane.YES_OPTION) for yes. */
  public static int YesNoDialog(Component parent, String[] lines, int type) {
    return JOptionPane.showConfirmDialog(parent, lines, UIManager.getString("OptionPane.titleText"),
                                         JOptionPane.YES_NO_OPTION, type);
  }

  /** Asks OK or cancel; returns JOptionPane.OK_OPTION for OK. */
  public static int OkCancelDialog(Component parent, String[] lines, int type) {
    return JOptionPane.showConfirmDialog(parent, lines, UIManager.getString("OptionPane.titleText"),
                                         JOptionPane.OK_CANCEL_OPTION, type);
  }

  /** The window of c (c itself when it is one), or null. */
  public static Window getParentWindow(Component c) {
    return c == null || c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
  }

  /** The frame of c, through the owners of its dialogs, or null. */
  public static Frame GetFrame(Component c) {
    Window w = getParentWindow(c);
    while (w != null && !(w instanceof Frame)) {
      w = w.getOwner();
    }
    return (Frame) w;
  }

  /** The dialog c is in, or null. */
  public static Dialog GetDialog(Component c) {
    Window w = getParentWindow(c);
    return w instanceof Dialog ? (Dialog) w : null;
  }

  public static Color invert(Color c) {
    return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
  }

  public static boolean isEmptyList(List l) {
    return l == null || l.isEmpty();
  }
}
