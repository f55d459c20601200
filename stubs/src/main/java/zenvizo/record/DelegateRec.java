/* Stand-in for the maker's zenvizo.record.DelegateRec: the members Superviser calls, nothing more. */
package zenvizo.record;

import zenvizo.record.cci.DomMappedRecord;

/** Record factory. */
public class DelegateRec {
  /** @return an empty mapped record, to be filled by parse(xml). */
  public static DomMappedRecord createMappedRecord() {
    return new DomMappedRecord();
  }
}
