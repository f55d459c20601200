/*
 * Lets the user pick either a from/to time range or a single time, each as a calendar date plus
 * hour, minute and second spinners behind an enabling check box. A time of 0 means "not set" both
 * ways. When 0 is passed to a constructor, the field starts at the current time, or one hour later
 * in single mode, with its box unticked. getBegin and getEnd return 0 when their box is unticked.
 * Range mode adds "now" buttons that actionPerformed uses to reset a row; single mode labels the
 * only row as a timeout and has no end row.
 */
package zenvizo.superviser;

import de.wannawork.jcalendar.JCalendarComboBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.ClassVersion;

@ClassVersion(date="17/11/2008", reason="TextField startTime and endTime is no more editable, arrow or calendar panel instead")
public class DateChooser extends JPanel implements ActionListener
{
	private JCheckBox begin;
	private JCheckBox end;
	private JCalendarComboBox beginDate;
	private JCalendarComboBox endDate;
	private JSpinner beginHour;
	private JSpinner beginMin;
	private JSpinner beginSec;
	private JSpinner endHour;
	private JSpinner endMin;
	private JSpinner endSec;
	private JButton beginNow;
	private JButton endNow;
	private long beginTime;
	private long endTime;
	/**
	 * When both is false, init never creates the end widgets.
	 */
	private boolean both = true;

	public DateChooser (long t1, long t2)
	{
		if (t1 != 0)
			beginTime = t1;
		else
			beginTime = System.currentTimeMillis ();
		if (t2 != 0)
			endTime = t2;
		else
			endTime = System.currentTimeMillis ();
		both = true;
		init ();
		// Boxes can be ticked only after init creates them, and only for times actually given.
		if (t1 != 0)
			begin.setSelected (true);
		if (t2 != 0)
			end.setSelected (true);
	}

	public DateChooser (long t)
	{
		if (t != 0)
			beginTime = t;
		else
			beginTime = System.currentTimeMillis () + 60 * 60 * 1000L;
		both = false;
		init ();
		if (t != 0)
			begin.setSelected (true);
	}

	public DateChooser (boolean both)
	{
		this.both = both;
		beginTime = System.currentTimeMillis ();
		if (!both)
			beginTime += 60 * 60 * 1000L;
		endTime = System.currentTimeMillis ();
		init ();
	}

	private void init ()
	{
		Calendar c1 = Calendar.getInstance ();
		c1.setTimeInMillis (beginTime);
		beginDate = new JCalendarComboBox (c1);
		// When the combo's first child is a spinner, its text field is made read-only, so the date
		// changes only through the arrows or the calendar.
		Component comp = beginDate.getComponent (0);
		if (comp instanceof JSpinner)
		{
			try
			{
				((JSpinner.DefaultEditor) ((JSpinner) comp).getEditor ()).getTextField ().setEditable (false);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		
		if (both)
		{
			Calendar c2 = Calendar.getInstance ();
			c2.setTimeInMillis (endTime);
			endDate = new JCalendarComboBox (c2);
			comp = endDate.getComponent (0);
			if (comp instanceof JSpinner)
			{
				try
				{
					((JSpinner.DefaultEditor) ((JSpinner) comp).getEditor ()).getTextField ().setEditable (false);
				}
				catch (Exception e)
				{
					e.printStackTrace ();
				}
			}
		}

		JBGridLayoutPanel jp = new JBGridLayoutPanel ();
		jp.setFill (GridBagConstraints.HORIZONTAL);
		jp.setAnchor (GridBagConstraints.NORTHWEST);

		String title = Superviser.getResourceString ("filter.from");
		if (!both)
			title = Superviser.getResourceString ("timeout");
		begin = UIFactory.CreateCheckBox (title, false);
		jp.add (begin);
		jp.add (beginDate);

		// The spinners start from the calendar's hour, minute and second and are bounded 0 to 23
		// and 0 to 59.
		int x = beginDate.getCalendar ().get (Calendar.HOUR_OF_DAY);
		SpinnerNumberModel hourModel = new SpinnerNumberModel (x, 0, 23, 1);
		beginHour = new JSpinner (hourModel);
		jp.add (beginHour);
		jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("hour")));

		x = beginDate.getCalendar ().get (Calendar.MINUTE);
		SpinnerNumberModel minModel = new SpinnerNumberModel (x, 0, 59, 1);
		beginMin = new JSpinner (minModel);
		jp.add (beginMin);
		jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("minute")));

		x = beginDate.getCalendar ().get (Calendar.SECOND);
		SpinnerNumberModel secModel = new SpinnerNumberModel (x, 0, 59, 1);
		beginSec = new JSpinner (secModel);
		jp.add (beginSec);
		jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("second")));

		if (both)
		{
			beginNow = new JButton (Superviser.getResourceString ("filter.now"));
			beginNow.addActionListener (this);
			jp.setAnchor (GridBagConstraints.NORTHEAST);
			jp.add (beginNow, true);
			jp.setAnchor (GridBagConstraints.NORTHWEST);
		}
		else
		{
			// In single mode the spinners are set again from c1, the same time the combo was built
			// from.
			beginHour.getModel ().setValue (new Integer (c1.get (Calendar.HOUR_OF_DAY)));
			beginMin.getModel ().setValue (new Integer (c1.get (Calendar.MINUTE)));
			beginSec.getModel ().setValue (new Integer (c1.get (Calendar.SECOND)));
		}
		jp.changeLine ();

		if (both)
		{
			end = UIFactory.CreateCheckBox (Superviser.getResourceString ("filter.to"), false);
			jp.add (end);
			jp.add (endDate);

			hourModel = new SpinnerNumberModel (endDate.getCalendar ().get (Calendar.HOUR_OF_DAY), 0, 23, 1);
			endHour = new JSpinner (hourModel);
			jp.add (endHour);
			jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("hour")));

			minModel = new SpinnerNumberModel (endDate.getCalendar ().get (Calendar.MINUTE), 0, 59, 1);
			endMin = new JSpinner (minModel);
			jp.add (endMin);
			jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("minute")));

			secModel = new SpinnerNumberModel (endDate.getCalendar ().get (Calendar.SECOND), 0, 59, 1);
			endSec = new JSpinner (secModel);
			jp.add (endSec);
			jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("second")));

			endNow = new JButton (Superviser.getResourceString ("filter.now"));
			endNow.addActionListener (this);
			jp.setAnchor (GridBagConstraints.NORTHEAST);
			jp.add (endNow, true);
			jp.setAnchor (GridBagConstraints.NORTHWEST);

			jp.changeLine ();
		}

		jp.terminate ();

		add (jp);
	}

	public long getBegin ()
	{
		// init always creates begin, so 0 comes back exactly when the box is unticked. Otherwise
		// the spinner values are set on the combo's calendar and its epoch milliseconds are
		// returned. A chosen day with spinners 14, 5 and 30 yields that day at 14:05:30, with the
		// milliseconds field as the calendar had it.
		if (begin != null && !begin.isSelected ())
			return 0;
		beginDate.getCalendar ().set (Calendar.HOUR_OF_DAY, ((Number) beginHour.getModel ().getValue ()).intValue ());
		beginDate.getCalendar ().set (Calendar.MINUTE, ((Number) beginMin.getModel ().getValue ()).intValue ());
		beginDate.getCalendar ().set (Calendar.SECOND, ((Number) beginSec.getModel ().getValue ()).intValue ());
		return beginDate.getCalendar ().getTime ().getTime ();
	}

	public long getEnd ()
	{
		// end exists only in range mode, so single mode always returns 0 here.
		if (end != null && end.isSelected ())
		{
			endDate.getCalendar ().set (Calendar.HOUR_OF_DAY, ((Number) endHour.getModel ().getValue ()).intValue ());
			endDate.getCalendar ().set (Calendar.MINUTE, ((Number) endMin.getModel ().getValue ()).intValue ());
			endDate.getCalendar ().set (Calendar.SECOND, ((Number) endSec.getModel ().getValue ()).intValue ());
			return endDate.getCalendar ().getTime ().getTime ();
		}
		else
			return 0;
	}

	public void actionPerformed (ActionEvent e)
	{
		// Each now button gives its row's combo a fresh calendar and copies its hour, minute and
		// second into the spinners, because getBegin and getEnd read the time of day from the
		// spinners, not the combo.
		if (e.getSource ().equals (beginNow))
		{
			Calendar cal = Calendar.getInstance ();
			beginDate.setCalendar (cal);
			beginHour.getModel ().setValue (new Integer (cal.get (Calendar.HOUR_OF_DAY)));
			beginMin.getModel ().setValue (new Integer (cal.get (Calendar.MINUTE)));
			beginSec.getModel ().setValue (new Integer (cal.get (Calendar.SECOND)));
		}
		else if (e.getSource ().equals (endNow))
		{
			Calendar cal = Calendar.getInstance ();
			endDate.setCalendar (cal);
			endHour.getModel ().setValue (new Integer (cal.get (Calendar.HOUR_OF_DAY)));
			endMin.getModel ().setValue (new Integer (cal.get (Calendar.MINUTE)));
			endSec.getModel ().setValue (new Integer (cal.get (Calendar.SECOND)));
		}
	}
}
