/*
 * Shows a non-modal dialog where the user picks a license source, and applies that choice to the
 * license storage when OK is pressed. perform builds the dialog around a LicenseView preset to the
 * storage's current path, records the view's starting selection, and installs an instance of this
 * action as the OK action. The action is enabled only when the selection has a holder whose
 * license type is present and not INVALID, and the selection differs from the starting one. On
 * perform, a file path wins over raw bytes, and with neither the stored path is set to null.
 */
package com.almworks.license.core.key;

import com.almworks.api.gui.DialogBuilder;
import com.almworks.api.gui.DialogManager;
import com.almworks.api.license.LicenseType;
import com.almworks.license.core.LicenseStorage;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseException;
import com.almworks.license.data.LicenseParameter;
import com.almworks.util.components.Link;
import com.almworks.util.i18n.text.LocalizedAccessor;
import com.almworks.util.ui.UIUtil;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;
import com.almworks.util.ui.actions.SimpleAction;
import com.almworks.util.ui.actions.UpdateContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SelectLicenseMethod extends SimpleAction {
  /**
   * Label text for the help link placed on the dialog's bottom line.
   */
  private static final LocalizedAccessor.Value HELP = SelectLicense2.LOCAL.getFactory("help.label");
  private final LicenseView myLicenseView;
  private final LicenseStorage myLicenseStorage;
  /**
   * Selection taken right after the view was preset, so OK stays disabled until the user actually
   * changes something.
   */
  private final LicenseView.Selection myInitial;

  private SelectLicenseMethod(LicenseView licenseView, LicenseStorage licenseStorage, LicenseView.Selection initial) {
    super("OK");
    myLicenseView = licenseView;
    myLicenseStorage = licenseStorage;
    myInitial = initial;
  }

  public static void perform(DialogManager dialogs, LicenseStorage licenseStorage) {
    DialogBuilder builder = dialogs.createBuilder("viewLicense");
    builder.setTitle(SelectLicense2.LOCAL.getString("window.title"));
    builder.setModal(false);

    final LicenseView licenseView = new LicenseView();
    licenseView.setFilePath(licenseStorage.getCurrentLicensePath());
    // Captured before the dialog is shown so it reflects only the preset path, not any user edit.
    LicenseView.Selection initial = licenseView.getSelection();

    builder.setContent(licenseView.getComponent());

    // Cancel closes the dialog without touching the storage.
    builder.setEmptyCancelAction();
    builder.setOkAction(new SelectLicenseMethod(licenseView, licenseStorage, initial));

    builder.setBottomLineComponent(createHelpLink());

    builder.showWindow();
  }

  private static JComponent createHelpLink() {
    JPanel p = new JPanel(new BorderLayout());
    final Link helpLink = new Link();
    helpLink.setText(HELP.create());
    helpLink.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help text pops up anchored at the link itself.
        UIUtil.showNoticePopup(SelectLicense2.LOCAL.getString("help.text"), helpLink);
      }
    });
    p.add(helpLink, BorderLayout.WEST);
    return p;
  }

  protected void customUpdate(UpdateContext context) throws CantPerformException {
    // Re-runs this update whenever the view's modifiable changes, so the OK button tracks each
    // edit.
    context.updateOnChange(myLicenseView.getModifiable());
    LicenseView.Selection selection = CantPerformException.ensureNotNull(myLicenseView.getSelection());
    LicenseType type;
    try {
      // Reading the type can throw LicenseException for an unreadable license; it is wrapped into
      // CantPerformException so this method only throws its declared type.
      type = CantPerformException.ensureNotNull(selection.getHolder()).get(LicenseParameter.LICENSE_TYPE);
    } catch (LicenseException e) {
      throw new CantPerformException(e);
    }
    CantPerformException.ensureNotNull(type);
    CantPerformException.ensure(!LicenseType.INVALID.equals(type));
    // Compared with Selection.equals: reselecting the initial source disables OK again.
    context.setEnabled(!selection.equals(myInitial));
  }

  protected void doPerform(ActionContext context) throws CantPerformException {
    // Order matters: a file path is applied first and returns, so any bytes in the same selection
    // are ignored.
    LicenseView.Selection selection = CantPerformException.ensureNotNull(myLicenseView.getSelection());
    String filePath = selection.getFilePath();
    if (filePath != null) {
      myLicenseStorage.setLicensePath(filePath);
      return;
    }
    byte[] bytes = selection.getBytes();
    if (bytes != null) {
      try {
        myLicenseStorage.setLicenseBytes(bytes);
      } catch (IOException e) {
        // Only the IOException message is passed on, as an explained failure of the action.
        throw new CantPerformExceptionExplained(e.getMessage());
      }
      return;
    }
    // Reached when the selection has neither path nor bytes.
    myLicenseStorage.setLicensePath(null);
  }
}
