/* Stand-in for the maker's zenvizo.jms.gw.TopicEndpointDefinition: the members Superviser uses, nothing more. */
package zenvizo.jms.gw;

/** Gateway endpoint definition of type topic; Superviser only tests for the type. */
public class TopicEndpointDefinition {
}
