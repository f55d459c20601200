/* Stand-in for the maker's zenvizo.record.cci.DomMappedRecord: the members Superviser calls, nothing more. */
package zenvizo.record.cci;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A record whose child elements are read by name, like a map from a name to the children of that name.
 * Paths are child names joined by '/', relative to this record: "a/b".
 */
public class DomMappedRecord extends DomRecord {
  MetaData metaData;

  /** Properties that drive assemble(): indent, tab, header, xmlns, cdata-encoding (generate-all is always on). */
  public static class MetaData extends HashMap<String, String> {
    public void putProperty(String name, String value) {
      put(name, value);
    }

    boolean is(String name, boolean dflt) {
      return containsKey(name) ? "true".equals(get(name)) : dflt;
    }
  }

  public DomMappedRecord() {
  }

  DomMappedRecord(Element e) {
    element = e;
  }

  DomRecord record(Element e) {
    return new DomMappedRecord(e);
  }

  public void createMetaData() {
    metaData = new MetaData();
  }

  public MetaData getMetaData() {
    if (metaData == null)
      createMetaData();
    return metaData;
  }

  /** @return the element at path, or null. */
  Element find(String path, boolean create) {
    Element e = element;
    for (String name : path.split("/")) {
      List<Element> l = children(e, name);
      if (l.isEmpty() && !create)
        return null;
      e = l.isEmpty() ? (Element) e.appendChild(e.getOwnerDocument().createElement(name)) : l.get(0);
    }
    return e;
  }

  /** @return the first element at path (a DomData or a DomMappedRecord), or null. */
  public Object getFirst(String path) {
    Element e = find(path, false);
    return e == null ? null : wrap(e);
  }

  /** @return the value of the DomData at path, or null. */
  public Object getFirstValue(String path) {
    Object o = getFirst(path);
    return o instanceof DomData ? ((DomData) o).getValue() : null;
  }

  /** @return the children named key as a DomElement[], or null when there is none. */
  public Object get(Object key) {
    List<Element> l = children(element, (String) key);
    if (l.isEmpty())
      return null;
    DomElement[] de = new DomElement[l.size()];
    for (int i = 0; i < de.length; i++)
      de[i] = wrap(l.get(i));
    return de;
  }

  /** Sets the text at path, creating the missing elements. */
  public void put(Object path, Object value) {
    find((String) path, true).setTextContent(value == null ? null : value.toString());
  }

  /** Removes every child named key. */
  public void remove(Object key) {
    for (Element e : children(element, (String) key))
      element.removeChild(e);
  }

  /** @return the names of the children, in document order. */
  public Set<String> keySet() {
    Set<String> s = new LinkedHashSet<String>();
    for (Element e : children(element, null))
      s.add(e.getTagName());
    return s;
  }

  /** @return this record as XML text (a String), shaped by the metadata properties. */
  public Object assemble() {
    MetaData m = getMetaData();
    StringBuilder sb = new StringBuilder();
    if (m.is("header", true))
      sb.append("<?xml version=\"1.0\"?>\n");
    String tab = null;
    if (m.is("indent", false))
      tab = " ".repeat(m.containsKey("tab") ? Integer.parseInt(m.get("tab")) : 2);
    write(element, sb, "", tab, m.is("xmlns", true), m.is("cdata-encoding", false));
    return sb.toString();
  }

  static void write(Element e, StringBuilder sb, String pad, String tab, boolean xmlns, boolean cdata) {
    sb.append(pad).append('<').append(e.getTagName());
    NamedNodeMap a = e.getAttributes();
    for (int i = 0; i < a.getLength(); i++) {
      Node n = a.item(i);
      if (xmlns || !n.getNodeName().matches("xmlns(:.*)?"))
        sb.append(' ').append(n.getNodeName()).append("=\"").append(escape(n.getNodeValue())).append('"');
    }
    if (!e.hasChildNodes()) {
      sb.append("/>");
      return;
    }
    sb.append('>');
    boolean leaf = children(e, null).isEmpty();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) {
        if (tab != null)
          sb.append('\n');
        write((Element) c, sb, tab == null ? "" : pad + tab, tab, xmlns, cdata);
      } else if (c instanceof Text && (leaf || c.getNodeValue().trim().length() > 0)) {
        String s = c.getNodeValue();
        if (cdata && (s.indexOf('<') >= 0 || s.indexOf('&') >= 0))
          sb.append("<![CDATA[").append(s.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
        else
          sb.append(escape(s));
      }
    }
    if (!leaf && tab != null)
      sb.append('\n').append(pad);
    sb.append("</").append(e.getTagName()).append('>');
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
