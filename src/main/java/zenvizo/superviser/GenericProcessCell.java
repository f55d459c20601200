/*
 * Groups the resource cells held under one process cell, with arrays for the kinds that can be
 * multiple and single cells for the timer and log.
 */
package zenvizo.superviser;

public interface GenericProcessCell {
    public GenericResourceCell getProcess();
    public GenericEjbCell[] getEjb();
    public GenericDestinationCell[] getDestination();
    public GenericResourceCell[] getConnector();
    public GenericResourceCell[] getWebService();
    public GenericTimerCell getTimer();
    public GenericResourceCell getLog();
    public GenericResourceCell[] getJava();
}
