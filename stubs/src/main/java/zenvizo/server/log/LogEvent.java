/* Stand-in for the maker's zenvizo.server.log.LogEvent: the members Superviser calls, nothing more. */
package zenvizo.server.log;

import java.util.HashMap;
import java.util.Map;

/**
 * A server log event. The standard attributes are fields; any other attribute is a map entry
 * (String to String), for example "error", "type" or "method".
 * <p>The text form (toString, read back by load) has one "key=value" line per attribute, the
 * standard ones first: time (ms), repeat, eventName, eventLevel, eventModule, id, sessionId, name,
 * message, then the map entries. Null attributes are left out. In values a backslash is written
 * "\\", a newline "\n" and any other control character "\\uXXXX", so the text holds no control
 * character but the line ends.</p>
 */
public class LogEvent extends HashMap<String, Object> {
  private long time;
  private int repeat;
  private String eventName;
  private String eventLevel;
  private String eventModule;
  private String id;
  private String sessionId;
  private String name;
  private String message;

  public LogEvent() {
  }

  /** Same as load(s) on a new event. */
  public LogEvent(String s) {
    load(s);
  }

  /** Reads the text form. Lines without '=' are skipped. */
  public void load(String s) {
    for (String line : s.trim().split("\n")) {
      int i = line.indexOf('=');
      if (i < 0) continue;
      String key = line.substring(0, i).trim();
      String value = unescape(line.substring(i + 1));
      switch (key) {
        case "time": time = Long.parseLong(value.trim()); break;
        case "repeat": repeat = Integer.parseInt(value.trim()); break;
        case "eventName": eventName = value; break;
        case "eventLevel": eventLevel = value; break;
        case "eventModule": eventModule = value; break;
        case "id": id = value; break;
        case "sessionId": sessionId = value; break;
        case "name": name = value; break;
        case "message": message = value; break;
        default: put(key, value);
      }
    }
  }

  public long getTime() {
    return time;
  }

  public int getRepeat() {
    return repeat;
  }

  public String getEventName() {
    return eventName;
  }

  public String getEventLevel() {
    return eventLevel;
  }

  public String getEventModule() {
    return eventModule;
  }

  public String getId() {
    return id;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getName() {
    return name;
  }

  public String getMessage() {
    return message;
  }

  /** The text form, one line per attribute; readable as is. */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    line(sb, "time", time);
    line(sb, "repeat", repeat);
    line(sb, "eventName", eventName);
    line(sb, "eventLevel", eventLevel);
    line(sb, "eventModule", eventModule);
    line(sb, "id", id);
    line(sb, "sessionId", sessionId);
    line(sb, "name", name);
    line(sb, "message", message);
    for (Map.Entry<String, Object> e : entrySet()) line(sb, e.getKey(), e.getValue());
    return sb.toString();
  }

  private static void line(StringBuilder sb, String key, Object value) {
    if (value == null) return;
    sb.append(key).append('=');
    for (char c : value.toString().toCharArray()) {
      if (c == '\\') sb.append("\\\\");
      else if (c == '\n') sb.append("\\n");
      else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
      else sb.append(c);
    }
    sb.append('\n');
  }

  private static String unescape(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        c = s.charAt(++i);
        if (c == 'n') c = '\n';
        else if (c == 'u') {
          c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
          i += 4;
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
