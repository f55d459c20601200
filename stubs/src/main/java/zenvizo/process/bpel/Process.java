/* Stand-in for the maker's zenvizo.process.bpel.Process: the members Superviser calls, nothing more. */
package zenvizo.process.bpel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A process definition read from XML:
 * <pre>
 * &lt;process name="order"&gt;
 *   &lt;definitions&gt;&lt;message name="order" uri="urn:order"/&gt;...&lt;/definitions&gt;
 *   &lt;receive name="getOrder" input="order"/&gt;
 *   &lt;invoke name="check" input="order" output="stock"&gt;&lt;inputAttachment message="file"/&gt;&lt;/invoke&gt;
 *   &lt;userWork name="approve" input="stock" expirable="true"/&gt;
 * &lt;/process&gt;
 * </pre>
 * Every child element but definitions is an activity, numbered from 0 in document order;
 * one with an input or output message is an Operation. The first receive and the first userWork
 * are firstReceive and firstUserWork, the others are in receive and userWork; the activities with
 * expirable="true" are in expirable.
 */
public class Process {
  public Activity firstReceive, firstUserWork;
  public Activity[] receive, userWork, expirable;
  Activity[] activities = new Activity[0];
  Definitions definitions = new Definitions(new ArrayList<Message>());

  public void load(String xml) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    List<Activity> all = new ArrayList<Activity>(), rec = new ArrayList<Activity>(),
        uw = new ArrayList<Activity>(), exp = new ArrayList<Activity>();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element))
        continue;
      Element e = (Element) n;
      String tag = e.getTagName();
      if (tag.equals("definitions")) {
        List<Message> l = new ArrayList<Message>();
        for (Node m = e.getFirstChild(); m != null; m = m.getNextSibling())
          if (m instanceof Element)
            l.add(new Message((Element) m));
        definitions = new Definitions(l);
        continue;
      }
      Activity a = e.hasAttribute("input") || e.hasAttribute("output") ? new Operation(e, all.size()) : new Activity(e, all.size());
      all.add(a);
      if (tag.equals("receive")) {
        if (firstReceive == null)
          firstReceive = a;
        else
          rec.add(a);
      } else if (tag.equals("userWork")) {
        if (firstUserWork == null)
          firstUserWork = a;
        else
          uw.add(a);
      }
      if ("true".equals(e.getAttribute("expirable")))
        exp.add(a);
    }
    activities = all.toArray(new Activity[0]);
    receive = rec.toArray(new Activity[0]);
    userWork = uw.toArray(new Activity[0]);
    expirable = exp.toArray(new Activity[0]);
  }

  public Definitions getDefinitions() {
    return definitions;
  }

  /** @return every activity, in sequence-number order (for the process diagram). */
  public Activity[] getActivities() {
    return activities;
  }
}
