/*
 * Describes a gateway as a resource cell with a direction, READ_FROM or WRITE_TO, and a type
 * label. save writes way and type after the inherited fields, and load skips NB_FIELDS tokens and
 * reads them back, wrapping parse failures with the text and field index. computeType derives the
 * label from an endpoint definition object.
 */
package zenvizo.superviser;

import zenvizo.jms.gw.FtpEndpointDefinition;
import zenvizo.jms.gw.HttpEndpointDefinition;
import zenvizo.jms.gw.MailEndpointDefinition;
import zenvizo.jms.gw.QueueEndpointDefinition;
import zenvizo.jms.gw.SmbEndpointDefinition;
import zenvizo.jms.gw.TopicEndpointDefinition;
import zenvizo.util.StringParser;

/**
 * Gateway cell.
 */
public class GatewayCell 
        extends ResourceCell {
    static final long serialVersionUID = -7742953468554663159L;
    public static final int READ_FROM=1;
    public static final int WRITE_TO=2;
    int way;
    String type;

    public void setWay(int x) {
        way = x;
    }

    public int getWay() {
        return way;
    }

    public void setType(String x) {
        type = x;
    }

    public String getType() {
        return type;
    }

    public String save() {
        StringBuffer sb = new StringBuffer(super.save());
        // A form feed is also written after the type, so the saved text ends with a separator.
        sb.append('\f').append(way).append('\f');
        sb.append((type != null) ? type : "").append('\f');
        return sb.toString();
    }
    public void load(String text) {
        int i = 0;
        try {
            super.load(text);
            StringParser sp = new StringParser(text, "\f");
            for (i = 0; i < NB_FIELDS; ++i)
                sp.nextToken();
            for (i = 0; sp.hasMoreTokens(); ++i) {
                String s = sp.nextToken();
                switch (i) {
                case 0 :
                    // way is stored as parsed; no check limits it to READ_FROM or WRITE_TO.
                    way = Integer.parseInt(s);
                    break;
                case 1 :
                    type = s;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            // NumberFormatException is caught first because it is a subclass of
            // IllegalArgumentException; a bad way value reports field 0, with form feeds shown as
            // asterisks.
            throw new IllegalArgumentException("error parsing [" + text.replace('\f', '*')
                    + "] ( field " + i + ") : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("error parsing [" + text.replace('\f', '*')
                    + "] ( field " + i + ") : " + e.getMessage());
        }
    }

    public String display() {
        StringBuffer sb = new StringBuffer();
        sb.append("type=").append(type == null ? "" : type);
        sb.append(" way=").append(way).append(" ");
        sb.append(super.display());
        return sb.toString();
    }
    /**
     * Queue and topic definitions both map to jms; null input or any other class gives null.
     */
    public static String computeType(Object o) {
        if (o == null)
            return null;
        if (o instanceof QueueEndpointDefinition)
            return "jms";
        if (o instanceof TopicEndpointDefinition)
            return "jms";
        if (o instanceof FtpEndpointDefinition)
            return "ftp";
        if (o instanceof SmbEndpointDefinition)
            return "smb";
        if (o instanceof HttpEndpointDefinition)
            return "http";
        if (o instanceof MailEndpointDefinition)
            return "mail";
        return null;
    }
    /**
     * Equal when the inherited fields, the way and the type all match.
     */
    public boolean isEqual(GatewayCell gc) {
        if (!super.isEqual(gc))
            return false;
        if (way != gc.way)
            return false;
        if (!isEqual(type, gc.type))
            return false;
        return true;
    }
}
