/* Stand-in for the maker's zenvizo.jms.MailMessage: the members Superviser and the stand-in server call, nothing more. */
package zenvizo.jms;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mail message kept as a JMS file (Java-serialized). toString gives it as XML:
 * &lt;mail-message&gt; with the children name, subject, text, from*, to*, cc*, bcc* and
 * attachment* (each with name, file and mime), null values left out.
 */
public class MailMessage implements Serializable {
  private static final long serialVersionUID = 1L;
  private String name;
  private String subject;
  private String text;
  private String[] from;
  private String[] to;
  private String[] cc;
  private String[] bcc;
  /** Each entry is {name, file, mime}. */
  private final ArrayList<String[]> attachments = new ArrayList<String[]>();

  public void setName(String name) {
    this.name = name;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setFrom(String[] from) {
    this.from = from;
  }

  public void setTo(String[] to) {
    this.to = to;
  }

  public void setCc(String[] cc) {
    this.cc = cc;
  }

  public void setBcc(String[] bcc) {
    this.bcc = bcc;
  }

  /** Adds an attachment: its name, the file holding it and its mime type. */
  public void addAttachment(String name, String file, String mime) {
    attachments.add(new String[] {name, file, mime});
  }

  /** Removes the attachments of that name. */
  public void removeAttachment(String name) {
    attachments.removeIf(a -> a[0].equals(name));
  }

  /** The attachment names, or null when there is none. */
  public String[] getAttachmentName() {
    if (attachments.isEmpty()) return null;
    String[] t = new String[attachments.size()];
    for (int i = 0; i < t.length; i++) t[i] = attachments.get(i)[0];
    return t;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("<mail-message>");
    add(sb, "name", name);
    add(sb, "subject", subject);
    add(sb, "text", text);
    add(sb, "from", from);
    add(sb, "to", to);
    add(sb, "cc", cc);
    add(sb, "bcc", bcc);
    for (String[] a : attachments) {
      sb.append("<attachment>");
      add(sb, "name", a[0]);
      add(sb, "file", a[1]);
      add(sb, "mime", a[2]);
      sb.append("</attachment>");
    }
    return sb.append("</mail-message>").toString();
  }

  private static void add(StringBuilder sb, String tag, String... values) {
    if (values == null) return;
    for (String v : values) {
      if (v == null) continue;
      sb.append('<').append(tag).append('>');
      sb.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
      sb.append("</").append(tag).append('>');
    }
  }
}
