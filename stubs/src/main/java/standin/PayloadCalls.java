/* Part of the server stand-in (a plain stand-in, not the real server): what the data dialogs read and write back. */
package standin;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import zenvizo.jms.MailMessage;
import zenvizo.util.Serialization;
import zenvizo.util.StringUtility;

/**
 * The call data of the executions and recovery entries of HistoryCalls, and the writes to the
 * messages of JmsCalls. The call data of an entry comes at first use from calls/JNDI/METHOD.xml of
 * the data folder, each ${Key} replaced by the entry's value of Key (with no such file, a record
 * of its keys with a capital); its attachment elements (name, mime, index) take their content from
 * the file NAME beside it. setExecutionData and the attachment uploads change the copy kept per
 * entry. The JMS writes: a text (setFileContent), a whole message or a mail's attachment file
 * (jmsFile mode 2, a new id adds a message; a destination no cell nor folder names is refused),
 * and the attachments of a mail (jmsRemoveAttachement, jmsAddAttachement). The messages of an
 * instance of InstanceCalls, and its attachments, read at first use from the files of
 * attachments/PROCESS/SESSION (the attachment of a file is named by the file name up to its first
 * dot): processMsg gives the messages and attachments an activity names, or the instance's
 * environment, and writes a message back; msgContent reads and writes an attachment, removeMsg
 * removes one. Groups register in the order of their names: this one after JmsCalls, whose
 * jmsFile it keeps for mode 1, and after InstanceCalls, whose message transfers, if any, it keeps.
 */
public class PayloadCalls implements Calls {
  private static final Map<HistoryCalls.Entry, CallData> DATA = new WeakHashMap<HistoryCalls.Entry, CallData>();
  private static final Map<State, Map<String, Map<String, JmsCalls.Msg>>> FILES = new WeakHashMap<State, Map<String, Map<String, JmsCalls.Msg>>>();
  private static final Pattern KEY = Pattern.compile("\\$\\{(\\w+)\\}");

  /** The call data of an entry: its XML and its attachments by index. */
  public static class CallData {
    public String xml;
    public final Map<Integer, byte[]> files = new TreeMap<Integer, byte[]>();

    /** The attachment of that index, or IllegalArgumentException. */
    public synchronized byte[] file(int index) {
      byte[] b = files.get(index);
      if (b == null) throw new IllegalArgumentException("No attachment " + index);
      return b;
    }
  }

  /** The call data of the execution or recovery entry of that time and sequence (of process jndi unless null). */
  public static CallData data(State state, String jndi, long time, long seq) throws Exception {
    HistoryCalls.Book b = HistoryCalls.book(state);
    HistoryCalls.Entry e;
    synchronized (b) {
      try {
        e = b.find(b.execs, time, seq);
      }
      catch (IllegalArgumentException x) {
        e = b.find(b.recoveries, time, seq);
      }
    }
    if (jndi != null && !jndi.equals(e.name)) throw new IllegalArgumentException("No entry " + time + "-" + seq + " of " + jndi);
    synchronized (DATA) {
      CallData d = DATA.get(e);
      if (d == null) DATA.put(e, d = read(state, e));
      return d;
    }
  }

  private static CallData read(State state, HistoryCalls.Entry e) throws Exception {
    CallData d = new CallData();
    Path dir = state.dir.resolve("calls").resolve(e.name), f = dir.resolve(e.get("method", "") + ".xml");
    if (!Files.exists(f)) {
      StringBuilder sb = new StringBuilder("<call-data method=\"" + e.get("method", "") + "\"><input>");
      for (Map.Entry<String, String> a : e.attrs.entrySet())
        if (Character.isUpperCase(a.getKey().charAt(0))) sb.append('<').append(a.getKey()).append('>').append(escape(a.getValue())).append("</").append(a.getKey()).append('>');
      d.xml = sb.append("</input></call-data>").toString();
      return d;
    }
    Matcher m = KEY.matcher(Files.readString(f, StandardCharsets.UTF_8));
    d.xml = m.replaceAll(r -> Matcher.quoteReplacement(escape(e.get(r.group(1), ""))));
    NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(d.xml))).getElementsByTagName("attachment");
    for (int i = 0; i < l.getLength(); i++) {
      Element a = (Element) l.item(i);
      d.files.put(Integer.valueOf(a.getAttribute("index")), Files.readAllBytes(dir.resolve(a.getAttribute("name"))));
    }
    return d;
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** Whether a destination cell or a folder of jms/ has that name. */
  static boolean known(State state, String name) {
    synchronized (state) {
      for (Proc p : state.procs.values())
        for (Proc.Cell c : p.cells) if ("dest".equals(c.kind) && name.equals(c.get("destination", c.name))) return true;
    }
    return !name.contains("..") && Files.isDirectory(state.dir.resolve("jms").resolve(name));
  }

  /** Writes the message or mail attachment file f[1] of destination f[0]; a new id adds a message. */
  static void write(State state, String[] f, byte[] b) throws Exception {
    JmsCalls.Dest d = JmsCalls.dest(state, f[0]);
    JmsCalls.Msg m;
    synchronized (d) {
      m = d.files.containsKey(f[1]) ? d.files.get(f[1]) : d.messages.get(f[1]);
      if (m == null) d.messages.put(f[1], new JmsCalls.Msg(f[1], System.currentTimeMillis(), JmsCalls.mime(f[1]), b));
      else {
        m.data = b;
        m.date = System.currentTimeMillis();
      }
    }
    if (m == null) JmsCalls.depth(state, d);
  }

  /** Changes the mail f[1] of destination f[0] by edit, which gets the mail and its destination. */
  static void mail(State state, String[] f, MailEdit edit) throws Exception {
    JmsCalls.Dest d = JmsCalls.dest(state, f[0]);
    synchronized (d) {
      JmsCalls.Msg m = d.get(f[1]);
      MailMessage mm = (MailMessage) Serialization.getBufferedObject(m.data);
      edit.edit(mm, d);
      m.data = Serialization.getByteBuffer(mm);
      m.date = System.currentTimeMillis();
    }
  }

  interface MailEdit {
    void edit(MailMessage mm, JmsCalls.Dest d) throws Exception;
  }

  /** The attachments of the instance sess of process name, by attachment name, read at first use. */
  public static Map<String, JmsCalls.Msg> attachments(State state, String name, String sess) throws Exception {
    Map<String, Map<String, JmsCalls.Msg>> m;
    synchronized (FILES) {
      m = FILES.computeIfAbsent(state, k -> new HashMap<String, Map<String, JmsCalls.Msg>>());
    }
    synchronized (m) {
      Map<String, JmsCalls.Msg> a = m.get(name + "/" + sess);
      if (a == null) {
        m.put(name + "/" + sess, a = new LinkedHashMap<String, JmsCalls.Msg>());
        Path dir = state.dir.resolve("attachments").resolve(name).resolve(sess);
        if (!(name + sess).contains("..") && Files.isDirectory(dir)) try (Stream<Path> l = Files.list(dir)) {
          for (Path f : (Iterable<Path>) l.sorted()::iterator) {
            String file = f.getFileName().toString();
            a.put(file.split("\\.")[0], new JmsCalls.Msg(file, Files.getLastModifiedTime(f).toMillis(), JmsCalls.mime(file), Files.readAllBytes(f)));
          }
        }
      }
      return a;
    }
  }

  /**
   * processMsg mode 1 {jndi, process, archive, sess, input, input attachments, output, output
   * attachments}: the messages, "input" and "output" holding the message the attributes input-name
   * and output-name name; with ten fields, the environment of the instance.
   */
  static String messages(State state, String[] t) throws Exception {
    InstanceCalls.Instance i = InstanceCalls.instance(state, t[1], t[2], t[3]);
    Map<String, JmsCalls.Msg> files = attachments(state, InstanceCalls.base(t[1]), t[3]);
    if (t.length > 8) {
      Proc p = InstanceCalls.proc(state, t[1]);
      return "<environment process=\"" + InstanceCalls.base(t[1]) + "\" version=\"" + i.version + "\"><application>" + (p == null ? "" : p.process().get("app", ""))
          + "</application><jndi>" + t[0] + "</jndi><session>" + i.sess + "</session><start-time>" + i.start + "</start-time><state>" + InstanceCalls.LABELS[i.state]
          + "</state><messages>" + String.join(" ", i.messages.keySet()) + "</messages></environment>";
    }
    StringBuilder sb = new StringBuilder("<process-messages input=\"input\" output=\"output\" input-name=\"" + t[4] + "\" output-name=\"" + t[6] + "\" start-time=\"" + i.start + "\">");
    synchronized (files) {
      for (int k = 4; k < 8; k += 2) {
        String way = k == 4 ? "input" : "output";
        if (!t[k].isEmpty())
          sb.append('<').append(way).append("><attributes><executionId>").append(i.sess).append("</executionId></attributes>").append(i.messages.getOrDefault(t[k], "")).append("</").append(way).append('>');
        StringBuilder att = new StringBuilder();
        for (String a : t[k + 1].split("\1")) {
          JmsCalls.Msg f = files.get(a);
          if (f != null) att.append('<').append(a).append("><attributes><fileName>").append(escape(f.id)).append("</fileName><executionId>").append(i.sess)
              .append("</executionId></attributes><blob-container><remote-file>").append(escape(f.id)).append("</remote-file><type>").append(f.mime)
              .append("</type><modified-time>").append(f.date).append("</modified-time></blob-container></").append(a).append('>');
        }
        if (att.length() > 0) sb.append('<').append(way).append("-attachments>").append(att).append("</").append(way).append("-attachments>");
      }
    }
    return sb.append("</process-messages>").toString();
  }

  /** processMsg mode 2 {jndi, process, sess, input|output}: keeps the message of the record written, under its message-name. */
  static void setMessage(State state, String[] t, byte[] written) throws Exception {
    Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(new String(written, StandardCharsets.UTF_8)))).getDocumentElement();
    String name = e.getAttribute("message-name");
    if (name.isEmpty()) throw new IllegalArgumentException("No message-name in the " + t[3] + " message");
    InstanceCalls.Instance i = InstanceCalls.instance(state, t[1], null, t[2]);
    Transformer tf = TransformerFactory.newInstance().newTransformer();
    tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter w = new StringWriter();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && !n.getNodeName().equals("attributes") && w.getBuffer().length() == 0) tf.transform(new DOMSource(n), new StreamResult(w));
    synchronized (InstanceCalls.store(state)) {
      if (w.getBuffer().length() == 0) i.messages.remove(name);
      else i.messages.put(name, w.toString());
    }
  }

  public void register(Map<String, Call> calls, Map<String, Transfer> transfers) {
    calls.put("getExecutionData", (a, x) -> {
      CallData d = data(a.state, (String) x[0], (Long) x[1], (Long) x[2]);
      synchronized (d) {
        return StringUtility.ToArray(d.xml);
      }
    });
    calls.put("setExecutionData", (a, x) -> {
      CallData d = data(a.state, (String) x[0], (Long) x[1], (Long) x[2]);
      synchronized (d) {
        d.xml = StringUtility.ToString((String[]) x[3]);
      }
      return null;
    });
    calls.put("getTextAttachmentData", (a, x) ->
        StringUtility.ToArray(new String(data(a.state, null, (Long) x[0], (Long) x[1]).file((Integer) x[2]), StandardCharsets.UTF_8)));
    transfers.put("attachment", new Transfer() {
      public int start(AdminCalls a, int mode, String target) throws Exception {
        String[] f = target.split("\f");
        CallData d = data(a.state, null, Long.parseLong(f[0]), Long.parseLong(f[1]));
        return mode == 1 ? a.prepare(d.file(Integer.parseInt(f[2]))) : 0;
      }

      public void commit(AdminCalls a, int mode, String target, byte[] written) throws Exception {
        String[] f = target.split("\f");
        CallData d = data(a.state, null, Long.parseLong(f[0]), Long.parseLong(f[1]));
        if (mode == 2) synchronized (d) {
          d.files.put(Integer.valueOf(f[2]), written);
        }
      }
    });
    calls.put("setFileContent", (a, x) -> {
      JmsCalls.Dest d = JmsCalls.dest(a.state, (String) x[0]);
      synchronized (d) {
        JmsCalls.Msg m = d.get((String) x[1]);
        m.data = StringUtility.ToString((String[]) x[2]).getBytes(StandardCharsets.UTF_8);
        m.date = System.currentTimeMillis();
      }
      return null;
    });
    Transfer read = transfers.get("jmsFile");
    transfers.put("jmsFile", new Transfer() {
      public int start(AdminCalls a, int mode, String target) throws Exception {
        if (mode == 1) return read.start(a, mode, target);
        String dest = target.split("\f", 2)[0];
        if (!known(a.state, dest)) throw new IllegalAccessException("No destination " + dest);
        return 0;
      }

      public void commit(AdminCalls a, int mode, String target, byte[] written) throws Exception {
        if (mode == 2) write(a.state, target.split("\f", 2), written);
      }
    });
    transfers.putIfAbsent("processMsg", new Transfer() {
      public int start(AdminCalls a, int mode, String target) throws Exception {
        return mode == 1 ? a.prepare(messages(a.state, target.split("\f", -1))) : 0;
      }

      public void commit(AdminCalls a, int mode, String target, byte[] written) throws Exception {
        if (mode == 2) setMessage(a.state, target.split("\f", -1), written);
      }
    });
    transfers.putIfAbsent("msgContent", new Transfer() {
      public int start(AdminCalls a, int mode, String target) throws Exception {
        String[] t = target.split("\f", -1);
        if (mode == 2) return 0;
        Map<String, JmsCalls.Msg> files = attachments(a.state, InstanceCalls.base(t[0]), t[1]);
        synchronized (files) {
          if (!files.containsKey(t[2])) throw new IllegalArgumentException("No attachment " + t[2] + " of " + t[1]);
          return a.prepare(files.get(t[2]).data);
        }
      }

      public void commit(AdminCalls a, int mode, String target, byte[] written) throws Exception {
        String[] t = target.split("\f", -1);
        Map<String, JmsCalls.Msg> files = attachments(a.state, InstanceCalls.base(t[1]), t[2]);
        if (mode == 2) synchronized (files) {
          files.put(t[3], new JmsCalls.Msg(t[4], System.currentTimeMillis(), JmsCalls.mime(t[4]), written));
        }
      }
    });
    transfers.putIfAbsent("removeMsg", (a, mode, target) -> {
      String[] t = target.split("\f", -1);
      Map<String, JmsCalls.Msg> files = attachments(a.state, InstanceCalls.base(t[1]), t[2]);
      synchronized (files) {
        files.remove(t[3]);
      }
      return 0;
    });
    transfers.put("jmsRemoveAttachement", (a, mode, target) -> {
      String[] f = target.split("\f", 3);
      mail(a.state, f, (mm, d) -> mm.removeAttachment(f[2]));
      return 0;
    });
    transfers.put("jmsAddAttachement", new Transfer() {
      public int start(AdminCalls a, int mode, String target) throws Exception {
        JmsCalls.dest(a.state, target.split("\f")[0]).get(target.split("\f")[1]);
        return 0;
      }

      public void commit(AdminCalls a, int mode, String target, byte[] written) throws Exception {
        String[] f = target.split("\f", 3);
        String file = "attachments/" + f[1] + "/" + f[2], mime = JmsCalls.mime(f[2]);
        mail(a.state, f, (mm, d) -> {
          mm.removeAttachment(f[2]);
          mm.addAttachment(f[2], file, mime);
          d.files.put(file, new JmsCalls.Msg(file, System.currentTimeMillis(), mime, written));
        });
      }
    });
  }
}
