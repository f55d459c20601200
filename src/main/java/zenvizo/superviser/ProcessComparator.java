package zenvizo.superviser;

import java.util.Comparator;

/**
 * Orders dialog rows (Object[]) by the process name in column 1, ignoring case.
 */
public class ProcessComparator implements Comparator<Object> {
  public int compare(Object o1, Object o2) {
    return ((String) ((Object[]) o1)[1]).compareToIgnoreCase((String) ((Object[]) o2)[1]);
  }
}
