/* Stand-in for the maker's zenvizo.util.FileContent: the members Superviser calls, nothing more. */
package zenvizo.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads whole files. */
public class FileContent {

  public static byte[] getContent(File f) throws IOException {
    return Files.readAllBytes(f.toPath());
  }
}
