/* Stand-in for the maker's zenvizo.record.cci.DomData: the members Superviser calls, nothing more. */
package zenvizo.record.cci;

import org.w3c.dom.Element;

/** A leaf element: a name and a text value. */
public class DomData extends DomElement {
  DomData(Element e) {
    element = e;
  }

  public String getName() {
    return element.getTagName();
  }

  /** @return the text of the element, null when it is empty. */
  public Object getValue() {
    return element.hasChildNodes() ? element.getTextContent() : null;
  }

  public void setValue(Object value) {
    element.setTextContent(value == null ? null : value.toString());
  }
}
