/* Stand-in for the maker's zenvizo.adt.TextFieldAdapter: the members Superviser calls, nothing more. */
package zenvizo.adt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import zenvizo.util.Cipher;

/**
 * Writes each edit of a field to one property of an ADTServerModel. Documents feed adtServerName,
 * adtServerJbSrvName, adtServerDesc, adtServerAddress, adtServerHttpPort, adtServerUser and
 * adtServerPwd (stored encrypted); buttons feed serverProtocol (the action command) and
 * serverAutoConnect (the selection).
 */
public class TextFieldAdapter implements DocumentListener, ActionListener {
  private final ADTServerModel model;
  private final String property;

  public TextFieldAdapter(ADTServerModel model, String property) {
    this.model = model;
    this.property = property;
  }

  public void insertUpdate(DocumentEvent e) {
    update(e.getDocument());
  }

  public void removeUpdate(DocumentEvent e) {
    update(e.getDocument());
  }

  public void changedUpdate(DocumentEvent e) {
    update(e.getDocument());
  }

  /** An HTTP port that is not a number leaves the model unchanged. */
  private void update(Document doc) {
    String text;
    try {
      text = doc.getText(0, doc.getLength());
    } catch (BadLocationException e) {
      return;
    }
    switch (property) {
      case "adtServerName": model.setName(text); break;
      case "adtServerJbSrvName": model.setZenvizoServerName(text); break;
      case "adtServerDesc": model.setDescription(text); break;
      case "adtServerAddress": model.setAddress(text); break;
      case "adtServerUser": model.setUser(text); break;
      case "adtServerPwd": model.setEncPassword(text.isEmpty() ? null : Cipher.crypt("ADT", text)); break;
      case "adtServerHttpPort":
        String digits = text.replaceAll("\\D", "");
        if (!digits.isEmpty() && digits.length() < 6)
          model.setHttpPort(Integer.parseInt(digits));
        break;
    }
  }

  public void actionPerformed(ActionEvent e) {
    if ("serverProtocol".equals(property))
      model.setProtocol(e.getActionCommand());
    else if ("serverAutoConnect".equals(property))
      model.setAutoConnect(((AbstractButton) e.getSource()).isSelected());
  }
}
