/*
 * A ResourceCell that also holds a URL, saved as one more form-feed field after the parent's
 * fields and read back by load after skipping the NB_FIELDS parent tokens.
 */
package zenvizo.superviser;

import zenvizo.util.StringParser;

public class JcaCell extends ResourceCell {

  static final long serialVersionUID=-5025339468799693334L;
  String url;

  public String getUrl() {
    return url;
  }

  public void setUrl(String n) {
    url=n;
  }

  public String save() {
    StringBuffer sb=new StringBuffer(super.save());
    // A null URL is saved as empty text, so the field after the parent's keeps its position.
    sb.append("\f").append(url!=null ? url : "");
    return sb.toString();
  }

  public void load(String str) {
    super.load(str);
    StringParser sp=new StringParser(str,"\f");
    for (int i=0;i<NB_FIELDS;i++) {
      sp.nextToken();
    }
    // Only the first extra token sets the URL; any later tokens are read and ignored.
    for (int i=0;sp.hasMoreTokens();i++) {
      String s=sp.nextToken();
      switch (i) {
      case 0:
        setUrl(s);
        break;
      }
    }
  }

  public String display() {
    StringBuffer sb=new StringBuffer(super.display());
    sb.append(" url=").append(url!=null ? url : "");
    return sb.toString();
  }

  public String toString() {
    return name;
  }

  public boolean isEqual(JcaCell jc) {
    if (!super.isEqual(jc)) {
      return false;
    }
    if (!super.isEqual(url, jc.url)) {
      return false;
    }
    return true;
  }
}
