/*
 * Models a destination as a resource cell with an optional gateway cell, whose health feeds into
 * the destination's state, info flag and stopped flag. save and load keep the same field order:
 * the inherited fields, then destination, path, message type, error message and count, each
 * preceded by a form feed, and then the gateway's own saved text when a gateway is set. load
 * rebuilds a new GatewayCell from that tail. copyStates pushes runtime values from another cell,
 * including into an existing gateway, while isEqual compares every saved field and the gateway
 * recursively.
 */
package zenvizo.superviser;

import zenvizo.util.StringParser;

/**
 * Environment destination cell.
 */
public class DestinationCell 
        extends ResourceCell
        implements GenericDestinationCell {
    static final long serialVersionUID = -411702553283065787L;
    String destination;
    String destinationPath;
    String messageType;
    String errorMsg;
    int messageCount;
    GatewayCell gateway;

    public DestinationCell() {}

    // 1: in error, 2: full or inactive, 8: has info, 0: normal (gateway included)
    public int getState() {
        // Checks run in severity order, so the first match wins: a destination that is full while
        // its gateway is in error reports ERROR, not WARNING.
        if (isInError() || (gateway != null && gateway.isInError()))
            return ERROR;
        if (isFull() || isInactive() || (gateway != null && (gateway.isFull() || gateway.isInactive())))
            return WARNING;
        if (hasInfo() || (gateway != null && gateway.hasInfo()))
            return INFO;
        return RUNNING;
    }

    public boolean hasInfo() {
        if (super.hasInfo())
            return true;
        if (gateway != null && gateway.hasInfo())
            return true;
        return false;
    }

    /**
     * A stopped gateway makes the destination stopped even when its own inherited stopped flag is
     * false.
     */
    public boolean isStopped() {
        if (gateway != null && gateway.isStopped())
            return true;
        return stopped;
    }

    public void setDestination(String x) {
        destination = x;
    }
    public String getDestination() {
        return destination;
    }
    public void setDestinationPath(String x) {
        destinationPath = x;
    }
    public String getDestinationPath() {
        return destinationPath;
    }
    public void setMessageType(String x) {
        messageType = x;
    }
    public String getMessageType() {
        return messageType;
    }
    public void setErrorMsg(String x) {
        errorMsg = x;
    }
    public String getErrorMsg() {
        return errorMsg;
    }
    public void setMessageCount(int x) {
        messageCount = x;
    }
    public int getMessageCount() {
        return messageCount;
    }
    public void setGateway(GatewayCell c) {
        gateway = c;
    }
    public GatewayCell getGateway() {
        return gateway;
    }

    public String save() {
        // Null strings are written as empty tokens so that the field positions stay fixed for
        // load.
        StringBuffer sb = new StringBuffer(super.save());
        sb.append('\f').append((destination == null) ? "" : destination);
        sb.append('\f').append((destinationPath == null) ? "" : destinationPath);
        sb.append('\f').append((messageType == null) ? "" : messageType);
        sb.append('\f').append((errorMsg == null) ? "" : errorMsg);
        sb.append('\f').append(messageCount);
        if(gateway != null)
            sb.append('\f').append(gateway.save());
        return sb.toString();
    }
    public void load(String text) {
        int i = 0;
        try {
            super.load(text);
            StringParser sp = new StringParser(text, "\f");
            // Skips the leading NB_FIELDS tokens; the fields of this class start right after them.
            for (i = 0; i < NB_FIELDS; ++i)
                sp.nextToken();
            for (i = 0; sp.hasMoreTokens(); ++i) {
                String s = sp.nextToken();
                switch (i) {
                case 0 :
                    destination = s;
                    break;
                case 1 :
                    destinationPath = s;
                    break;
                case 2 :
                    messageType = s;
                    break;
                case 3 :
                    errorMsg = s;
                    break;
                case 4 :
                    messageCount = Integer.parseInt(s);
                    break;
                case 5 :
                    // The gateway text holds form feeds of its own, so this token is joined back
                    // to the rest of the input and handed whole to the gateway's load; returning
                    // ends parsing.
                    s = s + "\f" + sp.remains();
                    gateway = new GatewayCell();
                    gateway.load(s);
                    return;
                default :
                    break;
                }
            }
        } catch (NumberFormatException e) {
            // NumberFormatException is itself an IllegalArgumentException, so it must be caught
            // before the rethrow clause to get the context message; i is the skip index if the
            // failure came while skipping, otherwise the field index, e.g. field 4 for a bad
            // message count.
            throw new IllegalArgumentException("error parsing [" + text.replace('\f', ':') + "] ( field " + i + ") : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is wrapped the same way, with form feeds shown as colons.
            throw new IllegalArgumentException("error parsing [" + text.replace('\f', ':') + "] ( field " + i + ") : " + e.getMessage());
        }
    }

    public String toString() {
        return name;
    }
    public String display() {
        StringBuffer sb = new StringBuffer();
        sb.append("destination=").append(destination);
        sb.append(" path=").append(destinationPath).append(" ");
        sb.append(" messageType=").append(messageType).append(" ");
        sb.append(" jndiName=").append(jndiName).append(" ");
        sb.append(super.display());
        if (errorMsg != null)
            sb.append(" errorMsg=").append(errorMsg);
        sb.append(" messageCount=").append(messageCount);
        if (gateway != null)
            sb.append(" gateway=").append(gateway.display());
        return sb.toString();
    }
    public boolean isEqual(DestinationCell dc) {
        if (!super.isEqual(dc))
            return false;
        if (messageCount != dc.messageCount)
            return false;
        if (!isEqual(destination, dc.destination))
            return false;
        if (!isEqual(destinationPath, dc.destinationPath))
            return false;
        if (!isEqual(messageType, dc.messageType))
            return false;
        if (!isEqual(errorMsg, dc.errorMsg))
            return false;
        // Two missing gateways compare equal; a gateway on only one side makes the cells differ.
        if (gateway == null) {
            if (dc.gateway != null)
                return false;
        } else if (!gateway.isEqual(dc.gateway))
            return false;
        return true;
    }
    /**
     * copy some states and metrics from another destination cell.
     * @param dc some populated state and metric fields are copied
     * from this destination cell.
     */
    public void copyStates(DestinationCell dc) {
        if (dc == null)
            return;
        super.copyStates(dc);
        // Only runtime values are copied; destination, path and message type stay as they are.
        errorMsg = dc.errorMsg;
        messageCount = dc.messageCount;
        // A gateway is never created here: if this cell has none, the other cell's gateway states
        // are dropped.
        if (gateway != null)
            gateway.copyStates(dc.getGateway());
    }
}
