/* Stand-in for the type the maker's zenvizo.process.bpel.Process.getDefinitions() returns: the members Superviser calls, nothing more. */
package zenvizo.process.bpel;

import java.util.List;

/** The messages a process declares. */
public class Definitions {
  Message[] message;

  Definitions(List<Message> l) {
    message = l.toArray(new Message[0]);
  }

  public Message[] getMessage() {
    return message;
  }

  /** @return the message of that name, or null. */
  public Message getMessage(String name) {
    for (Message m : message)
      if (m.getName().equals(name))
        return m;
    return null;
  }
}
