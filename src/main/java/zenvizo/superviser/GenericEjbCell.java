/*
 * Extends the resource-cell contract with an invisible flag that can be set and read.
 */
package zenvizo.superviser;

public interface GenericEjbCell extends GenericResourceCell {
    public void setInvisible(boolean invisible);
    public boolean isInvisible();
}
