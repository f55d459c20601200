/*
 * Models one supervised process as a JGraph vertex: a central EjbCell in process, plus resource
 * cells held in arrays (ejb, destination, connector, webService, java) and in single slots (user,
 * socket, timer, webServiceCall, log). save writes the whole tree as '\1'-separated text, load
 * reads it back through addResource, and parse splits a stream holding several processes and loads
 * each one. getState rolls the resource flags up into one state in the order error, warning, info,
 * running, and leaves the first offending cause in firstStatus and firstTime. reset archives or
 * clears those flags and returns one '\f'-separated line per change, with lines joined by '\n'.
 * The layout methods place the children on a circle around children[0] and move them with this
 * cell, so setChildren must be called before any of them.
 */
package zenvizo.superviser;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import zenvizo.util.StringParser;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;

/**
 * Holds no lock, and several methods write fields as a side effect: getState writes firstStatus
 * and firstTime, and toString writes displayName.
 */
public class ProcessCell extends DefaultGraphCell implements Serializable, GenericProcessCell {

  static final long serialVersionUID = -2560916150615360440L;

  /**
   * These type codes are only used inside load, where they record which kind of resource the next
   * payload token belongs to. WEB and WEBSERVICE both build a WebCell.
   */
  static final int EJB   = 1;
  static final int DEST  = 2;
  static final int JCA   = 3;
  static final int WEB   = 4;
  static final int USER  = 5;
  static final int SOCKET = 6;
  static final int TIMER = 7;
  static final int WEBSERVICE = 8;
  static final int LOG = 9;
  static final int JAVA = 10;
  static final int ERP = 11;
  static final int W4 = 12;


  /**
   * Not transient, so it is serialized along with the cell. reset uses it to stamp "until" entries
   * as year/month/day hour:minute:second:millisecond in local time.
   */
  SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy/MM/dd HH:mm:ss:SSS" );

  // data:

  String name;
  /**
   * Used as the first field of the canonical name, of the display name and of every line that
   * reset returns.
   */
  String applicationName;
  String applicationDescription;
  String processName;

  /**
   * The constructor creates this cell on both of its paths, and almost every method dereferences
   * it without a null check, so setProcess(null) would break them.
   */
  EjbCell process;
  /**
   * Each array stays null until its first element arrives and then grows by one element per
   * addResource call. The index i that reset writes, such as E2 for ejb[2], is a position in these
   * arrays, so the order of insertion is part of that output.
   */
  EjbCell[] ejb;
  DestinationCell[] destination;
  JcaCell[] connector;
  WebCell[] webService;
  JavaCell[] java;
  /**
   * Each single slot keeps only the most recent cell of its kind that addResource received.
   */
  UserCell user;
  SocketCell socket;
  TimerCell timer;
  /**
   * Holds the WebCell whose service location is non-empty. WebCells with an empty location go into
   * webService instead.
   */
  WebCell webServiceCall;
  LogCell log;

  // graphics:

  transient CellView  view;
  /**
   * children[0] is the main vertex and the centre of the circle layout. The other entries are
   * vertices or edges. Being transient, the array is lost when the cell is serialized and must be
   * set again before setCircle, translate or setRay is used.
   */
  transient DefaultGraphCell[] children;
  /**
   * toString computes this once and caches it, so a later change to applicationName or processName
   * does not change the text shown.
   */
  transient String    displayName;
  /**
   * Side outputs of inError and inWarning that getState writes. They describe the first resource
   * found in error or warning.
   */
  transient String    firstStatus;
  transient long      firstTime;
  /**
   * Defaults to false and is only changed through setVisible.
   */
  transient boolean   visible;

  // process

  transient zenvizo.process.bpel.Process processDescription;

  /**
   * Gives the vertex a 100 by 110 frame with a white gradient and no opaque fill, then creates the
   * process cell, links it back to this cell and adds a port.
   */
  public ProcessCell () {
    try {
      GraphConstants.setOpaque(getAttributes(), false);
      GraphConstants.setBounds(getAttributes(), new Rectangle2D.Double(0, 0, 100, 110));
      GraphConstants.setGradientColor(getAttributes(), Color.WHITE);

      process = new EjbCell();
      process.setProcessCell ( this );
      
      addPort();
    }
    catch ( Throwable t ) {
      // If any step of the graph setup throws, a fresh process cell is still created and linked,
      // so load, getState and the other methods that dereference process keep working.
      process = new EjbCell();
      process.setProcessCell ( this );
    }
  }

  public void setProcessDescription ( zenvizo.process.bpel.Process p ) {
    processDescription = p;
  }

  public zenvizo.process.bpel.Process getProcessDescription () {
    return processDescription;
  }

  /**
   * Joins the application name and the process cell name with '/': application "app" and process
   * "ejb/Orders" give "app/ejb/Orders". equals compares cells by this value, so it also throws if
   * process is null.
   */
  public String getCanonicalName () {
    return applicationName+'/'+process.getName();
  }
  
  /**
   * Stores the graph cells that make up this vertex. The layout methods read children[0] as the
   * main vertex and later entries as the vertices to arrange.
   */
  void setChildren ( DefaultGraphCell[] gc ) {
    children = gc;
  }

  DefaultGraphCell[] getMyChildren () {
    return children;
  }

  public boolean isVisible () {
    return ( visible );
  }

  public void setVisible ( boolean b ) {
    visible = b;
  }

  /**
   * getBounds calls view.isLeaf(), so a view has to be set before getBounds is used.
   */
  void setView (CellView v ) {
    view = v;
  }

  CellView getView () {
    return view;
  }

  public String getName () {
    return name;
  }

  public void setName ( String n ) {
    this.name = n;
  }

  public String getApplicationName () {
    return applicationName;
  }

  public void setApplicationName ( String n ) {
    this.applicationName = n;
  }

  public String getApplicationDescription () {
    return applicationDescription;
  }

  public void setApplicationDescription ( String n ) {
    this.applicationDescription = n;
  }

  public String getProcessName () {
    return processName;
  }

  public void setProcessName ( String n ) {
    this.processName = n;
  }

  @Override
  public EjbCell getProcess () {
    return process;
  }

  public void setProcess ( EjbCell r ) {
    process = r;
  }

  @Override
  public DestinationCell[] getDestination () {
    return destination;
  }

  public void setDestination ( DestinationCell[] d ) {
    destination = d;
  }

  @Override
  public EjbCell[] getEjb () {
    return ejb;
  }

  public void setEjb ( EjbCell[] d ) {
    ejb = d;
  }

  @Override
  public JcaCell[] getConnector () {
    return connector;
  }

  public void setConnector ( JcaCell[] d ) {
    connector = d;
  }

  @Override
  public WebCell[] getWebService () {
    return webService;
  }

  public void setWebService ( WebCell[] d ) {
    webService= d;
  }

  @Override
  public JavaCell[] getJava () {
    return java;
  }

  public void setJava ( JavaCell[] d ) {
    java = d;
  }

  public UserCell getUser () {
    return user;
  }

  public void setUser ( UserCell d ) {
    user = d;
  }

  public SocketCell getSocket () {
    return socket;
  }

  public void setSocket ( SocketCell d ) {
    socket = d;
  }

  @Override
  public TimerCell getTimer () {
    return timer;
  }

  public void setTimer ( TimerCell d ) {
    timer = d;
  }

  @Override
  public LogCell getLog () {
    return log;
  }

  public void setLog ( LogCell d ) {
    log = d;
  }

  public WebCell getWebServiceCall () {
    return webServiceCall;
  }

  public void setWebServiceCall ( WebCell d ) {
    webServiceCall = d;
  }

  /**
   * Passing null tells reset(String) to reset the process and every resource instead of one named
   * resource.
   */
  public String reset () {
    return reset(null);
  }

  /**
   * With res null it resets the process and all resources. With a name it resets only the array
   * resources with that name, or the log when the name is "__LOG__". The result is one line per
   * change in the form application, process name, code and key=0, separated by '\f', with lines
   * joined by '\n'.
   */
  public String reset ( String res ) {
    // Both of these calls run inError, inWarning and hasInfo, and so may rewrite firstStatus and
    // firstTime before anything is cleared.
    System.err.println("PC.reset("+res+") currentState="+getState());//debug
    printState();//debug

    StringBuffer sb = new StringBuffer();
    // Taken once so that every "until" entry written by this call carries the same timestamp.
    String       now = sdf.format(new Date(System.currentTimeMillis()));

    // Read before any flag is cleared. Clearing the process error below therefore does not change
    // which branch the resource loops take when res is null.
    int currentState = getState();

    // The process cell itself is handled only on a full reset. A reset by name never touches it.
    if ( res==null ) {
      // In the info state nothing is in error or warning, so the stored info entries are discarded
      // rather than new ones being added.
      if ( currentState == ResourceCell.INFO ) {
        process.resetInfo();

        // Produces, for example, "app\forders/Handler\fP\fw=0". P marks the process cell and w=0
        // marks its info as cleared.
        sb.append ( getApplicationName() ).append('\f');
        sb.append ( getProcess().getName() );
        sb.append('\f').append('P');
        sb.append('\f').append ( "w=0" );
      }
      else {
        // An error is not simply dropped. It is stored as an info entry "errorTime#cause" and then
        // cleared, so the first reset turns an error into info and a second reset, now in the info
        // state, discards that info.
        if ( process.isInError() ) {
          process.addInfo ( process.getErrorTime()+"#"+process.getErrorCause() );
          process.setInError(false);
          process.setErrorTime(0);
          process.setErrorCause(null);

          sb.append ( getApplicationName() ).append('\f');
          sb.append ( getProcess().getName() );
          sb.append('\f').append('P');
          sb.append('\f').append ( "e=0" );
        }
        // These checks are independent, so a process that is both inactive and full produces two
        // lines, "i=0" and "f=0", plus "e=0" if it was also in error.
        if ( process.isInactive() ) {
          process.addInfo ( process.getInactiveTime()+"#inactive until "+now);
          process.setInactive(false);
          process.setInactiveTime(0);
          // The separator is written only when text already exists, so the result has no leading
          // or trailing newline.
          if ( sb.length() > 0 ) sb.append('\n');

          sb.append ( getApplicationName() ).append('\f');
          sb.append ( getProcess().getName() );
          sb.append('\f').append('P');
          sb.append('\f').append ( "i=0" );
        }
        if ( process.isFull() ) {
          process.addInfo ( process.getFullTime()+"#full until "+now);
          process.setFull(false);
          process.setFullTime(0);
          if ( sb.length() > 0 ) sb.append('\n');

          sb.append ( getApplicationName() ).append('\f');
          sb.append ( getProcess().getName() );
          sb.append('\f').append('P');
          sb.append('\f').append ( "f=0" );
        }
      }
    }

    // On a full reset every EJB follows the aggregate currentState. On a named reset each matching
    // EJB follows its own getState(). With res "Billing" and ejb[1] named Billing and in error,
    // only ejb[1] is archived and the line "...\fE1\fe=0" is returned.
    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( res==null || ejb[i].getName().equals(res) ) {
        if ( (res==null && currentState == ResourceCell.INFO) || (res!=null && ejb[i].getState() == ResourceCell.INFO) ) {
          // A line is written only when info existed, but resetInfo runs in either case.
          if ( ejb[i].hasInfo() ) {
            if ( sb.length() > 0 ) sb.append('\n');
            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            // The code is the kind letter followed by the array index, so ejb[3] produces E3.
            sb.append('\f').append('E').append(i);
            sb.append('\f').append ( "w=0" );
          }
          ejb[i].resetInfo();
        }
        else {
          if ( ejb[i].isInError() ) {
            ejb[i].addInfo ( ejb[i].getErrorTime()+"#"+ejb[i].getErrorCause() );
            ejb[i].setInError(false);
            ejb[i].setErrorTime(0);
            ejb[i].setErrorCause(null);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('E').append(i);
            sb.append('\f').append ( "e=0" );
          }
          if ( ejb[i].isInactive() ) {
            ejb[i].addInfo ( ejb[i].getInactiveTime()+"#inactive until "+now);
            ejb[i].setInactive(false);
            ejb[i].setInactiveTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('E').append(i);
            sb.append('\f').append ( "i=0" );
          }
          if ( ejb[i].isFull() ) {
            ejb[i].addInfo ( ejb[i].getFullTime()+"#full until "+now);
            ejb[i].setFull(false);
            ejb[i].setFullTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('E').append(i);
            sb.append('\f').append ( "f=0" );
          }
        }
      }
    }
    // Destinations follow the same rules as EJBs, and a destination's gateway is handled along
    // with it under code G with the destination's index.
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( res==null || destination[i].getName().equals(res) ) {
        if ( (res==null && currentState == ResourceCell.INFO) || (res!=null && destination[i].getState() == ResourceCell.INFO) ) {
          if ( destination[i].hasInfo() ) {
            if ( sb.length() > 0 ) sb.append('\n');
            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('D').append(i);
            sb.append('\f').append ( "w=0" );
          }
          destination[i].resetInfo();
          // The gateway's info is cleared together with its destination's info, and it gets its
          // own line when it had any.
          if ( destination[i].getGateway() != null ) {
            if ( destination[i].getGateway().hasInfo() ) {
              if ( sb.length() > 0 ) sb.append('\n');
              sb.append ( getApplicationName() ).append('\f');
              sb.append ( getProcess().getName() );
              sb.append('\f').append('G').append(i);
              sb.append('\f').append ( "w=0" );
            }
            destination[i].getGateway().resetInfo();
          }
        }
        else {
          if ( destination[i].isInError() ) {
            destination[i].addInfo ( destination[i].getErrorTime()+"#"+destination[i].getErrorCause() );
            destination[i].setInError(false);
            destination[i].setErrorTime(0);
            destination[i].setErrorCause(null);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('D').append(i);
            sb.append('\f').append ( "e=0" );
          }
          if ( destination[i].isInactive() ) {
            destination[i].addInfo ( destination[i].getInactiveTime()+"#inactive until "+now);
            destination[i].setInactive(false);
            destination[i].setInactiveTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('D').append(i);
            sb.append('\f').append ( "i=0" );
          }
          if ( destination[i].isFull() ) {
            destination[i].addInfo ( destination[i].getFullTime()+"#full until "+now);
            destination[i].setFull(false);
            destination[i].setFullTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('D').append(i);
            sb.append('\f').append ( "f=0" );
          }
          // For the gateway only error and inactivity are archived here. Its full flag is not
          // looked at.
          if ( destination[i].getGateway() != null ) {
            if ( destination[i].getGateway().isInError() ) {
              destination[i].getGateway().addInfo ( destination[i].getGateway().getErrorTime()+"#"+destination[i].getGateway().getErrorCause() );
              destination[i].getGateway().setInError(false);
              destination[i].getGateway().setErrorTime(0);
              destination[i].getGateway().setErrorCause(null);
              if ( sb.length() > 0 ) sb.append('\n');

              sb.append ( getApplicationName() ).append('\f');
              sb.append ( getProcess().getName() );
              sb.append('\f').append('G').append(i);
              sb.append('\f').append ( "e=0" );
            }
            if ( destination[i].getGateway().isInactive() ) {
              destination[i].getGateway().addInfo ( destination[i].getGateway().getInactiveTime()+"#inactive until "+now);
              destination[i].getGateway().setInactive(false);
              destination[i].getGateway().setInactiveTime(0);
              if ( sb.length() > 0 ) sb.append('\n');

              sb.append ( getApplicationName() ).append('\f');
              sb.append ( getProcess().getName() );
              sb.append('\f').append('G').append(i);
              sb.append('\f').append ( "i=0" );
            }
          }
        }
      }
    }
    // Connectors use code J and the same rules as EJBs.
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( res==null || connector[i].getName().equals(res) ) {
        if ( (res==null && currentState == ResourceCell.INFO) || (res!=null && connector[i].getState() == ResourceCell.INFO) ) {
          if ( connector[i].hasInfo() ) {
            if ( sb.length() > 0 ) sb.append('\n');
            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('J').append(i);
            sb.append('\f').append ( "w=0" );
          }
          connector[i].resetInfo();
        }
        else {
          if ( connector[i].isInError() ) {
            connector[i].addInfo ( connector[i].getErrorTime()+"#"+connector[i].getErrorCause() );
            connector[i].setInError(false);
            connector[i].setErrorTime(0);
            connector[i].setErrorCause(null);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('J').append(i);
            sb.append('\f').append ( "e=0" );
          }
          if ( connector[i].isInactive() ) {
            connector[i].addInfo ( connector[i].getInactiveTime()+"#inactive until "+now);
            connector[i].setInactive(false);
            connector[i].setInactiveTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('J').append(i);
            sb.append('\f').append ( "i=0" );
          }
          if ( connector[i].isFull() ) {
            connector[i].addInfo ( connector[i].getFullTime()+"#full until "+now);
            connector[i].setFull(false);
            connector[i].setFullTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('J').append(i);
            sb.append('\f').append ( "f=0" );
          }
        }
      }
    }
    // Web services in the webService array use code W. The single webServiceCall and the java
    // array are not reset by this method.
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( res==null || webService[i].getName().equals(res) ) {
        if ( (res==null && currentState == ResourceCell.INFO) || (res!=null && webService[i].getState() == ResourceCell.INFO) ) {
          if ( webService[i].hasInfo() ) {
            if ( sb.length() > 0 ) sb.append('\n');
            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('W').append(i);
            sb.append('\f').append ( "w=0" );
          }
          webService[i].resetInfo();
        }
        else {
          if ( webService[i].isInError() ) {
            webService[i].addInfo ( webService[i].getErrorTime()+"#"+webService[i].getErrorCause() );
            webService[i].setInError(false);
            webService[i].setErrorTime(0);
            webService[i].setErrorCause(null);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('W').append(i);
            sb.append('\f').append ( "e=0" );
          }
          if ( webService[i].isInactive() ) {
            webService[i].addInfo ( webService[i].getInactiveTime()+"#inactive until "+now);
            webService[i].setInactive(false);
            webService[i].setInactiveTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('W').append(i);
            sb.append('\f').append ( "i=0" );
          }
          if ( webService[i].isFull() ) {
            webService[i].addInfo ( webService[i].getFullTime()+"#full until "+now);
            webService[i].setFull(false);
            webService[i].setFullTime(0);
            if ( sb.length() > 0 ) sb.append('\n');

            sb.append ( getApplicationName() ).append('\f');
            sb.append ( getProcess().getName() );
            sb.append('\f').append('W').append(i);
            sb.append('\f').append ( "f=0" );
          }
        }
      }
    }
    // The log has no state branch. Whenever it is selected, its activity is set to 0 and "L s=0"
    // is returned, whether or not it had any activity.
    if ( log!=null && (res==null || "__LOG__".equals(res)) ) {
      log.setActivity ( 0 );
      if ( sb.length() > 0 ) sb.append('\n');

      sb.append ( getApplicationName() ).append('\f');
      sb.append ( getProcess().getName() );
      sb.append('\f').append('L');
      sb.append('\f').append ( "s=0" );
    }
    
    // Returns an empty string when nothing matched or nothing had to be cleared.
    return sb.toString();
  }
  
  /**
   * Writes BEGIN_PROCESS, then name, applicationName, description and processName, then the
   * process cell's own save text, then a tag and payload pair for each resource, each field
   * followed by '\1', and finally END_PROCESS. load reads the first five fields by position, so
   * their order must not change.
   */
  public String save () {
    StringBuffer sb = new StringBuffer(Constant.BEGIN_PROCESS);

    sb.append ( name ).append('\1');
    sb.append ( applicationName ).append('\1');
    // A null description still leaves an empty field, which keeps the field positions that load
    // expects. A description of at least MAX_DESCRITPION_SIZE characters is cut to that length and
    // " (...)" is appended.
    if ( applicationDescription != null ) {
      if ( applicationDescription.length() < ResourceCell.MAX_DESCRITPION_SIZE ) sb.append ( applicationDescription );
      else sb.append ( applicationDescription.substring(0,ResourceCell.MAX_DESCRITPION_SIZE) ).append ( " (...)" );
    }
    sb.append ( '\1' );
    // A null processName is written as an empty field. After load it comes back as the parsed
    // token, not as null.
    sb.append ( processName==null?"":processName ).append('\1');
    sb.append ( process.save() ).append('\1');
    for ( int i=0; ejb!=null && i<ejb.length; i++) {
      sb.append("E").append('\1').append(ejb[i].save()).append('\1');
    }
    for ( int i=0; destination!=null && i<destination.length; i++) {
      sb.append("D").append('\1').append(destination[i].save()).append('\1');
    }
    for ( int i=0; connector!=null && i<connector.length; i++) {
      sb.append("J").append('\1').append(connector[i].save()).append('\1');
    }    
    for ( int i=0; webService!=null && i<webService.length; i++) {
      sb.append("W").append('\1').append(webService[i].save()).append('\1');
    } 
    for ( int i=0; java!=null && i<java.length; i++) {
      // ErpCell and W4Cell are tested before the generic tag. They live in the JavaCell array, and
      // without their own tags load would rebuild them as plain JavaCell objects.
      if ( java[i] instanceof ErpCell ) {
        sb.append("ERP").append('\1').append(java[i].save()).append('\1');
      }
      else if ( java[i] instanceof W4Cell ) {
        sb.append("W4").append('\1').append(java[i].save()).append('\1');
      }
      else {
        sb.append("JAVA").append('\1').append(java[i].save()).append('\1');
      }
    }
    if ( user != null ) {
      sb.append("U").append('\1').append(user.save()).append('\1');
    }
    if ( timer != null ) {
      sb.append("T").append('\1').append(timer.save()).append('\1');
    }
    if ( socket != null ) {
      sb.append("S").append('\1').append(socket.save()).append('\1');
    }
    if ( webServiceCall != null ) {
      // The single webServiceCall is tagged P. load maps P to a WebCell, and addResource then
      // places it by its service location rather than by the tag.
      sb.append("P").append('\1').append(webServiceCall.save()).append('\1');
    }
    if ( log != null ) {
      sb.append("L").append('\1').append(log.save()).append('\1');
    }
    
    sb.append(Constant.END_PROCESS); 

    return sb.toString();
  }

  /**
   * Assumes process already exists, as the constructor ensures, and it adds to the existing arrays
   * without clearing them. Loading twice into one cell therefore doubles every array resource.
   * Tokens 1 to 4 are positional. After that, a tag token selects the kind and every following
   * non-tag token is loaded as one resource of that kind.
   */
  public void load ( String content ) {
    // The end marker is stripped first and then the single '\1' that save writes after the last
    // field. The begin marker is optional because parse passes segments that may start with it.
    if ( content.startsWith(Constant.BEGIN_PROCESS) ) content = content.substring(Constant.BEGIN_PROCESS.length());
    if ( content.endsWith(Constant.END_PROCESS) ) content = content.substring(0, content.length()-Constant.END_PROCESS.length());
    if ( content.endsWith("\1") ) content = content.substring(0, content.length()-1);

    StringParser sp = new StringParser ( content, "\1" );

    // Starts at 0, which matches no case, so a payload token that appears before any tag is
    // ignored.
    int next = 0;
    for ( int i=0; sp.hasMoreTokens(); i++ ) {
      String s = sp.nextToken();
      
      if ( i == 0 ) name = s;
      
      if ( i == 1 ) {
        applicationName = s;
      }
      else if ( i == 2 ) {
        applicationDescription = s;
      }
      else if ( i == 3 ) {
        processName = s;
      }
      else if ( i == 4 ) {
        process.load ( s );
      }
      else if ( "E".equals(s) )     next = EJB;
      else if ( "D".equals(s) )     next = DEST;
      else if ( "J".equals(s) )     next = JCA;
      else if ( "W".equals(s) )     next = WEB;
      else if ( "U".equals(s) )     next = USER;
      else if ( "S".equals(s) )     next = SOCKET;
      else if ( "T".equals(s) )     next = TIMER;
      else if ( "P".equals(s) )     next = WEBSERVICE;
      else if ( "JAVA".equals(s) )  next = JAVA;
      else if ( "ERP".equals(s) )   next = ERP;
      else if ( "W4".equals(s) )    next = W4;
      else if ( "L".equals(s) )     next = LOG;
      else {
        // The last tag stays in effect. Two payload tokens after one "E" create two EJB cells.
        switch(next) {
          case EJB: {
            EjbCell ec = new EjbCell();
            ec.load ( s );
            addResource ( ec );
          } break;
          case DEST: {
            DestinationCell dc = new DestinationCell();
            dc.load ( s );
            addResource ( dc );
          } break;
          case JCA: {
            JcaCell jc = new JcaCell();
            jc.load ( s );
            addResource ( jc );
          } break;
          // Both tags build the same WebCell type. addResource decides from the service location
          // whether it becomes webServiceCall or joins webService.
          case WEB:
          case WEBSERVICE: {
            WebCell wc = new WebCell();
            wc.load ( s );
            addResource ( wc );
          } break;
          case USER: {
            UserCell uc = new UserCell();
            uc.load ( s );
            addResource ( uc );
          } break;
          case SOCKET: {
            SocketCell sc = new SocketCell();
            sc.load ( s );
            addResource ( sc );
          } break;
          case TIMER: {
            TimerCell tc = new TimerCell();
            tc.load ( s );
            addResource ( tc );
          } break;
          case LOG: {
            LogCell lc = new LogCell();
            lc.load ( s );
            addResource( lc );
          } break;
          case JAVA: {
            JavaCell jac = new JavaCell();
            jac.load(s);
            addResource ( jac );
          } break;
          case ERP: {
            ErpCell erpc = new ErpCell();
            erpc.load(s);
            addResource ( erpc );
          } break;
          case W4: {
            W4Cell w4c = new W4Cell();
            w4c.load(s);
            addResource ( w4c );
          } break;
        }
      }
    }
  }

  /**
   * This is the only place where resources join the cell. It links each one back to this cell and
   * copies the process's stopped flag, so a resource added to a stopped process starts stopped.
   * For an array kind, a new array one element longer is built: adding to an ejb array of length 2
   * gives length 3 with the new cell at index 2.
   */
  public void addResource ( ResourceCell o ) {
    o.setProcessCell(this);
    o.setStopped(getProcess().isStopped());

    if ( o instanceof EjbCell ) {
      if ( ejb == null ) {
        ejb = new EjbCell[1];
        ejb[0] = (EjbCell) o;
      }
      else {
        EjbCell[] tmp = new EjbCell[ejb.length+1];
        System.arraycopy ( ejb, 0, tmp, 0, ejb.length );
        tmp[ejb.length] = (EjbCell) o;
        ejb = tmp;
      }
    }
    else if ( o instanceof DestinationCell ) {
      // A destination's gateway is linked back to this cell as well, because reset and the state
      // checks reach it through its destination.
      if ( ((DestinationCell)o).getGateway() != null ) {
        ((DestinationCell)o).getGateway().setProcessCell(this);
      }

      if ( destination == null ) {
        destination = new DestinationCell[1];
        destination[0] = (DestinationCell) o;
      }
      else {
        DestinationCell[] tmp = new DestinationCell[destination.length+1];
        System.arraycopy ( destination, 0, tmp, 0, destination.length );
        tmp[destination.length] = (DestinationCell) o;
        destination = tmp;
      }
    }
    else if ( o instanceof JcaCell ) {
      if ( connector == null ) {
        connector = new JcaCell[1];
        connector[0] = (JcaCell) o;
      }
      else {
        JcaCell[] tmp = new JcaCell[connector.length+1];
        System.arraycopy ( connector, 0, tmp, 0, connector.length );
        tmp[connector.length] = (JcaCell) o;
        connector = tmp;
      }
    }
    else if ( o instanceof WebCell ) {
      // A WebCell whose service location is non-empty replaces any earlier webServiceCall. A
      // WebCell whose location is null or empty is appended to webService.
      if ( ((WebCell)o).getServiceLocation() != null && ((WebCell)o).getServiceLocation().length() > 0 ) {
        webServiceCall = (WebCell) o;
      }
      else {
        if ( webService == null ) {
          webService = new WebCell[1];
          webService[0] = (WebCell) o;
        }
        else {
          WebCell[] tmp = new WebCell[webService.length+1];
          System.arraycopy ( webService, 0, tmp, 0, webService.length );
          tmp[webService.length] = (WebCell) o;
          webService = tmp;
        }
      }
    }
    else if ( o instanceof UserCell ) {
      // User, socket, timer and log each keep only the last cell added. An earlier one is dropped.
      user = (UserCell) o;
    }
    else if ( o instanceof SocketCell ) {
      socket = (SocketCell) o;
      if ( getProcess().isStopped() ) {
        socket.setStopped(true);
      }
    }
    else if ( o instanceof TimerCell ) {
      timer = (TimerCell) o;
      if ( getProcess().isStopped() ) {
        timer.setStopped(true);
      }
    }
    else if ( o instanceof LogCell ) {
      log = (LogCell) o;
      if ( getProcess().isStopped() ) {
        log.setStopped(true);
      }
    }
    else if ( o instanceof JavaCell ) {
      if ( java == null ) {
        java = new JavaCell[1];
        java[0] = (JavaCell) o;
      }
      else {
        JavaCell[] tmp = new JavaCell[java.length+1];
        System.arraycopy ( java, 0, tmp, 0, java.length );
        tmp[java.length] = (JavaCell) o;
        java = tmp;
      }
    }
  }

  @Override
  public String toString () {
    if ( displayName == null ) {
      if ( processName != null && processName.length() > 0 ) {
        displayName = applicationName +'/'+processName;
      }
      else {
        String s = process.getName();
        if ( s.startsWith("MessageDriven/apps/") ) {
          s = s.substring(19);
        }
        int pos = s.indexOf('/');
        if ( pos != -1 ) {
          s = s.substring ( pos+1 );
         }
        displayName = applicationName+'/'+s;
      }
    }

    return displayName;  // instanceof GraphModel: toString method is used to display the cell
  }

  /**
   * Counts the views that getViews will fill: 1 for the process, plus each visible EJB, plus every
   * destination, connector, web service and java cell, plus 1 for each single slot that is set.
   * Two visible EJBs out of three, one destination and a timer give 5. The two methods must count
   * the same cells, or getViews overruns or leaves null entries.
   */
  public int size () {
    int size = 1;
    
    if ( ejb != null ) for ( int i=0; i<ejb.length; i++ ) {
      if ( !ejb[i].isInvisible() ) size++;
    }
    if ( destination != null ) size += destination.length;
    if ( connector   != null ) size += connector.length;
    if ( webService  != null ) size += webService.length;
    if ( java        != null ) size += java.length;

    if ( user        != null ) size++;
    if ( socket      != null ) size++;
    if ( timer       != null ) size++;
    if ( webServiceCall != null ) size++;
    if ( log         != null ) size++;

    return size;
  }

  /**
   * Counts only the EJBs that are not invisible, the same ones that size and getViews include.
   */
  public int getEjbSize () {
    int size = 0;
    
    for ( int i=0; ejb != null && i<ejb.length; i++ ) {
      if ( !ejb[i].isInvisible() ) size++;
    }

    return size;
  }
  
  /**
   * Ranks the states as error, then warning, then info, then running. firstStatus is cleared only
   * when neither error nor warning applies, so getStatus is meaningful right after a call that
   * returned error or warning.
   */
  public int getState () {
    if ( inError() ) return ResourceCell.ERROR;

    if ( inWarning() ) return ResourceCell.WARNING;

    firstStatus = null;
    if ( hasInfo() ) return ResourceCell.INFO;
    
    return ResourceCell.RUNNING;
  }

  /**
   * Valid only after getState has run. Nothing else updates it.
   */
  public String getStatus () {
    return firstStatus;
  }

  public long getTime () {
    return firstTime;
  }

  /**
   * Scans the process, then the EJBs, the destinations with their gateways, the connectors and the
   * web services, and stops at the first error. For a resource it records that resource's cause
   * and time. When the process itself is in error, firstStatus and firstTime keep whatever an
   * earlier call left there. Java, socket, timer, log and webServiceCall are not checked.
   */
  boolean inError () {
    if ( getProcess().isInError() ) return true;
    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( ejb[i].isInError() ) { firstStatus = ejb[i].getErrorCause(); firstTime=ejb[i].getErrorTime(); return true; }
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( destination[i].isInError() )
        { firstStatus = destination[i].getErrorCause(); firstTime=destination[i].getErrorTime(); return true; }
      if ( destination[i].getGateway()!=null && destination[i].getGateway().isInError() )
        { firstStatus = destination[i].getGateway().getErrorCause(); firstTime=destination[i].getGateway().getErrorTime(); return true; }
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( connector[i].isInError() ) { firstStatus = connector[i].getErrorCause(); firstTime=connector[i].getErrorTime(); return true; }
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( webService[i].isInError() ) { firstStatus = webService[i].getErrorCause(); firstTime=webService[i].getErrorTime(); return true; }
    }

    return false;
  }

  /**
   * Writes a line to standard error for each cell in error, using the same letters reset uses,
   * except that connectors print as C instead of J.
   */
  public void printState () {
    if ( getProcess().isInError() ) System.err.println ( "P error" );//debug
    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( ejb[i].isInError() ) System.err.println ( "E["+i+"] error" );//debug
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( destination[i].isInError() ) System.err.println ( "D["+i+"] error" );//debug
      if ( destination[i].getGateway()!=null && destination[i].getGateway().isInError() ) System.err.println ( "G["+i+"] error" );//debug
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( connector[i].isInError() ) System.err.println ( "C["+i+"] error" );//debug
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( webService[i].isInError() ) System.err.println ( "W["+i+"] error" );//debug
    }
  }

  /**
   * For the process, error or inactivity counts as a warning and its full flag is not consulted.
   * For a resource, full or inactive counts, and when both are set the status written is "full".
   */
  boolean inWarning () {
    if ( getProcess().isInError() || getProcess().isInactive() ) return true;

    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( ejb[i].isFull() || ejb[i].isInactive() ) {
        firstStatus = ejb[i].isFull() ? "full" : "inactive";
        return true;
      }
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( destination[i].isFull() || destination[i].isInactive() ) {
        firstStatus = destination[i].isFull() ? "full" : "inactive";
        return true;
      }
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( connector[i].isFull() || connector[i].isInactive() ) {
        firstStatus = connector[i].isFull() ? "full" : "inactive";
        return true;
      }
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( webService[i].isFull() || webService[i].isInactive() ) {
        firstStatus = webService[i].isFull() ? "full" : "inactive";
        return true;
      }
    }

    return false;
  }

  /**
   * Covers the same cells as inError. Any stored info on one of them makes the aggregate state
   * info once no error or warning remains.
   */
  boolean hasInfo () {
    if ( getProcess().hasInfo() ) return true;

    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( ejb[i].hasInfo() ) return true;
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( destination[i].hasInfo() ) return true;
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( connector[i].hasInfo() ) return true;
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( webService[i].hasInfo() ) return true;
    }

    return false;
  }

  /**
   * Case-insensitive match against the EIS of the process, every array resource and each
   * destination gateway. A null argument returns false, and a null EIS on a cell never matches,
   * because equalsIgnoreCase(null) is false.
   */
  public boolean getEis ( String eis ) {
    if ( eis == null ) return false;

    if ( eis.equalsIgnoreCase(process.getEis()) ) return true;
    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( eis.equalsIgnoreCase(ejb[i].getEis()) ) return true;
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( eis.equalsIgnoreCase(destination[i].getEis()) ) return true;
      if ( destination[i].getGateway()!=null && eis.equalsIgnoreCase(destination[i].getGateway().getEis()) ) return true;
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( eis.equalsIgnoreCase(connector[i].getEis()) ) return true;
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( eis.equalsIgnoreCase(webService[i].getEis()) ) return true;
    }
    for ( int i=0; java!=null && i<java.length; i++ ) {
      if ( eis.equalsIgnoreCase(java[i].getEis()) ) return true;
    }

    return false;
  }
  
  /**
   * Lists the resources whose way is FROM_EXTERNAL. getOutgoingEis does the same for TO_EXTERNAL.
   */
  public String getIncomingEis () {
    return getEis(ResourceCell.FROM_EXTERNAL);
  }
  
  public String getOutgoingEis () {
    return getEis(ResourceCell.TO_EXTERNAL);
  }
  
  /**
   * Builds a comma-separated list of "eis:name", or just the name when the EIS is null or empty.
   * Examples: "crm:Orders, Billing". The order is EJBs, destinations, connectors, web services,
   * java cells, then socket, webServiceCall and timer. The process, gateways, user and log are not
   * included. Returns an empty string when nothing matches.
   */
  private String getEis ( int way ) {
    StringBuilder sb = new StringBuilder();
    
    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( way == ejb[i].getWay() ) {
        String s;
        if ( ejb[i].getEis() != null && ejb[i].getEis().length() > 0 ) s = ejb[i].getEis()+':'+ejb[i].getName();
        else s = ejb[i].getName();
        
        if ( sb.length() > 0 ) sb.append(", ");
        sb.append(s);
      }
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( way == destination[i].getWay() ) {
        String s;
        if ( destination[i].getEis() != null && destination[i].getEis().length() > 0 ) s = destination[i].getEis()+':'+destination[i].getName();
        else s = destination[i].getName();
        
        if ( sb.length() > 0 ) sb.append(", ");
        sb.append(s);
      }
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( way == connector[i].getWay() ) {
        String s;
        if ( connector[i].getEis() != null && connector[i].getEis().length() > 0 ) s = connector[i].getEis()+':'+connector[i].getName();
        else s = connector[i].getName();
        
        if ( sb.length() > 0 ) sb.append(", ");
        sb.append(s);
      }
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( way == webService[i].getWay() ) {
        String s;
        if ( webService[i].getEis() != null && webService[i].getEis().length() > 0 ) s = webService[i].getEis()+':'+webService[i].getName();
        else s = webService[i].getName();
        
        if ( sb.length() > 0 ) sb.append(", ");
        sb.append(s);
      }
    }
    for ( int i=0; java!=null && i<java.length; i++ ) {
      if ( way == java[i].getWay() ) {
        String s;
        if ( java[i].getEis() != null && java[i].getEis().length() > 0 ) s = java[i].getEis()+':'+java[i].getName();
        else s = java[i].getName();
        
        if ( sb.length() > 0 ) sb.append(", ");
        sb.append(s);
      }
    }
    
    if ( socket != null && way == socket.getWay() ) {
      String s;
      if ( socket.getEis() != null && socket.getEis().length() > 0 ) s = socket.getEis()+':'+socket.getName();
      else s = socket.getName();
      
      if ( sb.length() > 0 ) sb.append(", ");
      sb.append(s);
    }
    if ( webServiceCall != null && way == webServiceCall.getWay() ) {
      String s;
      if ( webServiceCall.getEis() != null && webServiceCall.getEis().length() > 0 ) s = webServiceCall.getEis()+':'+webServiceCall.getName();
      else s = webServiceCall.getName();
      
      if ( sb.length() > 0 ) sb.append(", ");
      sb.append(s);
    }
    if ( timer != null && way == timer.getWay() ) {
      String s;
      if ( timer.getEis() != null && timer.getEis().length() > 0 ) s = timer.getEis()+':'+timer.getName();
      else s = timer.getName();
      
      if ( sb.length() > 0 ) sb.append(", ");
      sb.append(s);
    }
    
    return sb.toString();    
  }
  
  /**
   * Uses the map as a set: each non-null EIS is both key and value, so repeated EIS names collapse
   * into one entry and the caller's map collects them across several processes.
   */
  public void getEis ( Map<String, String> map ) {
    if ( process.getEis() != null ) map.put(process.getEis(), process.getEis());

    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( ejb[i].getEis() != null ) map.put(ejb[i].getEis(), ejb[i].getEis());
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      if ( destination[i].getEis() != null ) map.put(destination[i].getEis(), destination[i].getEis());
      if ( destination[i].getGateway()!=null && destination[i].getGateway().getEis() != null ) map.put(destination[i].getGateway().getEis(), destination[i].getGateway().getEis());
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      if ( connector[i].getEis() != null ) map.put(connector[i].getEis(), connector[i].getEis());
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      if ( webService[i].getEis() != null ) map.put(webService[i].getEis(), webService[i].getEis());
    }
    for ( int i=0; java!=null && i<java.length; i++ ) {
      if ( java[i].getEis() != null ) map.put(java[i].getEis(), java[i].getEis());
    }
  }
  
  /**
   * Builds readable diagnostic text with one line per cell and kind labels such as EJB[i] and
   * JMS[i]. load cannot read this format; save is the form for storage.
   */
  public String display () {
    StringBuffer sb = new StringBuffer();
    
    sb.append("NAME=") .append(name).append(" ");
    sb.append("APPLICATION=") .append(applicationName).append('\n');
    if ( processName != null && processName.length() > 0 ) sb.append("ProcessName ") .append(processName).append('\n');
    sb.append("PROCESS ").append(process.display()).append('\n');
    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      sb.append("EJB[").append(i).append("] ").append(ejb[i].display()).append('\n');
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      sb.append("JMS[").append(i).append("] ").append(destination[i].display()).append('\n');
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      sb.append("JCA[").append(i).append("] ").append(connector[i].display()).append('\n');
    }    
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      sb.append("WEB[").append(i).append("] ").append(webService[i].display()).append('\n');
    } 
    if ( user != null ) {
      sb.append("USER").append('\n');
    }
    if ( socket != null ) {
      sb.append("SOCKET ").append(socket.display()).append('\n');
    }
    if ( timer != null ) {
      sb.append("TIMER ").append(timer.display()).append('\n');
    }
    if ( webServiceCall != null ) {
      sb.append("WSV ").append(webServiceCall.display()).append('\n');
    }
    for ( int i=0; java!=null && i<java.length; i++ ) {
      if ( java[i] instanceof ErpCell ) {
        sb.append("ERP[").append(i).append("] ").append(java[i].display()).append('\n');
      }
      else {
        sb.append("JAVA[").append(java[i].display()).append('\n');
      }
    }
    if ( log != null ) {
      sb.append("LOG ").append(log.display()).append('\n');
    }
    
    return sb.toString();
  }
  
  /**
   * Fills the array in a fixed order: process first, then visible EJBs, destinations, connectors,
   * web services, java cells, and finally the single slots. The length comes from size, which has
   * to count exactly the same cells.
   */
  public CellView[] getViews () {
    CellView[] views = new CellView[size()];
    int x = 0;
    
     views[x++] = process.getView();
    for ( int i=0; ejb!=null && i<ejb.length; i++ ) {
      if ( !ejb[i].isInvisible() ) views[x++] = ejb[i].getView();
    }
    for ( int i=0; destination!=null && i<destination.length; i++ ) {
      views[x++] = destination[i].getView();
    }
    for ( int i=0; connector!=null && i<connector.length; i++ ) {
      views[x++] = connector[i].getView();
    }
    for ( int i=0; webService!=null && i<webService.length; i++ ) {
      views[x++] = webService[i].getView();
    }
    for ( int i=0; java!=null && i<java.length; i++ ) {
      views[x++] = java[i].getView();
    }
    if ( user != null ) {
      views[x++] = user.getView();
    }
    if ( socket != null ) {
      views[x++] = socket.getView();
    }
    if ( timer != null ) {
      views[x++] = timer.getView();
    }
    if ( webServiceCall != null ) {
      views[x++] = webServiceCall.getView();
    }
    if ( log != null ) {
      views[x++] = log.getView();
    }
    
    return views;
  }
  
  /**
   * Strips an optional BEGIN_OF_FULL and then cuts the text at each END_PROCESS, passing the part
   * before it to a new cell's load. The loop stops when no marker is left or when a marker sits at
   * position 0, and any text after the last marker is ignored.
   */
  public static ProcessCell[] parse ( String content ) {
    if ( content.startsWith(Constant.BEGIN_OF_FULL) ) content = content.substring(Constant.BEGIN_OF_FULL.length());
    ArrayList<ProcessCell> l = new ArrayList<ProcessCell>();
    ProcessCell pc;
    int pos;
    while ( (pos=content.indexOf(Constant.END_PROCESS)) > 0 ) {
      // A segment that fails to load is printed and skipped, and parsing goes on with the next
      // segment. The result then simply lacks that process.
      try {
        pc = new ProcessCell();
        pc.load ( content.substring(0, pos) );
        l.add(pc);
      } catch ( Exception e ) {
        // Replaces the control separators with printable characters so the failed segment can be
        // read in the error output.
        System.err.println(content.substring(0, pos).replace('\1','|').replace('\f', '*')); //debug
        e.printStackTrace();
      }
      // Moves past the marker so the next search starts at the following process.
      content = content.substring(pos+Constant.END_PROCESS.length());
    }
    
    return l.toArray(new ProcessCell[l.size()]);
  }
  
  /**
   * Two cells are equal when their canonical names match, ignoring every resource. A null argument
   * fails the instanceof test and returns false.
   */
  @Override
  public boolean equals ( Object o ) {
    if ( o instanceof ProcessCell == false ) return false;
    
    return ((ProcessCell) o).getCanonicalName().equals(getCanonicalName());
  }    
  
  /**
   * Compares the structure field by field. Arrays must have the same length and match position by
   * position, so the same resources in a different order are not equal. name is not compared. user
   * and log are only checked for presence, while socket, timer and webServiceCall are compared in
   * full.
   */
  public boolean isEqual ( ProcessCell pc ) {
    if ( !ResourceCell.isEqual(applicationName, pc.applicationName) ) return false;
    if ( !ResourceCell.isEqual(applicationDescription, pc.applicationDescription) ) return false;
    if ( !ResourceCell.isEqual(processName, pc.processName) ) return false;

    if ( !process.isEqual(pc.process) ) return false;

    if ( ejb == null && pc.ejb != null ) return false;
    if ( ejb != null && pc.ejb == null ) return false;

    if ( ejb != null ) {
      if ( ejb.length != pc.ejb.length ) return false;

      for ( int i=0; i<ejb.length; i++ ) {
        if ( !ejb[i].isEqual(pc.ejb[i]) ) return false;
      }
    }
    else if ( pc.ejb != null ) return false;

    if ( destination != null ) {
      if ( pc.destination == null || destination.length != pc.destination.length ) return false;

      for ( int i=0; i<destination.length; i++ ) {
        if ( !destination[i].isEqual(pc.destination[i]) ) return false;
      }
    }
    else if ( pc.destination != null ) return false;

    if ( connector != null ) {
      if ( pc.connector == null || connector.length != pc.connector.length ) return false;

      for ( int i=0; i<connector.length; i++ ) {
        if ( !connector[i].isEqual(pc.connector[i]) ) return false;
      }
    }
    else if ( pc.connector != null ) return false;

    if ( webService != null ) {
      if ( pc.webService == null || webService.length != pc.webService.length ) return false;

      for ( int i=0; i<webService.length; i++ ) {
        if ( !webService[i].isEqual(pc.webService[i]) ) return false;
      }
    }
    else if ( pc.webService != null ) return false;

    if ( java != null ) {
      if ( pc.java == null || java.length != pc.java.length ) return false;

      for ( int i=0; i<java.length; i++ ) {
        if ( !java[i].isEqual(pc.java[i]) ) return false;
      }
    }
    else if ( pc.java != null ) return false;

    if ( webServiceCall == null ) { if ( pc.webServiceCall != null ) return false; }
    else {
      if ( !webServiceCall.isEqual(pc.webServiceCall) ) return false;
    }

    if ( user == null && pc.user != null ) return false;
    if ( user != null && pc.user == null ) return false;

    if ( socket == null ) { if ( pc.socket != null ) return false; }
    else {
      if ( !socket.isEqual(pc.socket) ) return false;
    }

    if ( timer == null ) { if ( pc.timer != null ) return false; }
    else {
      if ( !timer.isEqual(pc.timer) ) return false;
    }

    if ( log == null && pc.log != null ) return false;
    if ( log != null && pc.log == null ) return false;

    return true;
  }
  
  /**
   * Takes runtime state from pc, matching resources by jndiName rather than by position, so a
   * reordered or extended configuration keeps the state of resources that still exist. A resource
   * with a null jndiName, or with no match in pc, keeps its own state. Nothing is copied for java,
   * user, socket, timer, webServiceCall or log.
   */
  public void copyStates ( ProcessCell pc ) {
    process.copyStates(pc.process);
    
    if ( ejb != null && pc.ejb != null ) {
      for ( int i=0; i<ejb.length; i++ ) {
        for ( int j=0; j<pc.ejb.length; j++ ) {
          if ( ejb[i].jndiName != null && ejb[i].jndiName.equals(pc.ejb[j].jndiName) ) {
            ejb[i].copyStates(pc.ejb[j]);
            break;
          }
        }
      }
    }

    if ( destination != null && pc.destination != null ) {
      for ( int i=0; i<destination.length; i++ ) {
        for ( int j=0; j<pc.destination.length; j++ ) {
          if ( destination[i].jndiName != null && destination[i].jndiName.equals(pc.destination[j].jndiName) ) {
            destination[i].copyStates(pc.destination[j]);
            break;
          }
        }
      }
    }
    
    if ( connector != null && pc.connector != null ) {
      for ( int i=0; i<connector.length; i++ ) {
        for ( int j=0; j<pc.connector.length; j++ ) {
          if ( connector[i].jndiName != null && connector[i].jndiName.equals(pc.connector[j].jndiName) ) {
            connector[i].copyStates(pc.connector[j]);
            break;
          }
        }
      }
    }
   
    if ( webService != null && pc.webService != null ) {
      for ( int i=0; i<webService.length; i++ ) {
        for ( int j=0; j<pc.webService.length; j++ ) {
          if ( webService[i].jndiName != null && webService[i].jndiName.equals(pc.webService[j].jndiName) ) {
            webService[i].copyStates(pc.webService[j]);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Uses the current position of the main vertex as the circle's anchor. Subtracting the radius
   * here cancels the addition in setCircle(int,int), so the main vertex stays where it is.
   */
  void setCircle () {
    Rectangle2D b = GraphConstants.getBounds ( children[0].getAttributes() );
    int x = (int) b.getX();
    int y = (int) b.getY();
    
    setCircle ( x-DomainSuperviser.defaultRay, y-DomainSuperviser.defaultRay );
  }
  
  /**
   * Places the main vertex at (x+R, y+R), where R is DomainSuperviser.defaultRay, and vertex i at
   * angle i*phi clockwise from the top. With four vertices, R=100 and x=y=0, phi is pi/2 and the
   * top-left corners land at (100,0), (200,100), (100,200) and (0,100). The coordinates set the
   * corner of each frame, not its centre.
   */
  void setCircle ( int x, int y ) {
    ArrayList vertices = setRay();
    
    double phi = 2*Math.PI/vertices.size();    
    
    Rectangle2D main = GraphConstants.getBounds ( children[0].getAttributes() );
    main.setFrame(x+DomainSuperviser.defaultRay, y+DomainSuperviser.defaultRay, main.getWidth(), main.getHeight());
    
    for ( int i=0; i<vertices.size(); i++ ) {
      Rectangle2D bounds = GraphConstants.getBounds(((DefaultGraphCell)vertices.get(i)).getAttributes());
      bounds.setFrame(x+DomainSuperviser.defaultRay+DomainSuperviser.defaultRay*Math.sin(i*phi), y+DomainSuperviser.defaultRay-DomainSuperviser.defaultRay*Math.cos(i*phi), bounds.getWidth(), bounds.getHeight());
    }
    
    // Finally centres this cell's own frame on the main vertex, so it overlaps the hub of the
    // circle.
    Rectangle2D bounds = GraphConstants.getBounds(getAttributes());
    double centerX = main.getX()+main.getWidth()/2.0;
    double centerY = main.getY()+main.getHeight()/2.0;

    bounds.setFrame(centerX-bounds.getWidth()/2.0, centerY-bounds.getHeight()/2.0, bounds.getWidth(), bounds.getHeight());
  }
  
  /**
   * Returns the children after index 0 that are not edges, in array order, and this order fixes
   * each vertex's angle in setCircle. Returns an empty list when children is null.
   */
  ArrayList setRay () {
    ArrayList<DefaultGraphCell> vertices = new ArrayList<DefaultGraphCell>();

    if ( children == null ) return vertices;
    
    int max = 0;
    for ( int i=1; i<children.length; i++ ) {
      if ( children[i] instanceof DefaultEdge == false ) {
        vertices.add(children[i]);
        Rectangle2D bounds = GraphConstants.getBounds(children[i].getAttributes());
        if ( bounds != null ) {
          max = (int) Math.max(max, Math.max(bounds.getWidth()/2.0, bounds.getHeight()));
        }
      }
    }
      
    return vertices;
  }
  
  /**
   * Shifts every non-edge child, children[0] included, by this cell's current position minus (bx,
   * by), truncated to whole pixels. A cell moved from (10,20) to (50,20) and called with (10,20)
   * shifts each child by dx=40, dy=0. Edges are not moved.
   */
  void translate ( int bx, int by ) {
    if ( children == null ) return;
    
    Rectangle2D bounds = GraphConstants.getBounds(getAttributes());
    int dx = (int) bounds.getX() - bx;
    int dy = (int) bounds.getY() - by;
    
    for ( int i=0; i<children.length; i++ ) {
      if ( children[i] instanceof DefaultEdge == false ) {
        Rectangle2D b = GraphConstants.getBounds(children[i].getAttributes());
        b.setFrame(b.getX()+dx, b.getY()+dy, b.getWidth(), b.getHeight());
      }
    }
  }
  
  void setPosition ( int x, int y ) {
    Rectangle2D bounds = GraphConstants.getBounds(getAttributes());
    int ox = (int) bounds.getX();
    int oy = (int) bounds.getY();
  
    // translate() moves the children by the cell's current place less the old one, so the new
    // frame has to be set before it is called.
    bounds.setFrame(x, y, bounds.getWidth(), bounds.getHeight());
    
    translate ( ox, oy );
  }
  
  /**
   * A leaf view uses this cell's own frame. Otherwise the result is the union of the views from
   * getViews, so every resource cell must have a view by then.
   */
  Rectangle2D getBounds () {
    if ( view.isLeaf() ) return GraphConstants.getBounds(getAttributes());
    
    return GraphLayoutCache.getBounds(getViews());
  }

  /**
   * Picks the first non-empty value among the application description, the process description and
   * processName, and otherwise returns name, which may be null.
   */
  String getDescription () {
    if ( applicationDescription != null && applicationDescription.length() > 0 ) return applicationDescription;
    if ( process.getDescription() != null && process.getDescription().length() > 0 ) return process.getDescription();
    if ( processName != null && processName.length() > 0 ) return processName;

    return name;
  }

  /**
   * True only when none of the process, EJBs, destinations, gateways, connectors, web services or
   * timer is stopped. Java, socket, log, user and webServiceCall do not count. A process with no
   * resources gives the inverse of process.isStopped().
   */
  public boolean isAllEnabled () {
    if ( process.isStopped() ) return false;

    if ( ejb != null ) for ( int i=0; i<ejb.length; i++ ) {
      if ( ejb[i].isStopped() ) return false;
    }
    if ( destination != null ) for ( int i=0; i<destination.length; i++ ) {
      if ( destination[i].isStopped() ) return false;
      if ( destination[i].getGateway() != null && destination[i].getGateway().isStopped() ) return false;
    }
    if ( connector != null ) for ( int i=0; i<connector.length; i++ ) {
      if ( connector[i].isStopped() ) return false;
    }
    if ( webService != null ) for ( int i=0; i<webService.length; i++ ) {
      if ( webService[i].isStopped() ) return false;
    }
    if ( timer != null && timer.isStopped() ) return false;

    return true;
  }

  /**
   * The mirror of isAllEnabled over the same cells: true only when every one of them is stopped.
   * isAllEnabled and isAllDisabled are both false when the cells are mixed.
   */
  public boolean isAllDisabled () {
    if ( !process.isStopped() ) return false;

    if ( ejb != null ) for ( int i=0; i<ejb.length; i++ ) {
      if ( !ejb[i].isStopped() ) return false;
    }
    if ( destination != null ) for ( int i=0; i<destination.length; i++ ) {
      if ( !destination[i].isStopped() ) return false;
      if ( destination[i].getGateway() != null && !destination[i].getGateway().isStopped() ) return false;
    }
    if ( connector != null ) for ( int i=0; i<connector.length; i++ ) {
      if ( !connector[i].isStopped() ) return false;
    }
    if ( webService != null ) for ( int i=0; i<webService.length; i++ ) {
      if ( !webService[i].isStopped() ) return false;
    }
    if ( timer!= null && !timer.isStopped() ) return false;

    return true;
  }
}
