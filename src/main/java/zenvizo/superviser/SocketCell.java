/*
 * A ResourceCell that also carries a port, which is saved, loaded, displayed and compared along
 * with the inherited fields. The port is written as one more form-feed-separated token after the
 * fields that the parent class writes.
 */
package zenvizo.superviser;

import zenvizo.util.StringParser;

public class SocketCell
    extends ResourceCell
{
	static final long serialVersionUID = -8858923876927621333L;
	int port;

    public SocketCell() {
    }

    public int getPort() { return port; }
    public void setPort(int n) { port = n; }
 
    public String save() {
    	StringBuffer sb = new StringBuffer(super.save());
    	sb.append("\f").append(port);
    	return sb.toString();
    }

    /**
     * Skips the NB_FIELDS parent tokens and then parses the first remaining token as the port. Any
     * further tokens are ignored, and a non-numeric port throws NumberFormatException.
     */
    public void load(String line) {
        super.load(line);
        StringParser sp = new StringParser(line,"\f"); 
        for(int i=0; i<NB_FIELDS; i++) sp.nextToken();
        int i=0;
        while( sp.hasMoreTokens() ) {
            String token = sp.nextToken();
            switch(i) {
            case 0:
                setPort(Integer.parseInt(token));
                break;
            }
            i++;
        }
    }

    public String display() {
        StringBuffer sb = new StringBuffer(super.display());
        sb.append(" port=").append(port);
        return sb.toString();
    }

    public String toString() {
        return name;
    }
  
    /**
     * Equal only when the parent fields match and the ports are the same.
     */
    public boolean isEqual(SocketCell other) {
        if( ! super.isEqual(other) )
            return false;
        if( port != other.port )
            return false;
        return true;
    }

}
