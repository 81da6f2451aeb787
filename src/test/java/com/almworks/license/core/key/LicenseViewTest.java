/*
 * Tests the licence key view. Selection equality is checked for paths, key bytes and
 * REMOVE_LICENSE. LicenseDetails text is checked for absent, filled and unreadable licences.
 * Choosing a key file must announce a change twice: once when chosen and once after the file is
 * read.
 */
package com.almworks.license.core.key;

import com.almworks.api.license.LicenseType;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseParameter;

import java.awt.EventQueue;
import java.io.File;

import org.almworks.util.detach.Lifespan;
import org.junit.Test;

import static org.junit.Assert.*;

public class LicenseViewTest {
  @Test
  public void selectionEquality() {
    LicenseView.Selection path = new LicenseView.Selection("/a.license");
    assertEquals(path, new LicenseView.Selection("/a.license"));
    assertNotEquals(path, new LicenseView.Selection("/b.license"));
    LicenseView.Selection bytes = new LicenseView.Selection(new byte[] {1, 2});
    // Byte selections compare by contents, not by array identity.
    assertEquals(bytes, new LicenseView.Selection(new byte[] {1, 2}));
    assertNotEquals(bytes, new LicenseView.Selection(new byte[] {1}));
    assertNotEquals(bytes, path);
    // REMOVE_LICENSE equals only itself, whichever side the comparison is made from.
    assertNotEquals(LicenseView.Selection.REMOVE_LICENSE, path);
    assertNotEquals(path, LicenseView.Selection.REMOVE_LICENSE);
    assertEquals(LicenseView.Selection.REMOVE_LICENSE, LicenseView.Selection.REMOVE_LICENSE);
  }

  @Test
  public void details() {
    assertEquals("No license.", LicenseDetails.NO_LICENSE.getInfo());
    assertEquals("No license.", LicenseDetails.create(AppLicenseHolder.Fixed.NO_LICENSE).getInfo());
    AppLicenseHolder.Fixed fixed = new AppLicenseHolder.Fixed();
    fixed.putValue(LicenseParameter.LICENSE_TYPE, LicenseType.FLOATING.getName());
    fixed.putValue(LicenseParameter.USER_NAME, "Ann");
    // An empty customer id is left out of the details.
    fixed.putValue(LicenseParameter.CUSTOMER_ID, "");
    // Lines come as UserName then LicenseType, though the values were put the other way round.
    assertEquals("UserName: Ann\nLicenseType: Floating", LicenseDetails.create(fixed).getInfo());
    // A single byte is no readable key; the details show the failure code, and setFromBytes adds
    // the pasted note.
    LicenseDetails pasted = LicenseDetails.create(new LicenseView.Selection(new byte[] {1}).getHolder());
    pasted.setFromBytes(true);
    assertEquals("No valid license (code 7)\n\n(License key pasted as text.)", pasted.getInfo());
  }

  @Test
  public void keyFileIsAnnouncedAgainOnceRead() throws Exception {
    // An empty temporary file is a path that cannot be read as a licence.
    String path = File.createTempFile("notKey", ".license").getPath();
    LicenseView view = new LicenseView();
    int[] changes = {0};
    view.getModifiable().addStraightListener(Lifespan.FOREVER, () -> changes[0]++);
    EventQueue.invokeAndWait(() -> view.setFilePath(path));
    // Polls up to 100 × 50 ms = 5 s for the second change, which arrives after the file is read.
    for (int i = 0; i < 100 && changes[0] < 2; i++)
      Thread.sleep(50);
    // The OK rule re-runs on the read licence, not on the unread one.
    assertEquals(2, changes[0]);
    // Even an unreadable file yields a holder once it has been read.
    assertNotNull(view.getSelection().getHolder());
  }
}
