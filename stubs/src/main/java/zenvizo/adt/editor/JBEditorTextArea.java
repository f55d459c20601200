/* Stand-in for the maker's zenvizo.adt.editor.JBEditorTextArea: the members Superviser calls, nothing more. */
package zenvizo.adt.editor;

import java.awt.Font;

import javax.swing.JTextArea;

/** The text area of a JBSingleEditor. */
public class JBEditorTextArea extends JTextArea {
  /**
   * Sets the kind of text shown, as a resource prefix ("java.", "html.", "c.").
   * Nothing is highlighted; source text is shown in a fixed-width font.
   */
  public void setDocumentType(String type) {
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    setTabSize(4);
  }
}
