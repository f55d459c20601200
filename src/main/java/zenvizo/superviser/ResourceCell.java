/*
 * Holds the monitored state of one supervised resource as a non-editable, non-resizable graph
 * vertex whose user object is its name. State arrives through the setters or through load, which
 * parses the separator-joined text that save produces, field by field in the same fixed order.
 * copyStates carries runtime state from another cell onto this one. getState folds the error,
 * full, inactive and info flags into one display state. The view link is set by ResourceView; the
 * view and process cell links are transient and are not written by save.
 */
package zenvizo.superviser;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zenvizo.util.ClassVersion;
import zenvizo.util.StringParser;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

@ClassVersion(date="08/12/2008", reason="Adding : PROCESS_INTERACTION type")
public class ResourceCell extends DefaultGraphCell implements Serializable, GenericResourceCell {
	static final long serialVersionUID = 5873175755822616437L;

	/**
	 * Direction values held in way; a new cell defaults to TO_EXTERNAL.
	 */
	public static final int FROM_EXTERNAL=1;
	public static final int TO_EXTERNAL=2;

	/**
	 * Caps: info keeps at most 100 messages, dropping the oldest, and save cuts the description to
	 * 500 characters.
	 */
	public static final int MAX_INFO_SIZE=100;
	public static final int MAX_DESCRITPION_SIZE=500;

	/**
	 * State codes; getState returns only RUNNING, ERROR, WARNING or INFO, never STOPPED,
	 * PROCESS_ONLY or PROCESS_INTERACTION.
	 */
	public static final int RUNNING=0; // ok, OK, ok...
	public static final int ERROR=1;   // this is bad
	public static final int WARNING=2; // full or inactive
	public static final int STOPPED=4;
	public static final int INFO=8;    // info messages present

	public static final int PROCESS_ONLY=16; // this type of resource is received by process only via local interface.
	public static final int PROCESS_INTERACTION=32; // this type of resource can be " reached " using the Process reflection.

	/**
	 * Field separator for save and load; list-valued fields use \03 between their entries so the
	 * whole list stays one token.
	 */
	static final String sep="\f";

	/**
	 * Shared timestamp format used by display here and by ServerErrorTable for event dates.
	 */
	static SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS");

	String name;
	String jndiName;
	boolean inError;
	long    errorTime;
	String errorCause;
	boolean full;
	long    fullTime;
	boolean inactive;
	long    inactiveTime;
	long    firstUse;
	long    lastUse;
	int     activity;
	boolean stopped;
	long    statusTime;
	long    startTime;
	int     way=TO_EXTERNAL;
	String[] operation;
	String eis;
	String description;
	/**
	 * Number of fields written by save and read by load, at indexes 0 to 19.
	 */
	static final int NB_FIELDS=20;
	/**
	 * Runtime links to the view and the process cell; transient, so Java serialization skips them,
	 * and save never writes them.
	 */
	transient CellView view;
	transient ProcessCell processCell;

	/**
	 * Message list created lazily by addInfo; null and empty both mean no info.
	 */
	private transient ArrayList<String> info;

	/**
	 * Sets fixed vertex attributes and adds one port; the bounds are 50 pixels square when
	 * DomainSuperviser.smallIcons is set, otherwise 70.
	 */
	public ResourceCell() {
		try {
			GraphConstants.setEditable(getAttributes(), false);
			GraphConstants.setResize(getAttributes(), false);
			int size=70;
			if( DomainSuperviser.smallIcons )
				size=50;
			GraphConstants.setBounds(getAttributes(), 
					new Rectangle2D.Double(0,0,size,size));
			GraphConstants.setOpaque(getAttributes(), false);
			addPort();

		} catch(Throwable t) {
		}
	}

	void setView(CellView v) { view=v; }
	CellView getView() { return view; }
	void setProcessCell(ProcessCell v) { processCell=v; }
	ProcessCell getProcessCell() { return processCell; }

	/**
	 * Picks one state by priority: an error wins over full or inactive, which wins over pending
	 * info. Example: a cell both in error and full returns ERROR; one holding only info messages
	 * returns INFO.
	 */
	public int getState() {
		if( inError )
			return ERROR;
		if( full || inactive )
			return WARNING;
		if( hasInfo() )
			return INFO;
		return RUNNING;
	}

	/**
	 * The name is also set as the graph user object, so the graph sees it as the cell's value;
	 * toString returns it too.
	 */
	public void setName(String x) { name=x; setUserObject(name); }
	public String getName() { return name; }
	public void setJndiName(String x) { jndiName=x; }
	public String getJndiName() { return jndiName; }
	public void setInError(boolean x) { inError=x; }
	public boolean isInError() { return inError; }

	public boolean hasInfo() { return info != null && info.size() > 0; }
	/**
	 * Null or empty messages are ignored.
	 */
	public void addInfo(String msg) { 
		if( msg == null || msg.length()==0 )
			return;
		if( info==null )
			info=new ArrayList<String>();
		// Tabs become spaces before the message is stored.
		info.add( msg.replace('\t',' ') ); 
		// Trims from the front, so when the 101st message arrives the first one added is removed.
		while( info.size()>MAX_INFO_SIZE )
			info.remove(0); 
	}
	public void resetInfo() { info=null; }
	public ArrayList<String> getInfo() { System.err.println(name+"-> getInfo : "+info);return info; }
	public int getInfoSize() { return info==null ? 0 : info.size(); }

	public void setErrorTime(long x) { errorTime=x; }
	public long getErrorTime() { return errorTime; }
	public void setErrorCause(String x) { errorCause=x; }
	public String getErrorCause() { return errorCause; }
	public void setFull(boolean x) { full=x; }
	public boolean isFull() { return full; }
	public void setFullTime(long x) { fullTime=x; }
	public long getFullTime() { return fullTime; }
	public void setInactive(boolean x) { inactive=x; }
	public boolean isInactive() { return inactive; }
	/**
	 * Stopping a resource clears its error flag, time and cause; setting the flag to false leaves
	 * the other fields alone.
	 */
	public void setStopped(boolean x) { 
		stopped=x; 
		if( stopped ) {
			inError=false;
			errorTime=0L;
			errorCause=null;
		}
	}
	public boolean isStopped() { return stopped; }

	public void setStatusTime(long x) { statusTime=x; }
	public long getStatusTime() { return statusTime; }

	public void setInactiveTime(long x) { inactiveTime=x; }
	public long getInactiveTime() { return inactiveTime; }
	public void setFirstUse(long x) { firstUse=x; }
	public long getFirstUse() { return firstUse; }
	public void setLastUse(long x) { lastUse=x; }
	public long getLastUse() { return lastUse; }
	public void setActivity(int x) { activity=x; }
	public int getActivity() { return activity; }
	public void setWay(int x) { way=x; }
	public int getWay() { return way; }
	public void setEis(String x) { eis=x; }
	public String getEis() { return eis; }
	public void setDescription(String x) { description=x; }
	public String getDescription() { return description; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long t) { startTime=t; }
	public void setOperation(String[] op) { operation=op; }
	public String[] getOperation() { return operation; }
	/**
	 * Joins the operations with ", "; returns an empty string when operation is null or empty.
	 */
	public String getOperationList() {
		StringBuilder sb=new StringBuilder();
		for(int i=0;operation!=null && i<operation.length; i++) {
			if( sb.length()>0 )
				sb.append(", ");
			sb.append( operation[i] );
		}
		return sb.toString();
	}

	/**
	 * Writes 20 fields joined by sep in the order load reads them: null strings become empty,
	 * booleans become 1 or 0, numbers their decimal text. Values must not contain sep or \03, or
	 * load would read fields at the wrong indexes.
	 */
	public String save() {
		StringBuffer sb=new StringBuffer( name != null ? name : "" );
		sb.append( sep ).append( jndiName != null ? jndiName : "" ).append(sep);
		sb.append( inError ? "1" : "0" ).append(sep);
		sb.append( errorTime ).append(sep);
		sb.append( errorCause != null ? errorCause : ""  ).append(sep);
		sb.append( full ? "1" : "0" ).append(sep);
		sb.append( fullTime ).append(sep);
		sb.append( inactive ? "1" : "0" ).append(sep);
		sb.append( inactiveTime ).append(sep);
		sb.append( activity ).append(sep);
		sb.append( firstUse ).append(sep);
		sb.append( lastUse ).append(sep);
		sb.append( stopped ? "1" : "0" ).append(sep);
		sb.append( statusTime ).append(sep);
		sb.append( way ).append(sep);
		sb.append( eis != null ? eis : "" ).append(sep);
		sb.append( startTime ).append(sep);

		// Operations become one field, joined by \03; a null array gives an empty field.
		if( operation != null )
			for(int i=0;i<operation.length;i++) {
				if( i>0 )
					sb.append("\03");
				sb.append( operation[i] );
			}
		sb.append(sep);
		// Info messages are joined the same way, as field 18.
		if( info != null )
			for(int i=0;i<info.size();i++) {
				if( i>0 )
					sb.append("\03");
				sb.append( info.get(i) );
			}
		sb.append(sep);
		// Example: a 600-character description is saved as its first 500 characters plus " (...)";
		// one of 499 is saved whole, and one of exactly 500 is also cut and marked.
		if( description != null ) {
			if( description.length() < MAX_DESCRITPION_SIZE )
				sb.append( description );
			else 
				sb.append( description.substring(0,MAX_DESCRITPION_SIZE) ).append(" (...)");
		}
		return sb.toString();
	}

	/**
	 * Reads the tokens of a saved string by position, each trimmed, and assigns field i; tokens
	 * past index 19 are ignored and missing trailing tokens leave fields unchanged. Info messages
	 * are appended to any already present, and operation is replaced only when field 17 holds at
	 * least one non-empty entry.
	 */
	public void load(String str) {
		int i=0;
		try {
			StringParser sp=new StringParser(str,sep);
			while( sp.hasMoreTokens() ) {
				String s=sp.nextToken().trim();
				switch(i) {
				case 0 : 
					setName(s);
					break;
				case 1 : 
					jndiName=s;
					// The literal text null is read back as no value, as in fields 4 and 19.
					if( "null".equals(s) ) jndiName=null;
					break;
				case 2 : 
					setInError("1".equals(s));
					break;
				case 3 : 
					errorTime=Long.parseLong(s);
					break;
				case 4 : 
					errorCause= s.equals("null") ? null : s;
					break;
				case 5 : 
					setFull("1".equals(s));
					break;
				case 6 : 
					fullTime=Long.parseLong(s);
					break;
				case 7 : 
					setInactive("1".equals(s));
					break;
				case 8 : 
					inactiveTime=Long.parseLong(s);
					break;
				case 9 : 
					activity=Integer.parseInt(s);
					break;
				case 10 : 
					firstUse=Long.parseLong(s);
					break;
				case 11 : 
					lastUse=Long.parseLong(s);
					break;
				case 12 : 
					// This runs after fields 2 to 4, so a saved stopped cell loads with inError
					// false, errorTime 0 and errorCause null, whatever those fields held.
					setStopped("1".equals(s));
					break;
				case 13 : 
					statusTime=Long.parseLong(s);
					break;
				case 14 : 
					way=Integer.parseInt(s);
					break;
				case 15 : 
					eis=s;
					break;
				// An empty field keeps the current start time.
				case 16 : 
					if( s.length() > 0 )
						setStartTime( Long.parseLong(s) );
					break;
				case 17 :
					if( s.length() > 0 ) {
						StringParser sp2=new StringParser(s,"\03");
						ArrayList<String> l=new ArrayList<String>();
						while( sp2.hasMoreTokens() ) {
							s=sp2.nextToken();
							if( s.length()>0 ) {
								l.add(s);
							}
						}
						if( l.size()>0 ) {
							operation = l.toArray(new String[l.size()]);
						}
					}
					break;
				case 18 : 
					if( s.length() > 0 ) {
						StringParser sp2=new StringParser(s,"\03");
						while( sp2.hasMoreTokens() ) {
							s=sp2.nextToken().trim();
							addInfo(s);
						}
					}
					break;
				case 19 : description = s.equals("null") ? null : s; break;
				default : break;
				}
				i++;
			}
		} catch(Exception e) {
			// Any parse failure, such as non-numeric text in field 3, is rethrown with the failing
			// index; form feeds show as * in the message.
			throw new IllegalArgumentException("error parsing ["+str.replace('\f','*')+"] ( field "+i+") : "+e.getMessage());
		}
	}

	public String toString() {
		return name;
	}

	/**
	 * Builds a one-line text dump; time fields print through sdf except 0, which prints as 0, and
	 * startTime prints raw. Error, full and inactive times appear only when their flag is set.
	 */
	public String display() {
		StringBuffer sb=new StringBuffer();
		sb.append("name=").append( name ).append(" ");
		sb.append("jndiName=").append( jndiName  ).append(" ");
		sb.append("inError=").append( inError ).append(" ");
		if( inError ) {
			sb.append("errorTime=").append( errorTime == 0L ? "0" : sdf.format(new Date( errorTime ) )).append(" ");
			sb.append("errorCause=").append( errorCause  ).append(" ");
		}
		sb.append("full=").append( full ).append(" ");
		sb.append("stopped=").append( stopped ).append(" ");
		sb.append("statusTime=").append( statusTime == 0L ? "0" : sdf.format(new Date( statusTime ) )).append(" ");
		if( full ) 
			sb.append("fullTime=").append( fullTime  == 0L ? "0" : sdf.format(new Date( fullTime ) )).append(" ");
		sb.append("inactive=").append( inactive ).append(" ");

		if( inactive ) {
			sb.append("inactiveTime=").append( inactiveTime  == 0L ? "0" : sdf.format(new Date( inactiveTime ) )).append(" ");
		}
		sb.append("activity=").append( activity ).append(" ");
		sb.append("firstUse=").append( firstUse  == 0L ? "0" : sdf.format(new Date( firstUse ) )).append(" ");
		sb.append("lastUse=").append( lastUse  == 0L ? "0" : sdf.format(new Date( lastUse ) )).append(" ");
		sb.append("way=").append( way ).append(" ");
		sb.append("eis=").append( eis ).append(" ");
		sb.append("startTime=").append( startTime ).append(" ");
		if( operation != null) {
			sb.append("operation=");
			for(int i=0;i<operation.length;i++) {
				if( i>0 )
					sb.append(",");
				sb.append(operation[i]);
			}
		}
		if( getInfoSize() > 0 ) {
			sb.append("info=");
			for(int i=0;i<info.size();i++) {
				if( i>0 )
					sb.append(",");
				sb.append( info.get(i) );
			}
		}
		return sb.toString();
	}

	/**
	 * Null-safe string equality: two nulls are equal, null and any string are not.
	 */
	public static boolean isEqual(String s1,String s2) {
		if( s1 == null )
			return s2==null;
		return s1.equals(s2);
	}

	// check name, jndi name, eis, description and stopped state
	public boolean isEqual(ResourceCell rc) {
		if( rc==null )
			return false;
		if( !isEqual(name,rc.name) )
			return false;
		if( !isEqual(jndiName,rc.jndiName) )
			return false;
		if( !isEqual(eis,rc.eis) )
			return false;
		if( !isEqual(description,rc.description) )
			return false;
		if( stopped != rc.stopped )
			return false;
		return true;
	}

	/**
	 * Copies runtime state from rc; name, jndiName, eis, description, way, operation, inactiveTime
	 * and stopped keep this cell's values. A null rc changes nothing.
	 */
	public void copyStates(ResourceCell rc) {
		if( rc==null )
			return;
		errorCause=rc.errorCause;
		inError=rc.inError;
		errorTime=rc.errorTime;
		full=rc.full;
		fullTime=rc.fullTime;
		inactive=rc.inactive;
		firstUse=rc.firstUse;
		lastUse=rc.lastUse;
		activity=rc.activity;
		statusTime=rc.statusTime;
		startTime=rc.startTime;
		// The info list is copied into a new list, so later addInfo calls on either cell do not
		// affect the other.
		if( rc.info==null )
			info=null;
		else  {
			info=new ArrayList<String>();
			for(int i=0; i<rc.info.size(); i++)
				info.add(rc.info.get(i));
		}
	}

}
