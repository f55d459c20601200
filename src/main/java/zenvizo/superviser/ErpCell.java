/*
 * A JavaCell subclass adding no state; toString returns the inherited name.
 */
package zenvizo.superviser;

/**
 * Environment erp cell.
 */
public class ErpCell extends JavaCell {
    static final long serialVersionUID = 6111387906165787703L;

    public ErpCell() {}

    public String toString() {
        return name;
    }
}
