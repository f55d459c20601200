/* Stand-in for the maker's zenvizo.jms.gw.HttpEndpointDefinition: the members Superviser uses, nothing more. */
package zenvizo.jms.gw;

/** Gateway endpoint definition of type http; Superviser only tests for the type. */
public class HttpEndpointDefinition {
}
