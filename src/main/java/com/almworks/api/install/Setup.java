package com.almworks.api.install;

import com.almworks.api.platform.ProductInformation;
import com.almworks.util.Env;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Facts about the installed program. The start hands in the product information.
 */
public class Setup {
  private static final long START_TIME = System.currentTimeMillis();
  private static volatile ProductInformation ourProductInfo;

  public static void setProductInformation(ProductInformation info) {
    ourProductInfo = info;
  }

  public static String getProductId() {
    return "jiraclient";
  }

  public static String getProductName() {
    ProductInformation info = ourProductInfo;
    return info == null ? null : info.getName();
  }

  public static String getUrlProduct() {
    return "http://vendor.example/jiraclient/";
  }

  // Option "home.dir", else the working folder.
  public static File getHomeDir() {
    String dir = Env.getString("home.dir");
    return new File(dir != null ? dir : System.getProperty("user.dir"));
  }

  public static Preferences getUserPreferences() {
    return Preferences.userRoot().node("com/almworks/" + getProductId());
  }

  // When this class was loaded, which the start does at once.
  public static long getApplicationStartTime() {
    return START_TIME;
  }
}
