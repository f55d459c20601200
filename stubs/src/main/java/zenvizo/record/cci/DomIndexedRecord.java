/* Stand-in for the maker's zenvizo.record.cci.DomIndexedRecord: the members Superviser calls, nothing more. */
package zenvizo.record.cci;

import org.w3c.dom.Element;

/** A record whose child elements are read by position: new DomIndexedRecord(), then parse(xml). */
public class DomIndexedRecord extends DomRecord {
  public DomIndexedRecord() {
  }

  DomIndexedRecord(Element e) {
    element = e;
  }

  DomRecord record(Element e) {
    return new DomIndexedRecord(e);
  }

  /** @return the number of child elements. */
  public int size() {
    return children(element, null).size();
  }

  /** @return the i-th child element, a DomData or a DomIndexedRecord. */
  public Object get(int i) {
    return wrap(children(element, null).get(i));
  }
}
