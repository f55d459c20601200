package zenvizo.superviser;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

import zenvizo.server.log.LogEvent;
import zenvizo.server.monitor.Snapshot;
import zenvizo.tools.soht.configuration.ConfigurationManager;
import zenvizo.tools.soht.configuration.Host;
import zenvizo.tools.soht.core.Proxy;
import zenvizo.util.StringParser;
import zenvizo.util.StringUtility;

/**
 * JBMS client on the client side. <p>
 * This class directly handle the "JBMS communication protocol"
 * (eg connection, send/reception of command/message, user 
 * authentication, etc.). <p>
 * The JBMS communication protocol is string oriented. See the 
 * connect() method to get more informations about this protocol. <p>
 * The client thread handle the connection, initialization and 
 * communication with the server. <p>
 * Events (commands or messages) sent by the server can be received 
 * asynchronously (they should be asynchronously treated).
 */
public class Client extends Thread implements Comparator
{
	// -----------------------------
	// ------- Variables -----------
    // -----------------------------

    final static int MSG_INIT 			= 1;
    final static int MSG_DETAIL_PROC 	= 2; 
    final static int MSG_LIST_PROC   	= 3;
    final static int MSG_NEW_PROC      	= 4; 
    final static int MSG_UPDATE_PROC  	= 5; 
    final static int MSG_ADD_PROC  		= 6; 

    final static char ERROR='e', STATE='s', INACTIVE='i', FULL='f',INFO='w';

    String proxyHost;
    int proxyPort;
    String proxyUrl;

	// -----------------------------
	// -- Client settings ----------
    // -----------------------------
	
	/** Name of the JBMS server host */
	String host;
	/** Port of the JBMS server */
	int port;
	/** Name of the transport protocol */
	String protocol;
	/** Port of the transport protocol server */
	int httpPort;
	/** login of this client */
	String user;
	/** password of this client */
	String password;
	/** type of this client, to be satisfied by the server */
	String clientType;
	/** timeout in ms of the Client (default is 10s) */
	int timeout = 10000;

    boolean debug;
	
	/** if true, this client prints trace informations */
	boolean verbose;
	/** if true, this client prints all trace informations */
	boolean veryVerbose;

    boolean useProxy;

    int nbServerError;
	
    // -----------------------------
	// ---- Client connection ------
    // -----------------------------
	
	/** Buffer to receive data */
   	protected byte[] buff = new byte[65536];
	/** current connected socket */
	Socket socket;
	/** data input and output streams */
	InputStream sis;
	OutputStream sos;
	/** socket is connected ? */
	boolean connected;
	/** if true, the client does not try to connect to the server */
	boolean doNotConnect;
	/** thread state : true=serve false=stop */
    boolean serve = true;
	StringBuffer buffer;
	protected int item = 0;

    protected boolean started;

    /**
     * Set the JBMS server host name
	 *
     * @param value the server host name
     */
    public void setHost(String value)
    {
        host = value;
    }

    /**
     * Set the JBMS server port
	 *
     * @param value the server port
     */
    public void setPort(int value)
    {
        port = value;
    }
	
    /**
     * Set the protocol server port
	 *
     * @param value the protocol server port
     */
    public void setHttpPort(int value)
    {
        httpPort = value;
    }
	
    /**
     * Set the protocol
	 *
     * @param value the protocol
     */
    public void setProtocol(String value)
    {
        protocol = value;
    }
	
    /**
     * Set the user login
	 *
     * @param value the user login
     */
    public void setUser(String value)
    {
        user = value;
    }
	
    /**
     * Set the user password
	 *
     * @param value the user password
     */
    public void setPassword(String value)
    {
        password = value;
    }
	
    /**
     * Set the connection type
	 *
     * @param value the connection type
     */
    public void setType(String value)
    {
        clientType = value;
    }
	
    /**
     * Set the client timeout
	 *
     * @param value the client timeout in ms
     */
    public void setTimeout(int value)
    {
        timeout = value;
    }
	
    /**
     * Request the debug mode from the server (default is false).
     *
     * @param value true to request the debug mode
     */
	public void setDebug(boolean value)
	{
        debug = value;
        
    }
    
    /**
     * Set the verbose mode.
     *
     * @param value verbose mode. If true, the debug mode is also set.
     */
    public void setVerbose(boolean value)
    {
        verbose = value;
       	if (verbose)
	        debug = true;        
    }
    
    /**
     * Set the very verbose mode.
     *
     * @param value very verbose mode
     */
    public void setVeryVerbose(boolean value)
    {
        veryVerbose = value;
       	setVerbose(veryVerbose);        
    }

    /**
	 * Stop this client; this client will switch to connect false 
	 * and thread state to false 
	 */ 
    public void stopClient()
    {
        serve = false;
		doNotConnect();
		try
        {
			disconnect();
        }
		catch (Exception e)
        {
        }
    }
    
    public void setStarted(boolean value)
    {
        started = value;
    }
    
    public boolean isStarted()
    {
        return started;
    }
    /**
	 * This client will no more try to connect to the JBMS server 
	 */ 
	public void doNotConnect()
	{    
		doNotConnect = true;
	}
    
	/**
	 * This client will connect to the JBMS server if disconnected 
	 */ 
	public void doConnect()
	{    
		doNotConnect = false;
	}
    
	/**
	 * Return wether this client has at least a server error. 
	 */ 
	boolean hasServerError()
	{    
		return nbServerError > 0;
	}
    
	/**
     *  Read a block transmit by the server. A block starts by a header 
	 * of 6 characters giving the size of the block as a decimal number, 
	 * followed by the data of this block.
     */
	private String readBlock() throws IOException
    {
		int len = 0;
		int size = Constant.HEADER_LENGTH; // size of the header
		int n;
		
		while (len < size)
        {
			n = sis.read(buff, len, size - len);
			if (n < 0)
				throw new EOFException("end of stream while reading block header");
			len += n;
        }
		size=0;
        String s = new String(buff, 0, len);
		try {
            size = Integer.parseInt(s);
        }
		catch (NumberFormatException nfe)
        {
            throw new IOException("read bad block ["+s+"]");
        }
		if (size < 0 || size > buff.length)
			throw new IOException("read bad block size ["+s+"]");
        
		if (veryVerbose)
            System.err.println("-> Client must read "+ size + " bytes");
        
		len = 0;		
		while (len < size)
        {
			n = sis.read(buff, len, size - len);
			if (n < 0)
				throw new EOFException("end of stream while reading block data");
			len += n;
        }
        
		if (veryVerbose)
            System.err.println("-> Client read "+ len + " bytes");
		s = new String(buff, 0, size);
		received(Constant.HEADER_LENGTH + size);
		if (verbose && !s.startsWith(Constant.SERVER_STATE)) 
            System.err.println("-> Client read ["+ StringUtility.humanReadable(s) +"]");
		return s;	
    }    
	
    /**
	 *  Connects to the JBMS server. See "JBMS communication protocol" <p>
	 * <p> 
	 *  JBMS Communication protocol is a string based protocol. Any string 
	 * received from the server is read as a block (see readBlock). <p>
     *
	 * The following steps define the JBMS server connection protocol. 
	 * When a received string does not match the expected one, a 
	 * ProtocolException is thrown. <p>
     * <br><b> 1. Greeting. </b>
     * <br>The server sends the string 
	 *		JBMS
     * 
	 * <br><b> 2. Debug mode. </b>
	 *<p>
     * <b>Client: </b> <pre>
	 * DBG 0|1</pre>
     * <b>Server: </b><pre>
	 * OK
     * </pre>
	 *
	 * <br><b> 3. User authentication. </b>
	 *<p>
     * <b>Client: </b> <pre>
	 * USER <i>name</i></pre>
     * <b>Server: </b><pre>
	 * PASS
     * </pre>
	 *
	 * <br><b> 4. Password authentication. </b>
	 *<p>
     * <b>Client: </b> <pre>
	 * PASS <i>password</i></pre>
     * <b>Server: </b><pre>
	 * TYPE
     * </pre>
	 *
	 * <br><b> 5. Client type authentication. </b>
	 *<p>

     * <b>Client: </b> <pre>
	 * TYPE <i>clientType</i></pre>
     * <b>Server: </b><pre>
	 * WELCOME...
     * </pre>
	 * */
    public void connect() throws IOException, SecurityException
    {
		initProxy();

        if (veryVerbose)
            StringUtility.ZenvizoThrowable(new Exception("==> Client.connect <==")).printStackTrace();
        
		if (connected)
		{
			if (verbose)
				System.err.println("Client already connected to "+ user + "@" + host + ":" + port);
			return;
		}

		socket = new Socket(proxyHost,proxyPort);            
		socket.setSoTimeout(timeout);    		
		sis = socket.getInputStream();
		sos = socket.getOutputStream();
		String s = readBlock();  

		if (! Constant.SIGNATURE.equals(s))
            throw new ProtocolException("Protocole error (1) : received '"+ s + "'");
        
		s="DBG "+ (debug ? "1" : "0");  
        sos.write(s.getBytes());
		sos.flush();
		
		// Waiting : OK
		s = readBlock();
        if (! "OK".equals(s))
            throw new ProtocolException("Protocole error (2) : received '"+ s + "'");
        
        // Send : USER name
        s = "USER "+user;
		sos.write(s.getBytes());
        sos.flush();
		
		// Waiting : PASS
        s = readBlock();
        if (! "PASS".equals(s))
            throw new ProtocolException("Protocole error (3) : received '"+ s + "'");
        
        // Send : PASS password
        s = "PASS "+ password;
		sos.write(s.getBytes());
		sos.flush();
		
		// Waiting : TYPE
        s = readBlock();
        if (! "TYPE".equals(s))
            throw new ProtocolException("Protocole error (4) : received '"+ s + "'");

		//send TYPE description
        s="TYPE "+ clientType;
		sos.write(s.getBytes());
        sos.flush();
		
		//Waiting welcome header
		String header = readBlock();
		if (verbose)
			System.err.println("Client received header ["+ header +"] ("+ header.length() +")");
		StringParser sp = new StringParser(header, "-");
		s = sp.nextToken();
		if (! s.equals("WELCOME"))
            throw new ProtocolException("Protocole error (5) : received '"+ header + "'");
        
		connected 	= true;
		doNotConnect = false;
		setName("CLIENT@"+ host +":"+ port);
		if (verbose)
			System.err.println("Client '"+ clientType +"' connected to JBMS "+ host +":"+ port +" as user '"+ user+"'");
    }

    /**
	 * Disconnect this client from host 
	 */ 
    public void disconnect() throws IOException
    {       
		if (verbose)
            System.err.println("Client disconnects...");
        
		connected 	= false;
		if (socket != null)
		{
			try
			{
				sos.write("bye".getBytes()); 
				sos.flush();	
			}
			finally
			{
				socket.close();
				socket = null;
			}
		}
		if (verbose)
            System.err.println("Client disconnected");
    }

    /**
	 * Return wether this client is connected to JBMS host or not
	 */ 
	public boolean isConnected()
	{    
		return connected;
	}
   
	/**
	 * Run this client as a separate thread.
	 * This client will try to connect to JBMS host, will read the
	 * messages of the server and will notify the connection and
	 * disconnection.
	 */    
	public void run()
    {
		while (serve)
        {
			try
            {
				if (! connected)
				{
					if (! doNotConnect)
					{
						try
                        {
							connect();
							notifyConnect();
                        }
						catch (Exception e)
                        {
							try
                            {
								disconnect();
                            }
							catch (Exception x)
                            {
                            }
							notifyDisconnect();
                        }
                    }
							
						if (! connected)
						{
							synchronized (this)
                            {
								try
                                {
									wait(this.timeout);
                                }
								catch (InterruptedException ie)
                                {
                                }
                            }	
						}
                }
				else
				{
					String s = readBlock();
					process(s);
                }
            }
			catch (SocketTimeoutException ste)
            {
            }
			catch (IOException e)
            {
				if (verbose)
                    System.err.println(e.toString());
					
					try
                    {
				        boolean wasConnected = connected;					
						disconnect();			
						if (wasConnected)
							notifyDisconnect();
                    }
					catch (Exception ignore)
                    {
                    }            	
            } 
			catch (Throwable t)
            {
				StringUtility.ZenvizoThrowable(t).printStackTrace();
				try
                {
				    boolean wasConnected = connected;					
					disconnect();
					if (wasConnected)
						notifyDisconnect();
                }
				catch (Exception ignore)
                {
                }            	
            }
        }
    }

	private void process(String s) 
    {
        if (verbose && ! s.startsWith(Constant.SERVER_STATE))
            System.err.println("==> Client receive " + s.length() + " ["+StringUtility.humanReadable(s)+"]");            
        if (s.startsWith(Constant.SERVER_STATE))
        {
            Snapshot snapshot = new Snapshot();
            snapshot.load(s.substring(Constant.SERVER_STATE.length()));
            monitor(snapshot);
        }
        else if (s.startsWith(Constant.JMS_STATE))
            updateJmsActivity(s.substring(Constant.JMS_STATE.length()));
        else if (s.startsWith(Constant.SERVER_ERROR))
            updateServerErrors(s.substring(Constant.SERVER_ERROR.length()));
        else if (s.startsWith(Constant.SERVER_ERROR_NUMBER))
        {
            try
            {
                nbServerError = Integer.parseInt(s.substring(Constant.SERVER_ERROR_NUMBER.length()));
                setServerState();
            }
            catch (Exception ignore) {}
        }
        else if (s.startsWith(Constant.BEGIN_OF_FULL))
        {
            if (s.endsWith(Constant.END_OF_FULL))
            {
                initialize(s.trim());
            }
            else
            {
                this.buffer = new StringBuffer(s);
                item = Client.MSG_INIT;
            }
        }
        else if (item == Client.MSG_INIT)
        {
            this.buffer.append(s);
            if (s.endsWith(Constant.END_OF_FULL))
            {
                initialize(this.buffer.toString().trim());
                item = 0;
            }
        }
        else if (s.startsWith(Constant.BEGIN_PROCESS))
        {
            if (s.endsWith(Constant.END_PROCESS))
            {
                detailProcess(s.trim());
            }
            else
            {
                this.buffer = new StringBuffer(s);
                item = Client.MSG_DETAIL_PROC;
            }
        }
        else if (item == Client.MSG_DETAIL_PROC)
        {
            this.buffer.append(s);
            if (s.endsWith(Constant.END_PROCESS))
            {
                detailProcess(this.buffer.toString().trim());
                item = 0;
            }
        }
        else if (s.startsWith(Constant.BEGIN_OF_LIST))
        {
            if (s.endsWith(Constant.END_OF_LIST))
            {
                System.err.println(s);
            }
            else
            {
                this.buffer = new StringBuffer(s);
                item = Client.MSG_LIST_PROC;
            }
        }
        else if (item == Client.MSG_LIST_PROC)
        {
            this.buffer.append(s);
            if (s.endsWith(Constant.END_OF_LIST))
            {
                System.err.println(this.buffer.toString().trim());
                item = 0;
            }
        }
        else if (s.startsWith(Constant.BEGIN_NEW_PROCESS))
        {
            if (s.endsWith(Constant.END_NEW_PROCESS))
            {
                addProcess(s.trim());
            }
            else
            {
                this.buffer = new StringBuffer(s);
                item = Client.MSG_NEW_PROC;
            }
        }
        else if (item == Client.MSG_NEW_PROC)
        {
            this.buffer.append(s);
            if (s.endsWith(Constant.END_NEW_PROCESS))
            {
                addProcess(this.buffer.toString().trim());
                item = 0;
            }
        }
        else if (s.startsWith(Constant.BEGIN_UPDATE_PROCESS))
        {
            if (s.endsWith(Constant.END_UPDATE_PROCESS))
            {
                updateProcess(s.trim());
            }
            else
            {
                this.buffer = new StringBuffer(s);
                item = Client.MSG_UPDATE_PROC;
            }
        }
        else if (item == Client.MSG_UPDATE_PROC)
        {
            this.buffer.append(s);
            if (s.endsWith(Constant.END_UPDATE_PROCESS))
            {
                updateProcess(this.buffer.toString().trim());
                item = 0;
            }
        }
        else if (! "OK".equals(s))
        {
            if (s.startsWith(Constant.REMOVE_PROCESS))
            {
                removeProcess(s.substring(Constant.REMOVE_PROCESS.length()));
            }
            else if (s.startsWith(Constant.ERROR))
            {
                displayMessage(s);
            }
            else if (s.startsWith(Constant.RECOVER))
            {
                updateRecovery(s.substring(Constant.RECOVER.length()));
            }
            else if (s.startsWith(Constant.PROCESS))
            {
                updateSuperviserProcess(s.substring(Constant.PROCESS.length()));
            }
            else if (! s.startsWith("<"))
            {
                try
                {
                    update(s);
                }
                catch (Exception ex)
                {
                    System.err.println("Error in update["+s+"] :");
                    ex.printStackTrace();
                }
            }
       }
    }

	public void send(String s) throws IOException
    {
		if (verbose)
            System.err.println("==> Client send ["+s+"]");
        sos.write(s.getBytes());
		sos.flush();
    }
	
	/**
	 * Receive all data send by JBMS host to this node
	 */
	public String receive()
    {
		int len;
		StringBuffer sb = new StringBuffer();        
			
		try
        {
			while ((len = sis.read(buff)) > 0)
            {
				sb.append(new String(buff, 0, len).replace('\f', ':'));
            }
        }
		catch (IOException e)
        {
        }   
        return sb.toString();
    }


	public int compare(Object o1, Object o2)
    {
		return ((ProcessCell)o2).size() - ((ProcessCell)o1).size();
	}	

	private void updateJmsActivity(String data)
    {
        try
        {
            int sep;
            String name, s;
            int nbMess;
            StringParser sp = new StringParser(data, "\u0001");         
            while (sp.hasMoreTokens())
            {
                s = sp.nextToken().trim();
                if (s.length() == 0)
                    continue;

                sep    = s.indexOf('\f');
                name   = s.substring(0, sep);
                nbMess = Integer.parseInt(s.substring(sep+1));

                updateJmsProcessActivity(name, nbMess);
            }
        }
        catch (Exception ex)
        {
            System.err.println("str=["+data.replace('\u0001', '-').replace('\f', ':')+"]");
            ex.printStackTrace();
        }
    }
	
	private void updateServerErrors(String data)
    {
        LogEvent le;
        ArrayList<LogEvent> serverErrors = new ArrayList<LogEvent>();
        String entry;
        StringParser sp = new StringParser(data, "\u0001");         
        while (sp.hasMoreTokens())
        {
            entry = sp.nextToken().trim();
            if (entry.length() == 0)
                continue;

            le = new LogEvent();
            le.load(entry);
            serverErrors.add(le);
        }
        viewServerError(serverErrors);
	}
	
    private void update(String data)
    {
        String msg;
		StringParser sp2;
		String target, portName = null, what, mess;
		String app, ejb, port;
		char op;
		GenericResourceCell updated;
		boolean state, refreshProcess;
		int index = 0, x, i;
		long time;
		GenericProcessCell pc;
		StringParser sp = new StringParser(data, "\n");
        while (sp.hasMoreTokens())
        {
            refreshProcess = false;
            msg            = sp.nextToken();
            sp2            = new StringParser(msg, "\f");
            app            = sp2.nextToken();
            ejb            = sp2.nextToken();
            pc             = getProcessCell(app + "/" + ejb);
            index          = 0;
            target         = sp2.nextToken();
            portName       = null;
            if (! target.startsWith("P") && ! target.startsWith("T") && ! target.startsWith("L") && ! target.startsWith("B-"))
            {
                port = target.substring(1);
                try
                {
                	if ((x = port.indexOf(':')) == -1)
                	    index = Integer.parseInt(port);
                	else
                	{
                	    index = Integer.parseInt(port.substring(0, x));
                	    portName = port.substring(x+1);
                	}
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            what  = sp2.nextToken();
            op    = what.charAt(0);
            state = "1".equals(what.substring(2));
            time  = 0;
            mess  = null;
            if (sp2.hasMoreTokens() && ! target.startsWith("B-"))
            {
                time = Long.parseLong(sp2.nextToken());
                if (sp2.hasMoreTokens())
                    mess  = sp2.nextToken();
            }

            if (verbose)
            {
                System.err.print("==> Client.update: target="+target+" index="+index+" what="+what+" op="+op+" state="+state+" time="+time);
                System.err.print(" mess=");
                if (mess == null)
                    System.err.println("null");
                else
                    System.err.println("'"+ mess +"'");
            }

            updated = null;

            if (target.equals("P"))
            {
                if (op == ERROR)
                {
                    String activity, ws;
                    if (pc != null)
                    {
                        if (pc.getProcess().isInError())
                            pc.getProcess().addInfo(pc.getProcess().getErrorTime()+ "#"+ pc.getProcess().getErrorCause());
                        pc.getProcess().setInError(state);
                        if (time != 0)
                            pc.getProcess().setErrorTime(time);
                        if (mess != null)
                            pc.getProcess().setErrorCause(mess);
                    }
                    ws  = state ? "fault" : "ok";
                    activity = "process";

                    if (mess != null && mess.indexOf("zenvizo.process.FaultException") != -1)
                    {
                        int deb, fin;
                        if ( (deb = mess.lastIndexOf('(')) != -1 && (fin = mess.lastIndexOf(')')) != -1)
                            activity = mess.substring(deb+1, fin);
                    }

                }
                else if (op == INACTIVE)
                {
                    if (pc != null)
                    {
                        if (pc.getProcess().isInactive() && ! state)
                            pc.getProcess().addInfo(pc.getProcess().getInactiveTime() + "#inactive until "+ System.currentTimeMillis());
                        pc.getProcess().setInactive(state);
                        pc.getProcess().setInactiveTime(time);
                    }
                }
                else if (op == STATE)
                {
                    if (pc != null)
                    {
                        refreshProcess = true;
                        pc.getProcess().setStopped(state);
                        if (pc.getLog() != null)
                            pc.getLog().setStopped(state);
                        if (pc.getTimer() != null)
                            pc.getTimer().setStopped(state);
                        if (pc instanceof ProcessCell)
                        {
                            if (((ProcessCell)pc).getSocket() != null)
                                ((ProcessCell)pc).getSocket().setStopped(state);
                            if (((ProcessCell)pc).getEjb() != null)
                            {
                                EjbCell[] ec = ((ProcessCell)pc).getEjb();
                                for (i=0; i<ec.length; i++)
                                    if (! ec[i].isProcess())
                                        ec[i].setStopped(state);
                            }
                        	if (((ProcessCell)pc).getConnector() != null)
                            {
                                JcaCell[] jca = ((ProcessCell)pc).getConnector();
                                for (i=0; i<jca.length; i++)
                            		jca[i].setStopped(state);
                            }
                        }
                    	if (pc instanceof ProcessCell && ((ProcessCell)pc).getWebService() != null)
                        {
                            WebCell[] wc = ((ProcessCell)pc).getWebService();
                            for (i=0; i<wc.length; i++)
                        		wc[i].setStopped(state);
                        }
                        if (pc.getJava() != null)
                        {
                            for (i=0; i<pc.getJava().length; i++)
                            	pc.getJava()[i].setStopped(state);
                        }
                        pc.getProcess().setStatusTime(time);
                        pc.getProcess().setStartTime(state ? 0 : time);
                        if (! state)
                            pc.getProcess().addInfo(pc.getProcess().getStatusTime() + "#started at "+ time);
                    }
                }
                else if (op == INFO && pc != null)
                    pc.getProcess().resetInfo();
                if (pc != null)
                    updated = pc.getProcess();
            }
            else if (target.startsWith("E"))
            {
                if (op == ERROR)
                {
                    if (pc != null)
                    {
                        if (pc.getEjb()[index].isInError())
                            pc.getEjb()[index].addInfo(pc.getEjb()[index].getErrorTime()+ "#"+ pc.getEjb()[index].getErrorCause());
                        pc.getEjb()[index].setInError(state);
                        if (pc.getEjb()[index].isInvisible())
                        {
                            if (pc.getProcess().isInError())
                                pc.getProcess().addInfo(pc.getEjb()[index].getErrorTime()+ "#"+ pc.getEjb()[index].getErrorCause());
                            pc.getProcess().setInError(state);
                        }
                        if (time != 0)
                        {
                            pc.getEjb()[index].setErrorTime(time);
                            if (pc.getEjb()[index].isInvisible())
                                pc.getProcess().setErrorTime(time);
                        }
                        if (mess != null)
                        {
                            pc.getEjb()[index].setErrorCause(mess);
                            if (pc.getEjb()[index].isInvisible())
                                pc.getProcess().setErrorCause(mess);
                        }
                    }
                }
                else if (op == INACTIVE)
                {
                    if (pc != null)
                    {
                        if (pc.getEjb()[index].isInactive() && ! state)
                            pc.getEjb()[index].addInfo(pc.getEjb()[index].getInactiveTime()+ "#inactive until "+ System.currentTimeMillis());
                        pc.getEjb()[index].setInactive(state);
                        if (pc.getEjb()[index].isInvisible())
                        {
                            if (pc.getProcess().isInactive() && ! state)
                                pc.getProcess().addInfo(pc.getProcess().getInactiveTime()+ "#inactive until "+ System.currentTimeMillis());
                            pc.getProcess().setInactive(state);
                        }
                        if (time != 0)
                        {
                            pc.getEjb()[index].setInactiveTime(time);
                            if (pc.getEjb()[index].isInvisible())
                                pc.getProcess().setInactiveTime(time);
                        }
                    }
                }
                else if (op == STATE)
                {
                    if (pc != null)
                    {
                        pc.getEjb()[index].setStopped(state);

                        if (pc.getEjb()[index].isInvisible())
                            pc.getProcess().setStopped(state);

                        if (time != 0)
                        {
                            pc.getEjb()[index].setStatusTime(time);
                            if (pc.getEjb()[index].isInvisible())
                                pc.getProcess().setStatusTime(time);
                        }
                    }
                }
                else if (op == INFO && pc != null)
                    pc.getEjb()[index].resetInfo();

                if (pc != null)
                    updated = pc.getEjb()[index];
            }
            else if (target.startsWith("D"))
            {
                if (op == INACTIVE)
                {
                    if (pc != null)
                    {
                        if (pc.getDestination()[index].isInactive() && ! state)
                            pc.getDestination()[index].addInfo(pc.getDestination()[index].getInactiveTime()+ "#inactive until "+ System.currentTimeMillis());
                        pc.getDestination()[index].setInactive(state);
                        if (time != 0)
                            pc.getDestination()[index].setInactiveTime(time);
                    }
                }
                else if (op == FULL)
                {  
                    if (pc != null)
                    {
                        if (pc.getDestination()[index].isFull() && ! state)
                            pc.getDestination()[index].addInfo(pc.getDestination()[index].getFullTime()+ "#full until "+ System.currentTimeMillis());
                        pc.getDestination()[index].setFull(state);
                        if (time != 0)
                            pc.getDestination()[index].setFullTime(time);
                    }
                }
                else if (op == ERROR)
                {
                    if (pc != null)
                    {
                        if (pc.getDestination()[index].isInError())
                            pc.getDestination()[index].addInfo(pc.getDestination()[index].getErrorTime()+ "#"+ pc.getDestination()[index].getErrorCause());
                        pc.getDestination()[index].setInError(state);
                        if (time != 0)
                            pc.getDestination()[index].setErrorTime(time);
                        if (mess != null)
                            pc.getDestination()[index].setErrorCause(mess);
                    }
                }
                else if (op == STATE)
                {
                    if (pc != null)
                    {
                        pc.getDestination()[index].setStopped(state);
                        pc.getDestination()[index].setStartTime(state ? 0 : time);
                        if (time != 0)
                            pc.getDestination()[index].setStatusTime(time);
                    }
                }
                else if (op == INFO && pc != null)
                    pc.getDestination()[index].resetInfo();

                if (pc != null)
                    updated = pc.getDestination()[index];
            }
            else if (target.startsWith("G"))
            {
                if (op == ERROR)
                {
                    if (pc != null)
                    {
                        if (pc.getDestination()[index].getGateway().isInError())
                            pc.getDestination()[index].getGateway().addInfo(pc.getDestination()[index].getGateway().getErrorTime()+ "#"+ pc.getDestination()[index].getGateway().getErrorCause());
                        pc.getDestination()[index].getGateway().setInError(state);
                        if (time != 0)
                            pc.getDestination()[index].getGateway().setErrorTime(time);
                        if (mess != null)
                            pc.getDestination()[index].getGateway().setErrorCause(mess);
                    }
                }
                else if (op == STATE)
                {  
                    if (pc != null)
                    {
                        pc.getDestination()[index].getGateway().setStopped(state);
                        pc.getDestination()[index].getGateway().setStartTime(state ? 0 : time);
                        if (time != 0)
                            pc.getDestination()[index].getGateway().setStatusTime(time);
                    }
                }
                else if (op == INFO && pc != null)
                    pc.getDestination()[index].getGateway().resetInfo();

                if (pc != null)
                    updated = pc.getDestination()[index];
            }
            else if (target.startsWith("J"))
            {
                if (op == ERROR)
                {
                    if (pc != null)
                    {
                        if (pc.getConnector()[index].isInError())
                            pc.getConnector()[index].addInfo(pc.getConnector()[index].getErrorTime()+ "#"+ pc.getConnector()[index].getErrorCause());
                        pc.getConnector()[index].setInError(state);
                        if (time != 0)
                            pc.getConnector()[index].setErrorTime(time);
                        if (mess != null)
                            pc.getConnector()[index].setErrorCause(mess);
                    }
                }
                else if (op == STATE)
                {  
                    if (pc != null)
                    {
                        pc.getConnector()[index].setStopped(state);
                    	pc.getConnector()[index].setStartTime(state ? 0 : time);
                    	if (time != 0)
                            pc.getConnector()[index].setStatusTime(time);
                    }
                }
                else if (op == INFO && pc != null)
                    pc.getConnector()[index].resetInfo();

                if (pc != null)
                    updated = pc.getConnector()[index];
            }
            else if (target.equals("T"))
            {
                if (op == STATE)
                {
                    long t;
                    if (pc != null)
                    {
                        pc.getTimer().setStopped(state);
                        pc.getTimer().setStartTime(state ? 0 : time);
                        if (time != 0)
                            pc.getTimer().setStatusTime(time);
                        if (mess != null)
                        {
                            t = Long.parseLong(mess);
                            pc.getTimer().setNextFireDate(t);
                        }
                    }
                }
                if (pc != null)
                    updated = pc.getTimer();
            }
            else if (target.equals("L"))
            {
                if (op == STATE)
                {
                    if (pc != null)
                    {
                        if (state)
                            pc.getLog().setActivity(pc.getLog().getActivity() + 1);
                        else
                            pc.getLog().setActivity(0);
                        if (time != 0)
                            pc.getLog().setStatusTime(time);
                    }
                }
                if (pc != null)
                    updated = pc.getLog();
            }
            else if (target.startsWith("W"))
            {
                if (op == ERROR)
                {
                    if (pc != null)
                    {
                        if (pc.getWebService()[index].isInError())
                            pc.getWebService()[index].addInfo(pc.getWebService()[index].getErrorTime()+ "#"+ pc.getWebService()[index].getErrorCause());
                        pc.getWebService()[index].setInError(state);
                        if (time != 0)
                            pc.getWebService()[index].setErrorTime(time);
                        if (mess != null)
                            pc.getWebService()[index].setErrorCause(mess);
                    }
                }
                else if (op == INFO && pc != null)
                    pc.getWebService()[index].resetInfo();

                if (pc != null)
                    updated = pc.getWebService()[index];
            }
            else if (target.startsWith("B-") && pc != null)
                pc.getLog().setActivity(pc.getLog().getActivity() + 1);

            refresh(pc, updated);

            if (refreshProcess)
            {
                if (pc.getLog() != null)
                    refresh(pc, pc.getLog());
                if (pc.getJava() != null)
                    for (i=0; i<pc.getJava().length; i++)
                        refresh(pc, pc.getJava()[i]);
            }
        }
    }

    public void initProxy() throws IOException
    {
        String url = protocol+"://"+host+":"+httpPort+"/soht/service";
        if (useProxy && url.equals(proxyUrl))
            return;

        ConfigurationManager configurationManager = new ConfigurationManager();
        configurationManager.setUseStatelessConnection(true);

        configurationManager.setServerURL(url);
        ArrayList hosts = new ArrayList();
        Host h = new Host(host,"supervisor");
        hosts.add(h);
        configurationManager.setHosts(hosts);
        Proxy p = new Proxy(configurationManager, h);
        p.connect();
        proxyHost = "localhost";
        proxyPort = p.getPort();
        p.startProxy();
        proxyUrl = url;
        useProxy = true;
    }

    public synchronized void getWidgetIntitialValue(String uri) throws IOException
    {
        send("getw " + uri);
    }

    public String toString()
    {
        return "url="+protocol+"://"+host+":"+httpPort+"/soht/service" + " connected="+connected;
    }

    Map getMap()
    {
        return null;
    }
    void monitor(Snapshot s) {}
    void received(int bytes) {}
    void setServerState() {}
    void displayMessage(String s) {}
    void updateRecovery(String s) {}
    void updateSuperviserProcess(String data) {}
    void initialize(String data) {}
    void initialize(boolean fromClient, boolean align) {}
    void addProcess(String data) {}
    void updateProcess(String data) {}
    /**
     *  Remove a process.
     */
    void removeProcess(String processName) {}

    void detailProcess(String data) {}
    GenericProcessCell getProcessCell(String key) { return null; }
    void refresh(GenericProcessCell pc, GenericResourceCell rc) {}
	void viewServerError(ArrayList<LogEvent> list) {}
	void updateJmsProcessActivity(String name, int nbMess) {}

    protected void notifyConnect()
    {
		System.err.println("Client '"+ clientType +"' connected to JBMS "+ host +":"+ port +" as user '"+ user+"'");
    }

    protected void notifyDisconnect()
    {
		System.err.println("client is disconnected");
    }

	public static final void main(String[] args) throws Exception
    {
        Client client = new Client();
        client.setHost("localhost");
        client.setPort(4010);
        client.setHttpPort(8080);
        client.setProtocol("http");
        client.setType("dummy");
        client.setUser("admin");
        client.setPassword("admin");

        for (int i=0; i<args.length; i++)
        {
            if ("-v".equals(args[i]))
                client.setVerbose(true);
            else if ("-V".equals(args[i]))
                client.setVeryVerbose(true);
            else if ("-h".equals(args[i]) && i<args.length-1)
                client.setHost(args[++i]);
            else if ("-u".equals(args[i]) && i<args.length-1)
                client.setUser(args[++i]);
            else if ("-p".equals(args[i]) && i<args.length-1)
                client.setPassword(args[++i]);
            else if ("-t".equals(args[i]) && i<args.length-1)
                client.setType(args[++i]);
            else if ("-port".equals(args[i]) && i<args.length-1)
                client.setPort(Integer.parseInt(args[++i]));
            else if ("-http".equals(args[i]) && i<args.length-1)
                client.setHttpPort(Integer.parseInt(args[++i]));
            else if ("-proto".equals(args[i]) && i<args.length-1)
                client.setProtocol(args[++i]);
        }

        client.setDaemon(true);
        client.start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line = null;
        System.out.print("Cli> ");
        while ((line = stdin.readLine()) != null)
        {
            if (line.equalsIgnoreCase("quit") || line.equalsIgnoreCase("q"))
                break;
            else if (line.startsWith("get "))
            {
                try
                {
                    client.getWidgetIntitialValue(line.substring(4));
                }
                catch (Exception e)
                {
                    System.err.println(e.toString());
                }
            }
            System.out.print("Cli> ");
        }

    }
}
