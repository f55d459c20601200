/* Stand-in for the maker's zenvizo.jms.gw.QueueEndpointDefinition: the members Superviser uses, nothing more. */
package zenvizo.jms.gw;

/** Gateway endpoint definition of type queue; Superviser only tests for the type. */
public class QueueEndpointDefinition {
}
