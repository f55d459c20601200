/*
 * Describes an EJB-style resource cell whose type is an index into the ejbType label table. save
 * appends type, jar name, recoverable flag, process activity and the startable, timers and
 * invisible flags after the inherited fields, and load reads them back in that order through the
 * setters. inactivityTimeout, started and the transient fields are not written, so a save and load
 * round trip does not restore them.
 */
package zenvizo.superviser;

import zenvizo.util.StringParser;

/**
 * Ejb cell.
 */
public class EjbCell 
        extends ResourceCell 
        implements GenericEjbCell {
    static final long serialVersionUID = 4500631871884181725L;

    public static final int MDB = 1;
    public static final int SESSION = 2;
    public static final int JDBC = 3;
    public static final int SCREEN = 4;
    public static final int PROCESS = 5;
    public static final int SOCKET = 6;
    /**
     * Index 0 is an empty label, so a type of 0 displays as nothing; the constants above give
     * indices 1 to 6.
     */
    public static final String[] ejbType = {
        "",
        "MDB",
        "SESSION",
        "JDBC",
        "SCREEN",
        "PROCESS",
        "SOCKET"
    };

    // index in ejbType
    int type;
    int inactivityTimeout;
    boolean started;
    /**
     * Transient fields are skipped by Java serialization as well as by save.
     */
    transient boolean process;

    String ejbjar;
    boolean recoverable;
    String procActivity;
    boolean startable;
    boolean timers;

    transient String displayName;
    boolean invisible;

    public EjbCell() {}

    public void setType(int x) {
        type = x;
    }

    public int getType() {
        return type;
    }

    public void setInactivityTimeout(int x) {
        inactivityTimeout = x;
    }

    public int getInactivityTimeout() {
        return inactivityTimeout;
    }

    public void setProcess(boolean x) {
        process = x;
    }

    public boolean isProcess() {
        return process;
    }

    public String getEjbjar() {
        return ejbjar;
    }

    public void setEjbjar(String n) {
        ejbjar = n;
    }

    public void setRecoverable(boolean x) {
        recoverable = x;
    }

    public boolean getRecoverable() {
        return recoverable;
    }

    public String getProcActivity() {
        return procActivity;
    }

    public void setProcActivity(String n) {
        procActivity = n;
    }

    public void setStartable(boolean x) {
        startable = x;
    }

    public boolean getStartable() {
        return startable;
    }

    public void setTimers(boolean x) {
        timers = x;
    }

    public boolean getTimers() {
        return timers;
    }

    public void setInvisible(boolean x) {
        invisible = x;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public String save() {
        StringBuffer sb = new StringBuffer(super.save());
        sb.append('\f').append(type);
        sb.append('\f').append(ejbjar == null ? "" : ejbjar);
        // Booleans are written as 1 or 0; load treats any token other than 1 as false.
        sb.append('\f').append(recoverable ? "1" : "0");
        sb.append('\f').append(procActivity == null ? "" : procActivity);
        sb.append('\f').append(startable ? "1" : "0");
        sb.append('\f').append(timers ? "1" : "0");
        sb.append('\f').append(invisible ? "1" : "0");
        return sb.toString();
    }
    public void load(String text) {
        super.load(text);
        StringParser sp = new StringParser(text, "\f");
        // Skips the leading NB_FIELDS tokens so that index 0 below is the type.
        for (int i = 0; i < NB_FIELDS; ++i)
            sp.nextToken();

        // Extra tokens past index 6 are ignored, and fields with no token keep their current
        // value.
        for (int i = 0; sp.hasMoreTokens(); ++i) {
            String s = sp.nextToken();
            switch (i) {
            case 0 :
                // A bad number here is not wrapped with context; the NumberFormatException goes
                // straight to the caller.
                setType(Integer.parseInt(s));
                break;
            case 1 :
                setEjbjar(s);
                break;
            case 2 :
                setRecoverable("1".equals(s));
                break;
            case 3 :
                setProcActivity(s);
                break;
            case 4 :
                setStartable("1".equals(s));
                break;
            case 5 :
                setTimers("1".equals(s));
                break;
            case 6 :
                setInvisible("1".equals(s));
                break;
            }
        }
    }
    public String display() {
        StringBuffer sb = new StringBuffer(super.display());
        // type must lie between 0 and 6, otherwise the array lookup throws
        // ArrayIndexOutOfBoundsException.
        sb.append(" type=").append(ejbType[type]);
        sb.append(" ejbjar=").append(ejbjar);
        sb.append(" recoverable=").append(recoverable);
        if (procActivity != null)
            sb.append(" procActivity=").append(procActivity);
        sb.append(" startable=").append(startable);
        sb.append(" timers=").append(timers);
        sb.append(" invisible=").append(invisible);
        return sb.toString();
    }
    /**
     * inactivityTimeout and started are compared although save does not write them.
     */
    public boolean isEqual(EjbCell ec) {
        // The inherited comparison runs first, then each field of this class; any mismatch returns
        // false.
        if (!super.isEqual(ec))
            return false;
        if (type != ec.type)
            return false;
        if (inactivityTimeout != ec.inactivityTimeout)
            return false;
        if (started != ec.started)
            return false;
        if (recoverable != ec.recoverable)
            return false;
        if (!isEqual(ejbjar, ec.ejbjar))
            return false;
        if (!isEqual(procActivity, ec.procActivity))
            return false;
        if (startable != ec.startable)
            return false;
        if (timers != ec.timers)
            return false;
        if (invisible != ec.invisible)
            return false;
        return true;
    }

    /**
     * Shows the inherited name only, while display gives the full field dump.
     */
    public String toString() {
        return name;
    }
}
