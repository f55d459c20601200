/* Stand-in for de.wannawork.jcalendar.JCalendarComboBox: the members Superviser calls, nothing more. */
package de.wannawork.jcalendar;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Date picker: a date spinner (dd/MM/yyyy, first child) over a Calendar. The arrows change the
 * day, month or year under the caret, and each change is written into the day fields of the
 * Calendar, whose time of day is kept.
 */
public class JCalendarComboBox extends JPanel {
  private Calendar calendar;
  private final JSpinner spinner;

  public JCalendarComboBox(Calendar calendar) {
    super(new BorderLayout());
    this.calendar = calendar;
    spinner = new JSpinner(new SpinnerDateModel(calendar.getTime(), null, null, Calendar.DAY_OF_MONTH));
    spinner.setEditor(new JSpinner.DateEditor(spinner, "dd/MM/yyyy"));
    spinner.addChangeListener(e -> {
      Calendar d = Calendar.getInstance();
      d.setTime((Date) spinner.getValue());
      this.calendar.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
    });
    add(spinner);
  }

  /** The live Calendar: changes made to it are kept. */
  public Calendar getCalendar() {
    return calendar;
  }

  /** Uses c from now on and shows its date. */
  public void setCalendar(Calendar c) {
    calendar = c;
    spinner.setValue(c.getTime());
  }
}
