/* Part of the server stand-in (a plain stand-in, not the real server): the messages of the JMS destinations. */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import zenvizo.jms.MailMessage;
import zenvizo.util.Serialization;
import zenvizo.util.StringUtility;

/**
 * The messages of each JMS destination, read at first use from the folder jms/DESTINATION of the
 * data folder (jms/queue/Outbox for queue/Outbox), in the order of their file names: a file a
 * message, whose name is both its entry id and the name shown. A file NAME.mail is a mail (header
 * lines "Subject:", "From:", "To:", "Cc:", "Bcc:" and "Attachment: FILE MIME", a blank line, then
 * the text), kept as the serialized zenvizo.jms.MailMessage NAME; its attachments are the files
 * attachments/FILE, which only jmsFile reads. A destination named topic/... shows the eight-column
 * layout. Deleting changes the depth of the destination cells, which the JMS: pushes carry.
 */
public class JmsCalls implements Calls {
  private static final Map<State, Map<String, Dest>> DESTS = new WeakHashMap<State, Map<String, Dest>>();
  static final String[][] MIMES = {{".txt", "text/plain"}, {".xml", "text/xml"}, {".gz", "application/gzip"}, {"", "application/octet-stream"}};

  /** A message or an attachment file: its id, date (ms), mime type and content. */
  public static class Msg {
    public final String id;
    public long date;
    public String mime;
    public byte[] data;

    Msg(String id, long date, String mime, byte[] data) {
      this.id = id;
      this.date = date;
      this.mime = mime;
      this.data = data;
    }
  }

  /** The messages of one destination by id, and the attachment files of its mails by file name. */
  public static class Dest {
    public final String name;
    public final Map<String, Msg> messages = new LinkedHashMap<String, Msg>(), files = new HashMap<String, Msg>();

    Dest(String name) {
      this.name = name;
    }

    /** The message of that id, or IllegalArgumentException. */
    public synchronized Msg get(String id) {
      Msg m = messages.get(id);
      if (m == null) throw new IllegalArgumentException("No message " + id + " in " + name);
      return m;
    }
  }

  /** The destination of that name on that server, read from the data folder at first use. */
  public static Dest dest(State state, String name) throws IOException {
    Map<String, Dest> m;
    synchronized (DESTS) {
      m = DESTS.computeIfAbsent(state, s -> new HashMap<String, Dest>());
    }
    synchronized (m) {
      Dest d = m.get(name);
      if (d == null) m.put(name, d = read(state, name));
      return d;
    }
  }

  private static Dest read(State state, String name) throws IOException {
    Dest d = new Dest(name);
    Path dir = state.dir.resolve("jms").resolve(name.replace('/', File.separatorChar));
    if (!name.contains("..") && Files.isDirectory(dir)) {
      TreeSet<Path> files = new TreeSet<Path>();
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
        for (Path f : ds) if (Files.isRegularFile(f)) files.add(f);
      }
      for (Path f : files) {
        String id = f.getFileName().toString();
        long date = Files.getLastModifiedTime(f).toMillis();
        if (!id.endsWith(".mail")) d.messages.put(id, new Msg(id, date, mime(id), Files.readAllBytes(f)));
        else {
          id = id.substring(0, id.length() - 5);
          d.messages.put(id, new Msg(id, date, "message/rfc822", Serialization.getByteBuffer(mail(f, dir.resolve("attachments"), d))));
        }
      }
      depth(state, d);
    }
    return d;
  }

  static String mime(String file) {
    for (String[] m : MIMES) if (file.endsWith(m[0])) return m[1];
    return null;
  }

  /** The mail of a .mail file; its attachment files go to d.files. */
  static MailMessage mail(Path f, Path attachments, Dest d) throws IOException {
    MailMessage mm = new MailMessage();
    Map<String, List<String>> head = new HashMap<String, List<String>>();
    List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
    int i = 0;
    for (; i < lines.size() && !lines.get(i).trim().isEmpty(); i++) {
      String[] kv = lines.get(i).split(":\\s*", 2);
      head.computeIfAbsent(kv[0].toLowerCase(), k -> new ArrayList<String>()).add(kv[1].trim());
    }
    String name = f.getFileName().toString();
    mm.setName(name.substring(0, name.length() - 5));
    mm.setSubject(head.getOrDefault("subject", List.of("")).get(0));
    mm.setText(String.join("\n", lines.subList(Math.min(i + 1, lines.size()), lines.size())));
    mm.setFrom(head.getOrDefault("from", List.of()).toArray(new String[0]));
    mm.setTo(head.getOrDefault("to", List.of()).toArray(new String[0]));
    mm.setCc(head.getOrDefault("cc", List.of()).toArray(new String[0]));
    mm.setBcc(head.getOrDefault("bcc", List.of()).toArray(new String[0]));
    for (String a : head.getOrDefault("attachment", List.of())) {
      String[] fm = a.split("\\s+");
      String file = "attachments/" + fm[0];
      mm.addAttachment(fm[0], file, fm.length > 1 ? fm[1] : mime(fm[0]));
      d.files.put(file, new Msg(file, 0, mime(fm[0]), Files.readAllBytes(attachments.resolve(fm[0]))));
    }
    return mm;
  }

  /** Sets the message count of d on the destination cells of that name. */
  static void depth(State state, Dest d) {
    synchronized (state) {
      for (Proc p : state.procs.values())
        for (Proc.Cell c : p.cells) if ("dest".equals(c.kind) && d.name.equals(c.get("destination", c.name))) c.attrs.put("messages", "" + d.messages.size());
    }
  }

  static boolean topic(String name) {
    return name.startsWith("topic/");
  }

  public void register(Map<String, Call> calls, Map<String, Transfer> transfers) {
    calls.put("getMessageCount", (a, x) -> {
      Dest d = dest(a.state, (String) x[0]);
      synchronized (d) {
        return d.messages.size();
      }
    });
    calls.put("getDestinationInfo", (a, x) -> {
      Dest d = dest(a.state, (String) x[0]);
      synchronized (d) {
        boolean text = d.messages.values().stream().allMatch(m -> m.mime.startsWith("text/"));
        return String.join("\f", d.name, topic(d.name) ? "topic" : "queue", topic(d.name) ? "false" : "true", "jms/" + d.name,
            text ? "zenvizo.jms.FSTextMessage" : "zenvizo.jms.FSBytesMessage");
      }
    });
    calls.put("listDestinationContent", (a, x) -> {
      Dest d = dest(a.state, (String) x[0]);
      synchronized (d) {
        return StringUtility.ToArray(d.messages.values().stream().skip(Math.max(0, (Integer) x[2])).limit(Math.max(0, (Integer) x[1]))
            .map(m -> String.join("\f", m.id, "" + m.date, "" + m.data.length, m.id) + (topic(d.name) ? "\factive\ftrue\f1\f0\f0" : ""))
            .collect(Collectors.joining("\n")));
      }
    });
    calls.put("deleteEntry", (a, x) -> {
      Dest d = dest(a.state, (String) x[0]);
      synchronized (d) {
        d.messages.remove(d.get((String) x[1]).id);
      }
      depth(a.state, d);
      return null;
    });
    calls.put("getMessageProperties", (a, x) -> {
      Dest d = dest(a.state, (String) x[0]);
      synchronized (d) {
        Msg m = d.messages.get(x[1]);
        return m == null ? null : StringUtility.ToArray(String.join("\n", "Id\f" + m.id, "Type\f" + m.mime, "Date\f" + new Date(m.date),
            "Size\f" + m.data.length, "Destination\f" + d.name));
      }
    });
    transfers.put("jmsFile", new Transfer() {
      public int start(AdminCalls a, int mode, String target) throws Exception {
        if (mode == 2) throw new RemoteException("The stand-in does not implement jmsFile mode 2");
        String[] f = target.split("\f", 2);
        Dest d = dest(a.state, f[0]);
        synchronized (d) {
          Msg m = d.messages.containsKey(f[1]) ? d.messages.get(f[1]) : d.files.get(f[1]);
          if (m == null) throw new IllegalAccessException("No file " + f[1] + " in " + f[0]);
          return a.prepare(m.data);
        }
      }
    });
    transfers.put("deleteAllEntries", (a, mode, target) -> {
      Dest d = dest(a.state, target);
      int n;
      synchronized (d) {
        n = d.messages.size();
        d.messages.clear();
      }
      depth(a.state, d);
      return n;
    });
  }
}
