/* Stand-in for the maker's zenvizo.adt.AbstractEditDialog: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Modal dialog that edits or shows one object. The constructor builds the buttons chosen by
 * getWhatButton (1 = OK, 2 = Cancel, 3 = both), then the content from createPanel, and does not
 * show the dialog.
 */
public abstract class AbstractEditDialog extends JDialog {
  /** The owner given to the constructor. */
  protected Window parent;
  private final JButton[] buttons = new JButton[3];
  private Object initialObject;
  private boolean validated;

  protected AbstractEditDialog(AbstractPropertiesPanel caller, Frame parent, Object obj, String title,
      boolean useApply) {
    super(parent, title, true);
    build(caller, parent, obj, useApply);
  }

  protected AbstractEditDialog(AbstractPropertiesPanel caller, Dialog parent, Object obj, String title,
      boolean useApply) {
    super(parent, title, true);
    build(caller, parent, obj, useApply);
  }

  private void build(AbstractPropertiesPanel caller, Window owner, Object obj, boolean useApply) {
    parent = owner;
    initialObject = obj;
    JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    int what = getWhatButton(useApply);
    for (int i = 1; i <= 2; i++) {
      if ((what & i) != 0) {
        buttons[i] = new JButton(UIManager.getString(i == 1 ? "OptionPane.okButtonText" : "OptionPane.cancelButtonText"));
        buttons[i].addActionListener(i == 1 ? e -> OKPressed() : e -> CancelPressed());
        bar.add(buttons[i]);
      }
    }
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        CancelPressed();
      }
    });
    add(bar, BorderLayout.SOUTH);
    JPanel p = createPanel(caller);
    if (p != null)
      add(p, BorderLayout.CENTER);
    pack();
  }

  /** @return the content of the dialog, or null for none; called by the constructor */
  public abstract JPanel createPanel(AbstractPropertiesPanel caller);

  /** @return the result of the dialog, read after OK */
  public abstract Object getObjectDialog();

  /** @return the buttons to show: 1 = OK, 2 = Cancel, 3 = both; called by the constructor */
  public int getWhatButton(boolean useApply) {
    return 3;
  }

  /** @return the object given to the constructor */
  public Object getInitialObject() {
    return initialObject;
  }

  /** @param code 1 for OK, 2 for Cancel */
  public void setButtonText(int code, String text) {
    JButton b = getButton(code);
    if (b != null)
      b.setText(text);
  }

  /** @return the button of code 1 (OK) or 2 (Cancel), or null when there is none */
  public JButton getButton(int code) {
    return code > 0 && code < buttons.length ? buttons[code] : null;
  }

  /** Validates and closes the dialog. */
  public void OKPressed() {
    setValidated(true);
    setVisible(false);
    dispose();
  }

  /** Closes the dialog without validating; also called when the window is closed. */
  public void CancelPressed() {
    setValidated(false);
    setVisible(false);
    dispose();
  }

  public void setValidated(boolean validated) {
    this.validated = validated;
  }

  public boolean isValidated() {
    return validated;
  }
}
