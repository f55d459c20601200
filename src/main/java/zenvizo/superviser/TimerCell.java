package zenvizo.superviser;

import zenvizo.util.StringParser;

/**
 * Timer resource. A SIMPLE timer uses repeatCount and repeatInterval, and a CRON timer uses
 * cronExpression. nextFireDate applies to both.
 */
public class TimerCell extends ResourceCell implements GenericTimerCell {
	final static long serialVersionUID = 714279085388198515L;

	/**
	 * Simple timer type
	 */
	public static final int SIMPLE		= 1;
	/**
	 * Cron timer type
	 */
	public static final int CRON		= 2;

	int type;
	String cronExpression;
	int repeatCount;
	long repeatInterval;
	long nextFireDate;

	/**
	 * Gets timer type (simple or cron)
	 * @return the type of this timer
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets timer type (simple or cron)
	 * @param n the type to set
	 */
	public void setType(int n) {
		type = n;
	}

	/**
	 * Gets repeat count
	 * @return the repeat count of this timer
	 */
	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * Sets repeat count
	 * @param n the repeat count to set
	 */
	public void setRepeatCount(int n) {
		repeatCount = n;
	}

	/**
	 * Gets repeat interval
	 * @return the repeat interval of this timer
	 */
	public long getRepeatInterval() {
		return repeatInterval;
	}

	/**
	 * Sets repeat interval
	 * @param t the repeat interval to set
	 */
	public void setRepeatInterval(long t) {
		repeatInterval = t;
	}

	/**
	 * Gets cron expression
	 * @return the cron expression of this timer
	 */
	public String getCronExpression() {
		return cronExpression;
	}

	/**
	 * Sets cron expression
	 * @param s the cron expression to set
	 */
	public void setCronExpression(String s) {
		cronExpression = s;
	}

	/**
	 * Gets time of next firing
	 * @return the next firing date/time of this timer instance
	 */
	public long getNextFireDate() {
		return nextFireDate;
	}

	/**
	 * Sets time of next firing
	 * @param t the next firing date/time to set
	 */
	public void setNextFireDate(long t) {
		nextFireDate = t;
	}

	/**
	 * Serializes object
	 * @return the string version of this object
	 */
    public String save() {
		// Appends, after the superclass fields and each preceded by a form feed: type,
		// repeatCount, repeatInterval, nextFireDate, cronExpression. load reads them back in
		// exactly this order.
		StringBuffer sb = new StringBuffer(super.save());
		sb.append("\f").append(type);
		sb.append("\f").append(repeatCount);
		sb.append("\f").append(repeatInterval);
		sb.append("\f").append(nextFireDate);
		// A null expression is written as nothing after its separator.
		sb.append("\f").append(cronExpression == null ? "" : cronExpression);
		return sb.toString();
	}

	/**
	 * Unserializes object
	 * @param str the string version of this object
	 */
	public void load(String str) {
		super.load(str);
		StringParser sp = new StringParser(str, "\f");
		// skip the tokens read by the superclass
		for (int i = 0; i < NB_FIELDS; i++) {
			sp.nextToken();
		}
		String s;
		// Token i maps to the order written by save. Missing trailing tokens leave those fields as
		// they were, and tokens past the fifth are ignored. A non-numeric token in slots 0 to 3
		// throws NumberFormatException.
		for (int i = 0; sp.hasMoreTokens() ;i++) {
			s = sp.nextToken();
			switch (i) {
			  case 0: setType(Integer.parseInt(s)); break;
			  case 1: setRepeatCount(Integer.parseInt(s)); break;
			  case 2: setRepeatInterval(Long.parseLong(s)); break;
			  case 3: setNextFireDate(Long.parseLong(s)); break;
			  case 4: setCronExpression(s); break;
			}
		}
	}

	/**
	 * Serializes properties used in display()
	 * @return the string containing displayable values
	 */
	public String display() {
		StringBuffer sb = new StringBuffer(super.display());
		sb.append(" type=").append(type);
		sb.append(" nextFireDate=").append(nextFireDate);
		// Only the fields of the timer's own type are listed. Any other type shows just type and
		// nextFireDate.
		if (type == SIMPLE) {
			sb.append(" repeatCount=").append(repeatCount);
			sb.append(" repeatInterval=").append(repeatInterval);
		}
		else if (type == CRON) {
			sb.append(" cronExpression=").append(cronExpression);
		}
		return sb.toString();
	}

	/**
	 * Gets name of this object
	 * @return the name of this timer
	 */
	public String toString() {
		return name;
	}

	/**
	 * Comparative logical equality operator
	 * @param tc the timer to compare with
	 */
	public boolean isEqual(TimerCell tc) {
		// Equal only when the superclass fields and all five fields written by save match. The
		// cron expressions are compared with the inherited two-argument isEqual.
		if (! super.isEqual(tc)) {
			return false;
		}
		if (type != tc.type) {
			return false;
		}
		if (repeatCount != tc.repeatCount) {
			return false;
		}
		if (repeatInterval != tc.repeatInterval) {
			return false;
		}
		if (nextFireDate != tc.nextFireDate) {
			return false;
		}
		if (! isEqual(cronExpression, tc.cronExpression)) {
			return false;
		}
		return true;
	}


}
