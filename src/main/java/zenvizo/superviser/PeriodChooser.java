package zenvizo.superviser;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import zenvizo.ui.JBGridLayoutPanel;
import zenvizo.ui.util.UIFactory;

/**
 * Editor of a repeat period, laid out like a DateChooser row: a check box, then hours, minutes
 * and seconds spinners.
 */
public class PeriodChooser extends JPanel
{
	private JCheckBox begin;
	private JSpinner hour;
	private JSpinner min;
	private JSpinner sec;
	/**
	 * Milliseconds below one second, kept so an unchanged period comes back as it was given.
	 */
	private long millis;

	/**
	 * A period of 0 means unset: the check box stays unticked and getBegin returns 0 until ticked.
	 */
	public PeriodChooser (long period)
	{
		millis = period % 1000;
		long s = period / 1000;
		hour = new JSpinner (new SpinnerNumberModel ((int) (s / 3600), 0, Integer.MAX_VALUE, 1));
		min = new JSpinner (new SpinnerNumberModel ((int) (s / 60 % 60), 0, 59, 1));
		sec = new JSpinner (new SpinnerNumberModel ((int) (s % 60), 0, 59, 1));

		JBGridLayoutPanel jp = new JBGridLayoutPanel ();
		jp.setFill (GridBagConstraints.HORIZONTAL);
		jp.setAnchor (GridBagConstraints.NORTHWEST);
		begin = UIFactory.CreateCheckBox (Superviser.getResourceString ("repeatInterval"), period != 0);
		jp.add (begin);
		jp.add (hour);
		jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("hour")));
		jp.add (min);
		jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("minute")));
		jp.add (sec);
		jp.add (UIFactory.CreateLabel (Superviser.getResourceString ("second")), true);
		jp.changeLine ();
		jp.terminate ();
		add (jp);
	}

	/**
	 * Returns the period in milliseconds, or 0 when unticked.
	 */
	public long getBegin ()
	{
		if (!begin.isSelected ())
			return 0;
		long s = (((Number) hour.getValue ()).longValue () * 60 + ((Number) min.getValue ()).longValue ()) * 60
				+ ((Number) sec.getValue ()).longValue ();
		return s * 1000 + millis;
	}
}
