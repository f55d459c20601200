/*
 * A server list manager for the superviser that can load server entries from a context file and
 * save the whole list back as XML.
 */
package zenvizo.superviser;

import java.io.File;

import zenvizo.adt.ADTContext;
import zenvizo.adt.ADTServer;
import zenvizo.adt.ADTServerModel;
import zenvizo.adt.ServerListManager;
import zenvizo.adt.common.ServerListModel;
import zenvizo.util.FileUtility;

public class SuperviserListManager
    extends ServerListManager {

    /**
     * Only the two-argument constructor sets this. The other constructors pass the context file to
     * the superclass but leave this null, so saveServers falls back to the default location.
     */
    File file;

    public SuperviserListManager() {
        super(null, null);
    }

    public SuperviserListManager(File contextFile) {
        super(null, contextFile);
    }

    public SuperviserListManager(ServerListModel slModel) {
        super(slModel, null);
    }

    public SuperviserListManager(ServerListModel slModel, File contextFile) {
        super(slModel, contextFile);
        file = contextFile;
    }

    /**
     * A missing path or a directory is ignored. Each server read from the file that has a non-null
     * name is wrapped in an ADTServerModel and added, and unnamed entries are skipped.
     */
    public void initServerList(File contextFile) {
        if( contextFile.exists() && contextFile.isFile() ) {
            String name = null;
            ADTServer[] servers = initADTServersArray(contextFile);
            if (servers != null) {
                for (int i = 0; i < servers.length; i++) {
                    name = servers[i].getName();
                    if (name != null) addADTServer(new ADTServerModel(servers[i],null)); 
                }
            }
        }
    }


    public void saveServers()
        throws Exception {
        // With no file set, the default is superviser.xml in a .zenvizo directory under the user
        // home. The directory is created if absent, and the choice is kept for later saves.
        if( file == null ) {
            StringBuilder sb = new StringBuilder(System.getProperty("user.home") );
            sb.append(File.separatorChar).append(".zenvizo");
            File dir = new File(sb.toString());
            dir.mkdirs();
            file = new File(dir,"superviser.xml");
        }
        // Collects the ADTServer of every list entry, in list order, into a context that is
        // written to the file as XML.
        ADTContext ctx = new ADTContext();
        ADTServer[] srv = new ADTServer[this.size()];
        for( int i=0; i<srv.length; i++ ) srv[i] = getADTServer(i).getADTServer();
        ctx.setADTServers(srv);
        FileUtility.WriteToXml(file, ctx, true);
    }

    

}
