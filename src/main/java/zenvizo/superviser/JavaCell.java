/*
 * A ResourceCell that also carries a class name through its form-feed text format. save appends
 * the name after the parent's fields, and load skips the NB_FIELDS tokens the parent reads before
 * taking the next one.
 */
package zenvizo.superviser;

import zenvizo.util.StringParser;

public class JavaCell extends ResourceCell {

  static final long serialVersionUID=988398530826037609L;
  String className;

  public String getClassName() {
    return className;
  }

  public void setClassName(String n) {
    className=n;
  }

  public String save() {
    StringBuffer sb=new StringBuffer(super.save());
    // A null class name is written as empty text, so the field keeps its position.
    sb.append("\f").append(className!=null ? className : "");
    return sb.toString();
  }

  public void load(String str) {
    super.load(str);
    StringParser sp=new StringParser(str,"\f");
    for (int i=0;i<NB_FIELDS;i++) {
      sp.nextToken();
    }
    // Only the first extra token sets the class name; any later tokens are read and ignored.
    for (int i=0;sp.hasMoreTokens();i++) {
      String s=sp.nextToken();
      switch (i) {
        case 0:
          setClassName(s);
          break;
      }
    }
  }

  public String display() {
    StringBuffer sb=new StringBuffer(super.display());
    sb.append(" className=").append(className!=null ? className : "");
    return sb.toString();
  }

  public String toString() {
    return name;
  }

  public boolean isEqual(JavaCell wc) {
    if (!super.isEqual(wc)) {
      return false;
    }
    // The class name is compared with ResourceCell's two-argument isEqual, and only after the
    // inherited fields match.
    if (!super.isEqual(className, wc.className)) {
      return false;
    }
    return true;
  }
}
