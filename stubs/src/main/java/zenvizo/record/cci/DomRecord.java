/* Stand-in for the maker's zenvizo.record.cci.DomRecord: the members Superviser calls, nothing more. */
package zenvizo.record.cci;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** An element holding other elements; the root record is the document element. */
public abstract class DomRecord extends DomElement {
  public String getRecordName() {
    return element.getTagName();
  }

  /** Makes this record the root element of the given XML text. */
  public void parse(String xml) {
    try {
      element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("bad XML: " + e.getMessage(), e);
    }
  }

  /** @return a record of this record's kind for e. */
  abstract DomRecord record(Element e);

  /** @return the view of a child: a record when it has element children, else a DomData. */
  DomElement wrap(Element e) {
    return children(e, null).isEmpty() ? new DomData(e) : record(e);
  }
}
