package zenvizo.superviser;

/**
 * Interface fields are implicitly public static final. Begin and end markers come in pairs around
 * a block; values ending in a colon are prefixes, the others whole markers.
 */
public interface Constant
{
	static int HEADER_LENGTH = 6;
	static String SIGNATURE = "JBMS";
	static String BEGIN_PROCESS = "BOB";	// Begin (of) process state
	static String END_PROCESS = "EOB";	// End (of) process state
	static String BEGIN_NEW_PROCESS = "BNP";	// Begin (of) new process state
	static String END_NEW_PROCESS = "ENP";	// End (of) new process state
	static String BEGIN_UPDATE_PROCESS = "BUP";	// Begin (of) process update
	static String END_UPDATE_PROCESS = "EUP";	// End (of) process update
	static String REMOVE_PROCESS = "RMPROC:";	// Remove a process
	static String BEGIN_OF_FULL = "BOF";		// Begin (of) full state
	static String END_OF_FULL = "EOF";		// End (of) full state
	static String BEGIN_OF_LIST = "BOL";		// Begin (of) list
	static String END_OF_LIST = "EOL";		// End (of) list
	static String SERVER_ERROR = "SE:";		// Server error is sent
	static String SERVER_ERROR_NUMBER = "SES:";	// Server error number is sent
	static String SERVER_STATE = "MO:";
	static String JMS_STATE = "JMS:";
	static String ERROR = "ERROR:";
	static String RECOVER = "RECOVER:";
	static String PROCESS = "PROCESS:";
	static String WIDGET_INIT = "WIDGET:";
	static String BAM = "bam:";
	static String STATS = "stats:";
	static String ALERT = "alert:";
	static String PORT_WARN = "port-warn:";
	static String PORT_FAULT = "port-fault:";
}
