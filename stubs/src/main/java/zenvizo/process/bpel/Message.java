/* Stand-in for the maker's zenvizo.process.bpel.Message: the members Superviser calls, nothing more. */
package zenvizo.process.bpel;

import org.w3c.dom.Element;

/** A message declaration: &lt;message name="..." uri="..."/&gt;. */
public class Message {
  String name, uri;

  Message(Element e) {
    name = e.getAttribute("name");
    uri = e.getAttribute("uri");
  }

  public String getName() {
    return name;
  }

  /** @return the message type uri, "" when none is given. */
  public String getUri() {
    return uri;
  }
}
