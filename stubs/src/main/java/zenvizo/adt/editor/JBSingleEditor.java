/* Stand-in for the maker's zenvizo.adt.editor.JBSingleEditor: the members Superviser calls, nothing more. */
package zenvizo.adt.editor;

import java.awt.Component;

/** A one-document text editor; its text area is what the caller shows. */
public class JBSingleEditor {
  JBEditorTextArea area = new JBEditorTextArea();

  /**
   * @param owner the application the editor belongs to
   * @param text  the initial text, or null for none
   */
  public JBSingleEditor(Component owner, String text) {
    area.setText(text);
  }

  /** @return the text area of the document being edited. */
  public JBEditorTextArea getCurrentChild() {
    return area;
  }
}
