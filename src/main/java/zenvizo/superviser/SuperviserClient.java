/*
 * A Client that keeps the process cells it receives as text, both in a sorted array and in a map
 * keyed by canonical name. It updates both collections as processes are added, updated and
 * removed, and passes each event on to the Superviser. The array and the map are meant to hold the
 * same cells. Most forwarding methods do nothing when no Superviser was given, but updateProcess
 * calls it without a check.
 */
package zenvizo.superviser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import zenvizo.server.log.LogEvent;
import zenvizo.server.monitor.Snapshot;

public class SuperviserClient
    extends Client
{

    Superviser superviser;
    ProcessCell[] processCell;
    HashMap<String, ProcessCell> map = new HashMap<String, ProcessCell>();
    /**
     * Cells taken out by removeProcess, kept by canonical name.
     */
    HashMap<String, ProcessCell> removedProcess = new HashMap<String, ProcessCell>();
    int nbServerError;

    public SuperviserClient(Superviser su) {
        super();
        superviser = su;
        setName("CLIENT");
    }

    public Map getMap() {
        return map;
    }

    /**
     * Replaces the whole process set. The map is rebuilt from the parsed cells, and the array is
     * sorted with this client as the Comparator. The Superviser is then told to reinitialize with
     * fromClient true and align false.
     */
    void initialize(String content) {
        map = new HashMap<String, ProcessCell>();
        processCell = ProcessCell.parse(content);
        Arrays.sort(processCell,this);
        for(int i=0; i<processCell.length; i++)
            map.put(processCell[i].getCanonicalName(), processCell[i]);
        if( superviser != null ) superviser.initialize(true,false);
    }

    /**
     * Strips a three-character "BNP" or "ADD" prefix and an "ENP" suffix, so "ADDxyzENP" loads
     * "xyz". An unknown name is appended to the array and reported to the Superviser. A known name
     * only replaces the map entry, while the array keeps the older cell.
     */
    void addProcess(String content) {
        if( content.startsWith("BNP") || content.startsWith("ADD") ) 
            content = content.substring(3);
        if( content.endsWith("ENP") )
            content = content.substring(0, content.length()-3);
        ProcessCell pc = new ProcessCell();
        pc.load(content);
        boolean newProcess = false;
        if( map.get(pc.getCanonicalName())==null ) {
            newProcess = true;
            ProcessCell[] tmp = new ProcessCell[processCell.length+1];
            System.arraycopy(processCell, 0, tmp, 0, processCell.length);
            tmp[processCell.length]=pc;
            processCell = tmp;
        }
        if( verbose )
            System.err.println("ADD PC : " + pc.getCanonicalName() + " newProcess=" + newProcess);
        map.put(pc.getCanonicalName(), pc);
        if( newProcess && superviser != null ) superviser.addProcess(pc);
    }

    /**
     * The cell's name must already be in the map, and a Superviser must be set. The new cell takes
     * over the old cell's visibility and replaces it in both the map and the array, and the
     * Superviser gets both the new cell and the old one.
     */
    void updateProcess(String content) {
        if( content.startsWith("BUP") )
            content = content.substring(3);
        if( content.endsWith("EUP") )
            content = content.substring(0, content.length()-3);
        ProcessCell pc = new ProcessCell();
        pc.load(content);
        ProcessCell old = map.get(pc.getCanonicalName());
        pc.setVisible(old.isVisible());
        map.put(pc.getCanonicalName(), pc);
        for(int i=0; i<processCell.length; i++) {
            if( pc.getCanonicalName().equals(processCell[i].getCanonicalName()) ) {
                processCell[i] = pc;
                break;
            }
        }
        if( verbose ) print(pc.getCanonicalName());
        superviser.updateProcess(pc, old);
    }

    /**
     * The name must be present. The array is rebuilt one element shorter without the matching cell
     * before the Superviser is told and the cell is stored in removedProcess.
     */
    void removeProcess(String name) {
        ProcessCell pc = map.remove(name);
        
        ProcessCell[] tmp = new ProcessCell[processCell.length-1];
        int j = 0;
        for(int i=0; i<processCell.length; i++) {
            if( ! pc.getCanonicalName().equals(processCell[i].getCanonicalName()) ) {
                tmp[j++] = processCell[i];
            }
        }
        processCell = tmp;
        System.arraycopy(processCell, 0, tmp, 0, processCell.length);
        if( superviser != null ) superviser.removeProcess(pc);
        removedProcess.put(pc.getCanonicalName(), pc);
    }

    /**
     * With a null name every cell is a candidate. When the Superviser has filterProperties, a cell
     * is printed only if its toString value is a key there.
     */
    private void print(String app) {
        Iterator<String> it = map.keySet().iterator();
        while( it.hasNext() ) {
            String name =  it.next();
            ProcessCell pc = map.get(name);
            if( app == null || app.equals(pc.getCanonicalName()) ) {
                boolean dis = true;
                if( superviser != null ) {
                    if( superviser.filterProperties != null && 
                        superviser.filterProperties.getProperty(pc.toString()) == null )
                        dis = false;
                }
                if( dis ) System.err.println(pc.display());
            }
        }
    }

    /**
     * Only the first parsed cell is shown, and empty or null parse results are ignored.
     */
    void detailProcess(String content) {
        ProcessCell[] pc = ProcessCell.parse(content);
        if( pc != null && pc.length > 0 ) {
            if( verbose ) System.err.println(pc[0].display());
            if( superviser != null ) superviser.viewDetail(pc[0]);
        }
    }
        
    /**
     * Sets the activity on every destination, across all processes, whose name equals the given
     * one.
     */
    public void updateJmsProcessActivity(String name, int nbMess) {
        for(int i=0; i<processCell.length; i++) {
            if( processCell[i].getDestination() != null ) {
                for(int j=0; j<processCell[i].getDestination().length; j++) {
                    if( name.equals(processCell[i].getDestination()[j].getDestination()) ) 
                        processCell[i].getDestination()[j].setActivity(nbMess);
                }
            }
        }
    }

    GenericProcessCell getProcessCell(String name) {
        return map.get(name);
    }

    /**
     * These methods forward to the Superviser and do nothing when it is null. received adds to the
     * Superviser's byte counter.
     */
    void monitor(Snapshot snapshot) {
        if( superviser != null ) superviser.monitor(snapshot);
    }

    void received(int bytes) {
        if( superviser != null ) superviser.receivedBytes += bytes;
    }

    void setServerState() {
        if( superviser != null ) superviser.setServerState();
    }

    void displayMessage(String message) {
        if( superviser != null ) superviser.displayMessage(message);
    }

    void updateRecovery(String message) {
        if( superviser != null ) superviser.updateRecovery(message);
    }

    void updateSuperviserProcess(String content) {
        if( superviser != null ) superviser.updateProcess(content);
    }

    void initialize(boolean fromClient, boolean align) {
        if( superviser != null ) superviser.initialize(fromClient, align);
    }

    void refresh(GenericProcessCell pc, GenericResourceCell rc) {
        if( superviser != null ) superviser.refresh((ProcessCell)pc, (ResourceCell)rc);
    }
    
    void viewServerError(ArrayList<LogEvent> serverErrors) {
        if( superviser != null ) superviser.viewServerError(serverErrors);
    }

    protected void notifyConnect() {
        if( superviser != null ) superviser.notifyConnect();
    }

    protected void notifyDisconnect() {
        if( superviser != null ) superviser.notifyDisconnect();
    }

}
