/*
 * Locates, loads and stores the application's license key file. On start, PathHolder searches the
 * configured options, the home directory, saved preferences and the user's home for a key file,
 * and hands the path to LicenseHolderImpl, which reads it and serves as the license delegate for
 * callers. Later path changes go through PathHolder.setLicensePath. It reloads the license, fires
 * a SimpleModifiable that the constructor forwards to LicenseListener subscribers, and records the
 * path in the environment and, for user-chosen paths, in preferences. The holder reports no data
 * until start has run.
 */
package com.almworks.license.core;

import com.almworks.api.container.EventRouter;
import com.almworks.api.install.Setup;
import com.almworks.api.misc.WorkArea;
import com.almworks.api.platform.ProductInformation;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseException;
import com.almworks.license.data.ProvidedAppLicense;
import com.almworks.util.Env;
import com.almworks.util.LogHelper;
import com.almworks.util.collections.ChangeListener;
import com.almworks.util.collections.Modifiable;
import com.almworks.util.collections.SimpleModifiable;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.io.IOUtils;
import com.almworks.util.properties.Role;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.almworks.util.Log;
import org.almworks.util.detach.Lifespan;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.picocontainer.Startable;

public class LicenseStorage implements Startable {
  public static final Role<LicenseStorage> ROLE = Role.role(LicenseStorage.class);

  /**
   * Key file name shared by the home-directory and user-home lookups, built from the product id: a
   * product id p gives p.license.
   */
  private static final String DEFAULT_LICENSE_FILE_NAME = Setup.getProductId() + ".license";

  private static final String OPTION_LICENSE_FILE_PATH = "path.to.licenseKey";
  private static final String OPTION_LEGACY_DEFAULT_LICENCE_FILE = "jiraclient.license";
  /**
   * Name format for files written by setLicenseBytes: index 0 gives license0.license, index 1
   * gives license1.license.
   */
  private static final String FILE_PATTERN = "license%d.license";

  private final LicenseHolderImpl myLicense = new LicenseHolderImpl();
  private final ProductInformation myProductInfo;
  private final WorkArea myWorkArea;

  /**
   * PathHolder and the license getters share this one LicenseHolderImpl, so a path set through
   * PathHolder is what getRawLicense and getReadyLicense return.
   */
  private final PathHolder myPath = new PathHolder(myLicense);

  public LicenseStorage(ProductInformation productInfo, WorkArea workArea, EventRouter eventRouter) {
    myProductInfo = productInfo;
    myWorkArea = workArea;
    final LicenseListener listener = eventRouter.getEventSink(LicenseListener.class, true);
    // The listener is attached here, so each later setLicensePath notifies LicenseListener
    // subscribers directly on the calling thread; the initial load in start sets the path without
    // firing this modifiable.
    getModifiable().addChangeListener(Lifespan.FOREVER, ThreadGate.STRAIGHT, new ChangeListener() {
      public void onChange() {
        listener.onLicenseChanged();
      }
    });
  }

  public final Modifiable getModifiable() {
    return myPath.getModifiable();
  }

  /**
   * Runs the file search and the first load; until then getDelegate throws and getReadyLicense
   * returns null.
   */
  public void start() {
    myPath.init();
  }

  public void stop() {
  }

  /**
   * Returned even before start, in which case calls that need the license fail with
   * LicenseException from getDelegate.
   */
  @NotNull
  public AppLicenseHolder getRawLicense() {
    assert myLicense != null;
    return myLicense;
  }

  @Nullable
  public AppLicenseHolder getReadyLicense() {
    // Null only before start; afterwards it is non-null even when no key was found, and then it
    // delegates to the no-license value.
    return myLicense.hasData() ? myLicense : null;
  }

  public ProductInformation getProductInfo() {
    return myProductInfo;
  }

  @Nullable
  public String getCurrentLicensePath() {
    return myLicense.getPath();
  }

  /**
   * A user-chosen path is stored in the environment option and in preferences, so later searches
   * find it first, through the option.
   */
  public void setLicensePath(@Nullable String path) {
    myPath.setLicensePath(path, false);
  }

  public static File defaultLicensePath() {
    File dir = Setup.getHomeDir();
    return new File(dir, DEFAULT_LICENSE_FILE_NAME);
  }

  /**
   * Writes the bytes to the first unused numbered file in the work area root, so an earlier key
   * file is not overwritten: with license0 and license1 present, the bytes go to license2.license.
   * If writing fails, the exception propagates before the current path is changed.
   */
  public void setLicenseBytes(@NotNull byte[] bytes) throws IOException {
    assert bytes != null : "bytes";
    File licFile = null;
    for (int i = 0;; i++) {
      String fileName = String.format(FILE_PATTERN, i);
      licFile = new File(myWorkArea.getRootDir(), fileName);
      if (!licFile.exists()) {
        break;
      }
    }
    FileOutputStream stream = null;
    try {
      stream = new FileOutputStream(licFile);
      stream.write(bytes);
    } finally {
      IOUtils.closeStreamIgnoreExceptions(stream);
    }
    // local is true, so this path goes only into the environment option and not into preferences.
    myPath.setLicensePath(licFile.getAbsolutePath(), true);
  }

  private static class PathHolder {
    private static final String PREFS_KEY = "license.file.default";
    private final LicenseHolderImpl myLicense;
    private final SimpleModifiable myModifiable = new SimpleModifiable();

    private PathHolder(LicenseHolderImpl license) {
      myLicense = license;
    }

    public void init() {
      myLicense.setPath(getLicensePath());
    }

    public Modifiable getModifiable() {
      return myModifiable;
    }

    /**
     * Find path to license key. In the following order:
     * <ol>
     * <li>path.to.licenseKey
     * <li>jiraclient.license
     * <li>default license key in the application home directory
     * <li>license file path saved in preferences in license.file.default
     * <li>default license key in user.home directory
     * </ol><p>
     * If none of license keys are found then return null.
     */
    private String getLicensePath() {
      // A value of - in either option deliberately means no license: it stops the search and
      // yields null. An option naming a missing file is ignored, and the search moves on.
      String path = tryLicenseFromOption(OPTION_LICENSE_FILE_PATH);
      if (path == null) {
        path = tryLicenseFromOption(OPTION_LEGACY_DEFAULT_LICENCE_FILE);
      }
      if (path != null) {
        return "-".equals(path) ? null : path;
      }

      File file = defaultLicensePath();
      if (file.isFile()) {
        return file.getAbsolutePath();
      }

      Preferences prefs = Setup.getUserPreferences();
      String pref = prefs.get(PREFS_KEY, null);
      if (pref != null) {
        file = new File(pref);
        if (file.isFile()) {
          return pref;
        }
      }

      // A key found in the user's home is saved to preferences, so the next search picks it up at
      // the preferences step.
      pref = Env.getString("user.home");
      if (pref != null) {
        File dir = new File(pref);
        if (dir.isDirectory()) {
          file = new File(dir, DEFAULT_LICENSE_FILE_NAME);
          if (file.isFile()) {
            storeLicensePath(file.getAbsolutePath());
            return file.getAbsolutePath();
          }
        }
      }

      return null;
    }

    @Nullable
    private String tryLicenseFromOption(String option) {
      // Returns the value only if it is - or names an existing regular file; otherwise it returns
      // null.
      String path = Env.getString(option);
      if (path != null) {
        if ("-".equals(path)) {
          return "-";
        }
        if (new File(path).isFile()) {
          return path;
        }
      }
      return null;
    }

    public void setLicensePath(@Nullable String path, boolean local) {
      // The new license is read and the change fired before the path is persisted; preference
      // failures are only logged by storeLicensePath.
      myLicense.setPath(path);
      myModifiable.fireChanged();
      // Clearing the path records - in the option, which the next search reads as no license, and
      // leaves preferences unchanged.
      if (path == null) {
        local = true;
        path = "-";
      }
      if (!local) {
        Env.changeProperties(Collections.singletonMap(OPTION_LICENSE_FILE_PATH, path));
        storeLicensePath(path);
      } else {
        Env.changeProperties(Collections.singletonMap(OPTION_LICENSE_FILE_PATH, path));
      }
    }

    private static void storeLicensePath(String licenseFile) {
      Preferences prefs = Setup.getUserPreferences();
      try {
        prefs.put(PREFS_KEY, licenseFile);
        prefs.flush();
      } catch(BackingStoreException e) {
        Log.warn("prefs", e);
      }
    }
  }

  private static class LicenseHolderImpl extends AppLicenseHolder.Delegating {
    private final Object myLock = new Object();
    private boolean myHasData = false;
    private AppLicenseHolder myDelegate;
    private String myPath = null;

    /**
     * Guards callers that use the license before setPath has run; once a path or null has been
     * set, the delegate is always available.
     */
    protected AppLicenseHolder getDelegate() throws LicenseException {
      synchronized (myLock) {
        if (!myHasData) {
          LogHelper.error("Not loaded yet");
          throw new LicenseException(9);
        }
        return myDelegate;
      }
    }

    public void setPath(@Nullable String licensePath) {
      AppLicenseHolder delegate;
      if (licensePath != null) {
        // The file is read outside the lock, so a slow read does not block hasData or getPath. The
        // three fields are then replaced together under the lock, so readers never see a new path
        // paired with the old license.
        delegate = ProvidedAppLicense.readFile(licensePath);
      } else
        delegate = AppLicenseHolder.Fixed.NO_LICENSE;
      synchronized (myLock) {
        myHasData = true;
        myDelegate = delegate;
        myPath = licensePath;
      }
    }

    public String getPath() {
      synchronized (myLock) {
        return myPath;
      }
    }

    public boolean hasData() {
      synchronized (myLock) {
        return myHasData;
      }
    }
  }
}
