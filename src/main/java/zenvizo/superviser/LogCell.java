/*
 * A resource cell named "__LOG__" that holds alert and cause name arrays, each as a single array
 * reference, and shows the localized "alert" text wherever it is converted to a string.
 */
package zenvizo.superviser;

public class LogCell
    extends ResourceCell
{
    static final long serialVersionUID = 5003317267953260134L;

    transient String me;

    String[] alertName;

    String[] causeName;

    public LogCell()
    {
        super();
        setName("__LOG__");
        me = Superviser.getResourceString("alert");
    }

    public void setAlertName(String[] s)
    {
        alertName = s;
    }

    public String[] getAlertName()
    {
        return alertName;
    }
    
    public void setCauseName(String[] s)
    {
        causeName = s;
    }

    public String[] getCauseName()
    {
        return causeName;
    }
    
    public String toString()
    {
        return me;
    }

}
