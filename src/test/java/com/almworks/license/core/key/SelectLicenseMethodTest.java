/*
 * Drives the licence dialog that SelectLicenseMethod.perform opens. Its LicenseStorage reports
 * myPath as the current path, and its setLicensePath only records the argument in mySetPath. The
 * container supplies the main window, configuration and dialog manager that the dialog needs.
 * Helpers find showing dialogs by title and components by type and button text. The test checks
 * when OK is enabled, how the help popup is sized, what a pasted key does and what removing the
 * licence sends.
 */
package com.almworks.license.core.key;

import com.almworks.api.container.*;
import com.almworks.api.gui.*;
import com.almworks.license.core.LicenseStorage;
import com.almworks.util.components.ATextArea;
import com.almworks.util.config.Configuration;

import java.awt.*;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

import org.junit.Test;

import static org.junit.Assert.*;

public class SelectLicenseMethodTest {
  private final RootContainer myContainer = new RootContainer();
  /**
   * "none" shows that setLicensePath was never called, while null afterwards means it was called
   * with null.
   */
  private String mySetPath = "none";
  private String myPath;
  private final LicenseStorage myStorage = new LicenseStorage(null, null, new EventRouter()) {
    public String getCurrentLicensePath() { return myPath; }
    public void setLicensePath(String path) { mySetPath = path; }
  };

  {
    myContainer.registerActor(new MainWindowManager(myContainer));
    myContainer.registerActor(new Configuration());
    myContainer.registerActorClass(DialogManager.ROLE, DialogManager.class);
  }

  // Waits up to 5 s for a dialog of that title.
  private static Dialog dialog(String title) throws InterruptedException {
    for (int i = 0; i < 100; i++, Thread.sleep(50))
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
          return (Dialog) w;
    throw new AssertionError(title);
  }

  private static <T extends Component> T find(Container root, Class<T> type, String text) {
    for (Component c : root.getComponents()) {
      // Depth-first, and the first match wins; text is compared only when given, by casting the
      // match to a button.
      T found = type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())) ? type.cast(c)
        : c instanceof Container ? find((Container) c, type, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  private Dialog open() throws Exception {
    // perform runs on the event thread; the dialog is then polled for by its title.
    EventQueue.invokeAndWait(() -> SelectLicenseMethod.perform(myContainer.getActor(DialogManager.ROLE), myStorage));
    return dialog("License");
  }

  @Test
  public void okNeedsAReadableSelectionOtherThanTheFirst() throws Exception {
    // The current licence is an empty file, which cannot be read as a key.
    myPath = File.createTempFile("notKey", ".license").getPath();
    Dialog licence = open();
    AbstractButton ok = find(licence, AbstractButton.class, "OK");
    // OK starts disabled while the selection is still the current licence.
    assertFalse(ok.isEnabled());
    EventQueue.invokeAndWait(find(licence, AbstractButton.class, "Help")::doClick);
    JPopupMenu popup = null;
    for (Window w : Window.getWindows())
      popup = popup != null ? popup : find(w, JPopupMenu.class, null);
    // The whole help text shows, wrapped.
    JTextArea help = find(popup, JTextArea.class, null);
    // The text area got its full preferred height, so no line is cut off.
    assertEquals(help.getPreferredSize().height, help.getHeight());
    // invokeLater lets the test go on to wait for the Install License dialog without waiting for
    // the click to return.
    EventQueue.invokeLater(find(licence, AbstractButton.class, "Select License...")::doClick);
    Dialog install = dialog("Install License");
    // Base64, but no key (code 7): its type can't be read.
    EventQueue.invokeAndWait(() -> find(install, ATextArea.class, null).setText("AQI="));
    EventQueue.invokeAndWait(find(install, AbstractButton.class, "OK")::doClick);
    assertFalse(ok.isEnabled());
    EventQueue.invokeAndWait(find(licence, AbstractButton.class, "Remove License")::doClick);
    // Removing an existing licence is a change, so OK turns on.
    assertTrue(ok.isEnabled());
    EventQueue.invokeAndWait(ok::doClick);
    // OK passed null to setLicensePath, which means no licence.
    assertNull(mySetPath);
    // No licence at the start: Remove License is no change.
    myPath = null;
    Dialog again = open();
    assertFalse(find(again, AbstractButton.class, "OK").isEnabled());
    EventQueue.invokeAndWait(again::dispose);
  }
}
