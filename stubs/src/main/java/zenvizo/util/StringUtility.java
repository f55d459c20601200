/* Stand-in for the maker's zenvizo.util.StringUtility: the members Superviser calls, nothing more. */
package zenvizo.util;

import java.util.ArrayList;

/** Static string helpers. Large texts travel to and from the server as String[] chunks. */
public class StringUtility {
  private static final int CHUNK = 32768;

  /** Joins the chunks with no separator; null gives null. */
  public static String ToString(String[] chunks) {
    return chunks == null ? null : String.join("", chunks);
  }

  /** Cuts s into chunks that ToString joins back; null gives null. */
  public static String[] ToArray(String s) {
    if (s == null) return null;
    ArrayList<String> l = new ArrayList<String>();
    for (int i = 0; i < s.length() || i == 0; i += CHUNK) {
      l.add(s.substring(i, Math.min(s.length(), i + CHUNK)));
    }
    return l.toArray(new String[l.size()]);
  }

  /** s with each control character shown in caret notation (form feed as ^L, \1 as ^A). */
  public static String humanReadable(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      if (c < ' ') sb.append('^').append((char) (c + '@'));
      else sb.append(c);
    }
    return sb.toString();
  }

  /** t with its stack trace cut to the frames of zenvizo classes (kept whole if it has none). */
  public static Throwable ZenvizoThrowable(Throwable t) {
    ArrayList<StackTraceElement> l = new ArrayList<StackTraceElement>();
    for (StackTraceElement e : t.getStackTrace()) {
      if (e.getClassName().startsWith("zenvizo.")) l.add(e);
    }
    if (!l.isEmpty()) t.setStackTrace(l.toArray(new StackTraceElement[l.size()]));
    return t;
  }

  /** t with its stack trace cut to the frame that threw it. */
  public static Throwable SimpleThrowable(Throwable t) {
    StackTraceElement[] st = t.getStackTrace();
    if (st.length > 1) t.setStackTrace(new StackTraceElement[] {st[0]});
    return t;
  }

  /** Replaces every occurrence of the literal from by to; null src gives "". */
  public static String replace(String src, String from, String to) {
    return src == null ? "" : src.replace(from, to);
  }
}
