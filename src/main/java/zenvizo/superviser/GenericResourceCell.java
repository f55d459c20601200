/*
 * Contract for a monitored resource cell: a name, an info list that can be added to and reset, an
 * error cause, an activity count, and status flags for error, full, inactive and stopped. Start
 * time and the times paired with those states are kept as long values.
 */
package zenvizo.superviser;

public interface GenericResourceCell {
    public void setName(String n);
    public String getName();
    public void addInfo(String s);
    public void resetInfo();
    public boolean isInError();
    public void setInError(boolean error);
    public void setErrorTime(long t);
    public long getErrorTime();
    public void setErrorCause(String s);
    public String getErrorCause();
    public void setFull(boolean full);
    public boolean isFull();
    public void setFullTime(long t);
    public long getFullTime();
    public void setInactive(boolean inactive);
    public boolean isInactive();
    public void setStopped(boolean stopped);
    public boolean isStopped();
    public void setStatusTime(long t);
    public long getStatusTime();
    public void setInactiveTime(long t);
    public long getInactiveTime();
    public void setActivity(int activity);
    public int getActivity();
    public void setStartTime(long t);
    public long getStartTime();
}
