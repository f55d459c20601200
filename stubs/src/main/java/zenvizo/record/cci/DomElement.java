/* Stand-in for the maker's zenvizo.record.cci.DomElement: the members Superviser calls, nothing more. */
package zenvizo.record.cci;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A view on one element of an XML DOM. An element with element children is a record,
 * any other element is a DomData leaf.
 */
public abstract class DomElement {
  Element element;

  /** @return the attribute value, null when the element has no such attribute. */
  public String getAttribute(String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /** Sets an attribute; a null value removes it. */
  public void setAttribute(String name, String value) {
    if (value == null)
      element.removeAttribute(name);
    else
      element.setAttribute(name, value);
  }

  /** @return the child elements of e named name (all of them when name is null). */
  static List<Element> children(Element e, String name) {
    List<Element> l = new ArrayList<Element>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element && (name == null || name.equals(c.getNodeName())))
        l.add((Element) c);
    return l;
  }
}
