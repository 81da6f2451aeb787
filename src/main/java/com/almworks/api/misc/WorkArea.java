package com.almworks.api.misc;

import com.almworks.api.install.Setup;
import com.almworks.util.Env;

import java.io.File;

/**
 * The program's own folder: option "work.area", else one under user.home. Made if missing.
 */
public class WorkArea {
  private final File myRootDir;

  public WorkArea() {
    String path = Env.getString("work.area");
    myRootDir = path != null ? new File(path) : new File(System.getProperty("user.home"), "." + Setup.getProductId());
    myRootDir.mkdirs();
  }

  public File getRootDir() {
    return myRootDir;
  }
}
