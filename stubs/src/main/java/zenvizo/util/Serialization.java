/* Stand-in for the maker's zenvizo.util.Serialization: the members Superviser calls, nothing more. */
package zenvizo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization to and from byte arrays. */
public class Serialization {

  public static byte[] getByteBuffer(Object o) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
      oos.writeObject(o);
    }
    return bos.toByteArray();
  }

  public static Object getBufferedObject(byte[] b) throws IOException, ClassNotFoundException {
    try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b))) {
      return ois.readObject();
    }
  }
}
