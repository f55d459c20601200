/* Stand-in for the maker's zenvizo.jms.gw.FtpEndpointDefinition: the members Superviser uses, nothing more. */
package zenvizo.jms.gw;

/** Gateway endpoint definition of type ftp; Superviser only tests for the type. */
public class FtpEndpointDefinition {
}
