/*
 * Shows a one-time dialog after the application finishes loading, when the last license validation
 * reports no licensed upgrade. start subscribes to the load-status model on the AWT queue; the
 * first true value detaches the subscription and calls onStarted. onStarted checks
 * AppLicenseVerifier's last validation and builds the dialog. InvalidLicenseNotification supplies
 * the dialog's content: an explanation text and two links. One link opens an evaluation page in a
 * browser, and the other closes the dialog and opens license selection.
 */
package com.almworks.license.core;

import com.almworks.api.application.ApplicationLoadStatus;
import com.almworks.api.gui.DialogBuilder;
import com.almworks.api.gui.DialogManager;
import com.almworks.api.gui.WindowController;
import com.almworks.license.core.key.SelectLicenseMethod;
import com.almworks.util.LogHelper;
import com.almworks.util.components.Link;
import com.almworks.util.components.OpenBrowserAnAction;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.i18n.text.LocalizedAccessor;
import com.almworks.util.model.ScalarModel;
import com.almworks.util.model.ScalarModelEvent;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;
import com.almworks.util.ui.actions.SimpleAction;
import com.almworks.util.ui.actions.UpdateContext;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.almworks.util.detach.DetachComposite;
import org.picocontainer.Startable;

public class StartupNotification implements Startable {
  /**
   * Keys into the license manager's localized texts; each is turned into a string by create when
   * the dialog is built.
   */
  private static final LocalizedAccessor.Value TITLE = ApplicationLicenseManager.I18N.getFactory("startupExplanation.notLicensedUpgrade.title");
  private static final LocalizedAccessor.Value EXPLANATION = ApplicationLicenseManager.I18N.getFactory("startupExplanation.notLicensedUpgrade.content");
  private static final LocalizedAccessor.Value GET_EVAL = ApplicationLicenseManager.I18N.getFactory("startupExplanation.notLicensedUpgrade.getEval");
  private static final LocalizedAccessor.Value MANAGE_LICENSE = ApplicationLicenseManager.I18N.getFactory("startupExplanation.notLicensedUpgrade.manageLicense");

  private final ApplicationLoadStatus myLoadStatus;
  private final AppLicenseVerifier myVerifier;
  private final DialogManager myDialogManager;

  public StartupNotification(ApplicationLoadStatus loadStatus, AppLicenseVerifier verifier, DialogManager dialogManager) {
    myLoadStatus = loadStatus;
    myVerifier = verifier;
    myDialogManager = dialogManager;
  }

  public void start() {
    // Owns the subscription so it can be dropped after the first true value, which keeps the check
    // and dialog from running more than once.
    final DetachComposite startupLife = new DetachComposite();
    myLoadStatus.getApplicationLoadedModel().getEventSource()
      .addListener(startupLife, ThreadGate.AWT_QUEUED, new ScalarModel.Consumer<Boolean>() {
        public void onScalarChanged(ScalarModelEvent<Boolean> booleanScalarModelEvent) {
          maybeStarted(booleanScalarModelEvent);
        }

        // Handles the value known at subscription as well as later changes, so a model that is
        // already true at start still triggers the check.
        public void onContentKnown(ScalarModelEvent<Boolean> event) {
          maybeStarted(event);
        }

        private void maybeStarted(ScalarModelEvent<Boolean> event) {
          if (Boolean.TRUE.equals(event.getNewValue())) {
            startupLife.detach();
            onStarted();
          }
        }
      });
  }

  private void onStarted() {
    AppLicenseVerifier.Validation validation = myVerifier.getLastValidation();
    // A missing validation is logged, and no dialog is shown.
    if (validation == null) {
      LogHelper.error("Missing validation");
      return;
    }

    // The dialog is only for the no-licensed-upgrade case; every other outcome returns here.
    if (!validation.isNoLicensedUpgrade())
      return;

    DialogBuilder builder = myDialogManager.createBuilder("startupLicenseNotification");
    builder.setTitle(TITLE.create());
    builder.setIgnoreStoredSize(true);
    builder.setCancelAction("Close");
    builder.setContent(new InvalidLicenseNotification().getComponent());
    builder.showWindow();
  }

  public void stop() {
  }

  private static class InvalidLicenseNotification {
    private InvalidLicenseNotification() {
      $$$setupUI$$$();
      myEvaluationLink.setAnAction(new OpenBrowserAnAction("http://vendor.example/jiraclient/evaluate.html", true, GET_EVAL.create()));
      myManageLicenseLink.setAnAction(new SimpleAction(MANAGE_LICENSE.create()) {
        protected void customUpdate(UpdateContext context) throws CantPerformException {
        }

        // The dialog is closed first and license selection opened next. Any explanation returned
        // by close is thrown only after selection has run, so a failed close does not prevent it.
        protected void doPerform(ActionContext context) throws CantPerformException {
          DialogManager dialogs = context.getSourceObject(DialogManager.ROLE);
          LicenseStorage licenseStorage = context.getSourceObject(LicenseStorage.ROLE);
          WindowController windowController = context.getSourceObject(WindowController.ROLE);
          CantPerformExceptionExplained close = windowController.close();
          SelectLicenseMethod.perform(dialogs, licenseStorage);
          if (close != null)
            throw close;
        }
      });
      myExplanation.setText(EXPLANATION.create());
    }

    private JPanel myWholePanel;
    private JTextArea myExplanation;
    private Link myEvaluationLink;
    private Link myManageLicenseLink;

    public JPanel getComponent() {
      return myWholePanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
      myWholePanel = new JPanel();
      // One column fills the width. Row 1 holds the scrolling text and takes all extra height,
      // rows 3 and 5 hold the two links, and rows 2 and 4 are 4dlu gaps.
      myWholePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      final JScrollPane scrollPane1 = new JScrollPane();
      // The text area wraps lines, so it only scrolls vertically.
      scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      CellConstraints cc = new CellConstraints();
      myWholePanel.add(scrollPane1, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
      myExplanation = new JTextArea();
      myExplanation.setMargin(new Insets(5, 5, 5, 5));
      myExplanation.setWrapStyleWord(true);
      myExplanation.setFocusable(false);
      // With line wrapping on, 60 columns sets the text area's preferred width.
      myExplanation.setColumns(60);
      myExplanation.setEditable(false);
      myExplanation.setLineWrap(true);
      scrollPane1.setViewportView(myExplanation);
      myEvaluationLink = new Link();
      // Links are left-aligned with a 5-pixel left inset, matching the text area's 5-pixel margin.
      myWholePanel.add(myEvaluationLink, new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 5, 0, 0)));
      myManageLicenseLink = new Link();
      myWholePanel.add(myManageLicenseLink, new CellConstraints(1, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 5, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      return myWholePanel;
    }
  }
}
