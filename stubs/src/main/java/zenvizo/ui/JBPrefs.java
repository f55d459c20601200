/* Stand-in for the maker's zenvizo.ui.JBPrefs: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

import zenvizo.ui.util.UIFactory;

/**
 * A dialog with a main panel above a row of buttons. The buttons are chosen by a mask of ids:
 * 1 = OK, 2 = cancel, 16 = reset (3 = OK and cancel, 0 = none). getButtonPressed() gives the id
 * of the button that closed it; closing the window counts as cancel.
 */
public class JBPrefs extends JDialog {

  private static final int[] IDS = {1, 16, 2};

  private final HashMap<Integer, JButton> buttons = new HashMap<Integer, JButton>();
  private final JPanel buttonPanel = new JPanel(new BorderLayout());
  private JComponent mainPanel;
  private int buttonPressed;
  private boolean validated;

  public JBPrefs(Frame owner, String title, boolean modal, int buttons) {
    this(owner, title, modal, buttons, null);
  }

  /** @param content the main panel (an empty panel when null) */
  public JBPrefs(Window owner, String title, boolean modal, int buttons, JComponent content) {
    super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    String[] text = {UIManager.getString("OptionPane.okButtonText"), "Reset",
                     UIManager.getString("OptionPane.cancelButtonText")};
    JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (int i = 0; i < IDS.length; i++) {
      final int id = IDS[i];
      if ((buttons & id) != 0) {
        JButton b = new JButton(text[i]);
        b.addActionListener(e -> press(id));
        this.buttons.put(id, b);
        row.add(b);
      }
    }
    buttonPanel.add(row, BorderLayout.EAST);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    setMainPanel(content != null ? content : new JPanel());
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        buttonPressed = 2;
        validated = false;
      }
    });
  }

  /**
   * A modal dialog owned by the window of parent, showing content, at least w x h, centered on
   * parent and not yet visible.
   */
  public static JBPrefs CreateJBPrefs(Component parent, String title, JComponent content, int w, int h, int buttons) {
    JBPrefs d = new JBPrefs(UIFactory.getParentWindow(parent), title, true, buttons, content);
    d.pack();
    d.setSize(Math.max(w, d.getWidth()), Math.max(h, d.getHeight()));
    UIFactory.CenterDialog(parent, d);
    return d;
  }

  /** The same with OK and cancel buttons. */
  public static JBPrefs CreateJBPrefs(Component parent, String title, JComponent content, int w, int h) {
    return CreateJBPrefs(parent, title, content, w, h, 3);
  }

  // OK closes only when applyChange() accepts; reset is left to ResetPressed().
  private void press(int id) {
    buttonPressed = id;
    if (id == 16) {
      ResetPressed();
    }
    else if (id == 2 || applyChange()) {
      validated = id == 1;
      setVisible(false);
    }
  }

  public int getButtonPressed() {
    return buttonPressed;
  }

  public void setButtonPressed(int id) {
    buttonPressed = id;
  }

  /** True when the dialog was confirmed with OK. */
  public boolean isValidated() {
    return validated;
  }

  public void setValidated(boolean b) {
    validated = b;
  }

  public void setButtonText(int id, String text) {
    buttons.get(id).setText(text);
  }

  /** Shows c above the buttons, the dialog sized to fit them (a later setSize may change it). */
  public void setMainPanel(JComponent c) {
    if (mainPanel != null) {
      getContentPane().remove(mainPanel);
    }
    mainPanel = c;
    getContentPane().add(c, BorderLayout.CENTER);
    pack();
  }

  public JComponent getMainPanel() {
    return mainPanel;
  }

  /** The bar of the buttons, a BorderLayout panel whose center is free for the caller. */
  public JComponent getButtonPanel() {
    return buttonPanel;
  }

  /** Called when the reset button is pressed. */
  public void ResetPressed() {
  }

  /** Applies the edits when OK is pressed; false keeps the dialog open. */
  public boolean applyChange() {
    return true;
  }
}
