// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
  public static byte[] loadFile(File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }
}
