/*
 * Checks where LicenseStorage finds the licence file and where it writes a pasted key, with the
 * work area and home directory pointed at a temporary directory. Each run() points Env at the
 * options file and starts a new storage, acting as a new program start. A test can therefore see
 * what a later start reads back. setUp and tearDown restore the system properties and clear the
 * remembered-path preference, so runs don't affect each other.
 */
package com.almworks.license.core;

import com.almworks.api.container.EventRouter;
import com.almworks.api.install.Setup;
import com.almworks.api.misc.WorkArea;
import com.almworks.util.Env;
import com.almworks.util.exec.ThreadGate;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import org.almworks.util.detach.Lifespan;
import org.junit.*;

import static org.junit.Assert.*;

public class LicenseStorageTest {
  private static final String PREF = "license.file.default";
  /**
   * A copy taken at construction, restored in tearDown to undo every setProperty the test makes.
   */
  private final Properties mySystem = (Properties) System.getProperties().clone();
  private final Preferences myPrefs = Setup.getUserPreferences();
  private final EventRouter myRouter = new EventRouter();
  private File myDir;

  @Before
  public void setUp() throws Exception {
    myDir = Files.createTempDirectory("storage").toFile();
    System.setProperty("work.area", myDir.getPath());
    System.setProperty("home.dir", myDir.getPath());
    // Clears any path a previous test left in the user preferences.
    myPrefs.remove(PREF);
  }

  @After
  public void tearDown() {
    System.setProperties(mySystem);
    // Points Env at a file that does not exist, so later code stops reading this test's options
    // file.
    Env.setOptionsFile(new File(myDir, "none"));
    myPrefs.remove(PREF);
  }

  // A new run: reads the options file, then looks the licence up.
  private LicenseStorage run() {
    Env.setOptionsFile(new File(myDir, "options.properties"));
    LicenseStorage storage = new LicenseStorage(null, new WorkArea(), myRouter);
    storage.start();
    return storage;
  }

  @Test
  public void lookupOrder() throws Exception {
    File user = new File(myDir, "user"), homeKey = new File(myDir, "jiraclient.license"), userKey = new File(user, "jiraclient.license"),
      option = new File(myDir, "a"), legacy = new File(myDir, "b"), pref = new File(myDir, "c");
    user.mkdir();
    for (File file : new File[] {homeKey, userKey, option, legacy, pref})
      file.createNewFile();
    System.setProperty("user.home", user.getPath());
    myPrefs.put(PREF, pref.getPath());
    System.setProperty("path.to.licenseKey", option.getPath());
    System.setProperty("jiraclient.license", legacy.getPath());
    // path.to.licenseKey wins over every other source.
    assertEquals(option.getPath(), run().getCurrentLicensePath());
    System.clearProperty("path.to.licenseKey");
    // Without it, the jiraclient.license property comes next.
    assertEquals(legacy.getPath(), run().getCurrentLicensePath());
    System.setProperty("jiraclient.license", "-");
    // "-" there means no licence, and the sources after it are not consulted, even though the home
    // key exists.
    assertNull(run().getCurrentLicensePath());
    System.clearProperty("jiraclient.license");
    // Next is jiraclient.license in the home directory.
    assertEquals(homeKey.getPath(), run().getCurrentLicensePath());
    homeKey.delete();
    // Then the path remembered in the user preferences.
    assertEquals(pref.getPath(), run().getCurrentLicensePath());
    myPrefs.remove(PREF);
    assertEquals(userKey.getPath(), run().getCurrentLicensePath());
    // Last comes the key under user.home, and that path is then saved to the preferences.
    assertEquals(userKey.getPath(), myPrefs.get(PREF, null));
  }

  @Test
  public void pastedKeyTakesFirstFreeFileAndChoicesLast() throws Exception {
    for (String name : new String[] {"license0.license", "license1.license", "jiraclient.license"})
      new File(myDir, name).createNewFile();
    System.setProperty("path.to.licenseKey", "-");
    AtomicInteger heard = new AtomicInteger();
    myRouter.addListener(Lifespan.FOREVER, ThreadGate.STRAIGHT, heard::incrementAndGet, LicenseListener.class);
    LicenseStorage storage = run();
    // license0, license1 and jiraclient.license already exist, so the bytes go to
    // license2.license, the first free numbered name.
    storage.setLicenseBytes(new byte[] {1, 2});
    File key = new File(myDir, "license2.license");
    assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(key.toPath()));
    assertEquals(key.getPath(), storage.getCurrentLicensePath());
    // Writing the key fires exactly one licence-change event.
    assertEquals(1, heard.get());
    assertNull(myPrefs.get(PREF, null));
    // A later start still finds the written key, although no preference was saved.
    assertEquals(key.getPath(), run().getCurrentLicensePath());
    storage.setLicensePath(null);
    // Choosing no licence fires a second event, and the next start finds none.
    assertEquals(2, heard.get());
    assertNull(run().getCurrentLicensePath());
  }
}
