/* Stand-in for the maker's zenvizo.adt.server.ServerModel: the members Superviser calls, nothing more. */
package zenvizo.adt.server;

import zenvizo.adt.ADTServer;

/** A new, empty server definition. */
public class ServerModel extends ADTServer {
}
