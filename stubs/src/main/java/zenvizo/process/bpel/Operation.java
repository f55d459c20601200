/* Stand-in for the maker's zenvizo.process.bpel.Operation: the members Superviser calls, nothing more. */
package zenvizo.process.bpel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An activity that carries messages: attributes input, output, typedInput, typedOutput, and children
 * &lt;inputAttachment message="..."/&gt;, &lt;outputAttachment message="..."/&gt;.
 */
public class Operation extends Activity {
  String input, typedInput, output, typedOutput;
  Attachment[] inputAttachment, outputAttachment;

  /** A message attached to an operation. */
  public static class Attachment {
    String messageName;

    Attachment(String m) {
      messageName = m;
    }

    public String getMessageName() {
      return messageName;
    }
  }

  Operation(Element e, int seq) {
    super(e, seq);
    input = attr(e, "input");
    typedInput = attr(e, "typedInput");
    output = attr(e, "output");
    typedOutput = attr(e, "typedOutput");
    inputAttachment = attachments(e, "inputAttachment");
    outputAttachment = attachments(e, "outputAttachment");
  }

  /** @return the attachments declared by the children named tag, or null when there is none. */
  static Attachment[] attachments(Element e, String tag) {
    List<Attachment> l = new ArrayList<Attachment>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (tag.equals(n.getNodeName()))
        l.add(new Attachment(((Element) n).getAttribute("message")));
    return l.isEmpty() ? null : l.toArray(new Attachment[0]);
  }

  public String getInput() {
    return input;
  }

  public String getTypedInput() {
    return typedInput;
  }

  public String getOutput() {
    return output;
  }

  public String getTypedOutput() {
    return typedOutput;
  }

  public Attachment[] getInputAttachment() {
    return inputAttachment;
  }

  public Attachment[] getOutputAttachment() {
    return outputAttachment;
  }
}
