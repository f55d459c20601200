/*
 * Extends the resource-cell contract with access to a gateway resource cell.
 */
package zenvizo.superviser;

public interface GenericDestinationCell extends GenericResourceCell {
    public GenericResourceCell getGateway();
}
