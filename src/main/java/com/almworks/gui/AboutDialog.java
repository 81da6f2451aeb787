/*
 * showAbout builds a new vertical box on each call from the product information and the licence
 * the manager reports, then opens it through a builder with id about, so its size is kept between
 * openings. A failure to read the licence does not stop the dialog: the error message takes the
 * place of the licence type. The manage link closes this dialog before licence selection runs.
 */
package com.almworks.gui;

import com.almworks.api.gui.DialogBuilder;
import com.almworks.api.gui.DialogManager;
import com.almworks.api.gui.WindowController;
import com.almworks.api.license.LicenseType;
import com.almworks.api.platform.ProductInformation;
import com.almworks.license.core.ApplicationLicenseManager;
import com.almworks.license.core.LicenseStorage;
import com.almworks.license.core.key.SelectLicenseMethod;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseException;
import com.almworks.license.data.LicenseParameter;
import com.almworks.util.components.Link;
import com.almworks.util.properties.Role;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;
import com.almworks.util.ui.actions.SimpleAction;
import com.almworks.util.ui.actions.UpdateContext;

import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Help > About: the product, its build and the validated licence, with a way to manage it.
 */
public class AboutDialog {
  public static final Role<AboutDialog> ROLE = Role.role(AboutDialog.class);
  private final DialogManager myDialogs;
  private final ProductInformation myInfo;
  private final ApplicationLicenseManager myLicenseManager;

  public AboutDialog(DialogManager dialogs, ProductInformation info, ApplicationLicenseManager licenseManager) {
    myDialogs = dialogs;
    myInfo = info;
    myLicenseManager = licenseManager;
  }

  public void showAbout() {
    JLabel name = new JLabel(myInfo.getName());
    // The name is bold, at 1.4 times the label's font size.
    name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() * 1.4F));
    Date date = myInfo.getBuildDate();
    // Without a build date the line is only Build and the major number, e.g. Build 512.
    String build = "Build " + myInfo.getBuildNumber().getMajor() + (date == null ? "" : " of " + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date));
    String type, user;
    try {
      AppLicenseHolder license = myLicenseManager.getLicense();
      LicenseType licenseType = license.get(LicenseParameter.LICENSE_TYPE);
      // A licence with no type shows none.
      type = licenseType == null ? "none" : licenseType.getName();
      user = license.get(LicenseParameter.USER_NAME);
    } catch (LicenseException e) {
      // The failure's message appears after License:, and the owner line shows a dash.
      type = e.getMessage();
      user = null;
    }
    Link manage = new Link();
    manage.setAnAction(new SimpleAction("Manage license") {
      // No conditions are checked before perform.
      protected void customUpdate(UpdateContext context) {
      }

      protected void doPerform(ActionContext context) throws CantPerformException {
        DialogManager dialogs = context.getSourceObject(DialogManager.ROLE);
        LicenseStorage storage = context.getSourceObject(LicenseStorage.ROLE);
        // The window is the one the link sits in, for which DialogBuilder answers
        // WindowController. It is closed first so the About dialog is gone before licence
        // selection opens, and a refusal to close is thrown only after that selection has run.
        CantPerformExceptionExplained close = context.getSourceObject(WindowController.ROLE).close();
        SelectLicenseMethod.perform(dialogs, storage);
        if (close != null)
          throw close;
      }
    });
    Box box = Box.createVerticalBox();
    // 12 pixels on three sides and 36 on the right.
    box.setBorder(new EmptyBorder(12, 12, 12, 36));
    JComponent[] lines = {name, new JLabel("Version " + myInfo.getVersion()), new JLabel(build), new JLabel(" "),
      new JLabel("License: " + type), new JLabel("Licensed to: " + (user == null ? "-" : user)), manage};
    for (JComponent line : lines) {
      // Lines in the box line up on the left only when every line has the same alignment.
      line.setAlignmentX(Component.LEFT_ALIGNMENT);
      box.add(line);
    }
    DialogBuilder builder = myDialogs.createBuilder("about");
    builder.setTitle("About " + myInfo.getName());
    builder.setContent(box);
    builder.addCloseAction("Close");
    builder.showWindow();
  }
}
