/* Stand-in for the maker's zenvizo.ui.JBNumberField: the members Superviser calls, nothing more. */
package zenvizo.ui;

import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that accepts digits only, for an integer between min and max.
 */
public class JBNumberField extends JTextField {
  private final int min;
  private final int max;

  public JBNumberField(int value, int cols, int min, int max) {
    super(cols);
    this.min = min;
    this.max = max;
    ((AbstractDocument)getDocument()).setDocumentFilter(new DocumentFilter() {
      public void insertString(FilterBypass fb, int off, String s, AttributeSet a) throws BadLocationException {
        replace(fb, off, 0, s, a);
      }

      public void replace(FilterBypass fb, int off, int len, String s, AttributeSet a) throws BadLocationException {
        if (s == null || s.chars().allMatch(Character::isDigit))
          fb.replace(off, len, s, a);
      }
    });
    setText(String.valueOf(value));
  }

  /** Shows v; throws ParseException (text unchanged) when v is outside [min, max]. */
  public void setValue(int v) throws ParseException {
    if (v < min || v > max)
      throw new ParseException(v + " not in [" + min + ", " + max + "]", 0);
    setText(String.valueOf(v));
  }
}
