/* Stand-in for the maker's zenvizo.jms.gw.SmbEndpointDefinition: the members Superviser uses, nothing more. */
package zenvizo.jms.gw;

/** Gateway endpoint definition of type smb; Superviser only tests for the type. */
public class SmbEndpointDefinition {
}
