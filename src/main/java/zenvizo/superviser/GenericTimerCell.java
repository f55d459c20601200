/*
 * Extends the resource-cell contract with a next fire date held as a long, which can be read and
 * written.
 */
package zenvizo.superviser;

public interface GenericTimerCell extends GenericResourceCell {

    public long getNextFireDate();
    public void setNextFireDate(long fireDate);
}
