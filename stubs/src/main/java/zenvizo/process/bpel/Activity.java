/* Stand-in for the maker's zenvizo.process.bpel.Activity: the members Superviser calls, nothing more. */
package zenvizo.process.bpel;

import org.w3c.dom.Element;

/** One step of a process: its name (the element name when none is given) and its sequence number. */
public class Activity {
  String name;
  int sequenceNumber;

  Activity(Element e, int seq) {
    name = e.hasAttribute("name") ? e.getAttribute("name") : e.getTagName();
    sequenceNumber = seq;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public String getName() {
    return name;
  }

  /** @return the name, the label of the activity in a diagram. */
  public String toString() {
    return name;
  }

  /** @return the attribute value, or null. */
  static String attr(Element e, String name) {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }
}
