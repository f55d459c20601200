/* Stand-in for the maker's zenvizo.util.StringParser: the members Superviser calls, nothing more. */
package zenvizo.util;

/**
 * Tokenizer on a literal delimiter string. Empty tokens between two delimiters are returned, a
 * trailing delimiter gives a trailing "" token, and nextToken() gives null once the text is used
 * up. An empty delimiter gives the whole text as one token.
 */
public class StringParser {
  private final String str;
  private final String delim;
  /** Start of the next token, -1 when exhausted. */
  private int pos;

  /** Splits on single spaces. */
  public StringParser(String str) {
    this(str, " ");
  }

  public StringParser(String str, String delim) {
    this.str = str;
    this.delim = delim;
    pos = str == null ? -1 : 0;
  }

  public boolean hasMoreTokens() {
    return pos >= 0;
  }

  public String nextToken() {
    if (pos < 0) return null;
    int end = delim.length() == 0 ? -1 : str.indexOf(delim, pos);
    String token;
    if (end < 0) {
      token = str.substring(pos);
      pos = -1;
    } else {
      token = str.substring(pos, end);
      pos = end + delim.length();
    }
    return token;
  }

  /** The unread rest of the text, after the delimiter that ended the last token; "" when none. */
  public String remains() {
    return pos < 0 ? "" : str.substring(pos);
  }
}
