/* Stand-in for the maker's zenvizo.jms.gw.MailEndpointDefinition: the members Superviser uses, nothing more. */
package zenvizo.jms.gw;

/** Gateway endpoint definition of type mail; Superviser only tests for the type. */
public class MailEndpointDefinition {
}
