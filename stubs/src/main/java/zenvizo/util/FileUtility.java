/* Stand-in for the maker's zenvizo.util.FileUtility: the members Superviser calls, nothing more. */
package zenvizo.util;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File helpers. */
public class FileUtility {

  /** Copies src to dst, replacing dst. */
  public static void CopyFile(File src, File dst) throws IOException {
    Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Writes bean to f with java.beans.XMLEncoder, to be read back with java.beans.XMLDecoder.
   * An existing file is replaced only if overwrite is true, otherwise an IOException is thrown.
   */
  public static void WriteToXml(File f, Object bean, boolean overwrite) throws IOException {
    if (!overwrite && f.exists()) throw new IOException(f + " already exists");
    try (XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)))) {
      enc.writeObject(bean);
    }
  }
}
