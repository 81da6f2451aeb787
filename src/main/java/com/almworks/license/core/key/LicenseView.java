package com.almworks.license.core.key;

import com.almworks.api.gui.DialogBuilder;
import com.almworks.api.gui.DialogManager;
import com.almworks.api.gui.WindowController;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.ProvidedAppLicense;
import com.almworks.util.LogHelper;
import com.almworks.util.collections.ChangeListener;
import com.almworks.util.collections.SimpleModifiable;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.i18n.text.LocalizedAccessor;
import com.almworks.util.threads.InterruptableRunnable;
import com.almworks.util.ui.UIUtil;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;
import com.almworks.util.ui.actions.DefaultActionContext;
import com.almworks.util.ui.actions.SimpleAction;
import com.almworks.util.ui.actions.UpdateContext;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LicenseView {
  private static final LocalizedAccessor.MessageStr LICENSE_FILE_LOCATION = SelectLicense2.LOCAL.messageStr("licenseFileLocation");

  private JPanel myWholePanel;
  private JTextArea myLicenseText;
  JButton mySelectLicenseButton;
  JButton myRemoveLicenseButton;
  private JScrollPane myTextScroll;
  private final SelectLicense2 mySelectLicense;
  private final SimpleModifiable myModifiable;
  Selection mySelection;

  public LicenseView() {
    $$$setupUI$$$();
    mySelectLicense = new SelectLicense2();
    myModifiable = new SimpleModifiable();
    mySelection = null;


    myTextScroll.setPreferredSize(myTextScroll.getMinimumSize());

    myRemoveLicenseButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setSelection(Selection.REMOVE_LICENSE, true);
      }
    });

    mySelectLicenseButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          installLicense(new DefaultActionContext(mySelectLicenseButton));
        } catch (CantPerformException e1) {
          LogHelper.warning(e1);
        }
      }
    });

    final ChangeListener noLicenseListener = new ChangeListener() {
      @Override
      public void onChange() {
        myRemoveLicenseButton.setEnabled(mySelection == null || !mySelection.equals(Selection.REMOVE_LICENSE));
      }
    };
    myModifiable.addStraightListener(Lifespan.FOREVER, noLicenseListener);
    noLicenseListener.onChange();
  }

  final void installLicense(ActionContext context) throws CantPerformException {
    DialogManager dialogs = context.getSourceObject(DialogManager.ROLE);
    DialogBuilder builder = dialogs.createBuilder("installLicense");
    builder.setTitle("Install License");
    builder.setContent(mySelectLicense.getComponent());
    builder.setEmptyCancelAction();
    builder.setOkAction(new SimpleAction("OK") {
      protected void customUpdate(UpdateContext context) throws CantPerformException {
        context.updateOnChange(mySelectLicense.getModifiable());
        CantPerformException.ensure(mySelectLicense.getSelection() != null);
      }

      protected void doPerform(ActionContext context) throws CantPerformException {
        Selection selection = CantPerformException.ensureNotNull(mySelectLicense.getSelection());
        WindowController controller = context.getSourceObject(WindowController.ROLE);
        CantPerformExceptionExplained cancel = controller.close();
        if (cancel != null)
          throw cancel;
        setSelection(selection, true);
      }
    });

    builder.setInitialFocusOwner(mySelectLicense.getInitialFocusOwner());
    builder.showWindow();
  }

  public JPanel getComponent() {
    return myWholePanel;
  }

  public Selection getSelection() {
    return mySelection;
  }

  public SimpleModifiable getModifiable() {
    return myModifiable;
  }

  public void setFilePath(@Nullable String filePath) {
    mySelectLicense.setFilePath(filePath);
    if (filePath == null || filePath.isEmpty())
      setSelection(null, true);
    else
      setSelection(new Selection(filePath), true);
  }

  final void setSelection(@Nullable Selection selection, boolean updateInfo) {
    if (selection == null)
      selection = Selection.REMOVE_LICENSE;
    if (Util.equals(mySelection, selection)) {
      if (updateInfo)
        updateInfo(selection);
      return;
    }
    mySelection = selection;
    updateInfo(selection);
    myModifiable.fireChanged();
  }

  private void showInfo(@NotNull LicenseDetails details, @Nullable String filePath) {
    String info = details.getInfo();
    filePath = Util.NN(filePath).trim();
    if (!filePath.isEmpty())
      info += ("\n\n" + LICENSE_FILE_LOCATION.formatMessage(filePath));
    myLicenseText.setText(info);
    if (!info.isEmpty()) {
      myLicenseText.setCaretPosition(0);
      UIUtil.scrollToTop(myLicenseText);
    }
  }

  private void updateInfo(Selection selection) {
    if (selection != null)
      selection.loadLicense(this);
    else
      showInfo(LicenseDetails.NO_LICENSE, null);
  }

  private void licenseLoaded(@NotNull final Selection selection) {
    if (selection != mySelection)
      return;
    LicenseDetails details = LicenseDetails.create(selection.getHolder());
    details.setFromBytes(selection.getBytes() != null && selection.getFilePath() == null);
    showInfo(details, selection.getFilePath());
    // A key file is read after the selection changed, so its licence is announced again.
    myModifiable.fireChanged();
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myWholePanel = new JPanel();
    myWholePanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
      "center:d:noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    ((FormLayout)myWholePanel.getLayout()).setColumnGroups(new int[][]{{1,3,}});
    myWholePanel.setPreferredSize(new Dimension(500, 300));
    final JLabel label1 = new JLabel();
    label1.setText("Current License:");
    CellConstraints cc = new CellConstraints();
    myWholePanel.add(label1, cc.xywh(1, 1, 5, 1));
    myTextScroll = new JScrollPane();
    myWholePanel.add(myTextScroll, cc.xywh(1, 3, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
    myLicenseText = new JTextArea();
    myLicenseText.setWrapStyleWord(true);
    myLicenseText.setLineWrap(true);
    myLicenseText.setBackground(UIManager.getColor("TextField.lockedBackground"));
    myTextScroll.setViewportView(myLicenseText);
    mySelectLicenseButton = new JButton();
    mySelectLicenseButton.setText("Select License...");
    myWholePanel.add(mySelectLicenseButton, cc.xy(1, 5));
    myRemoveLicenseButton = new JButton();
    myRemoveLicenseButton.setText("Remove License");
    myWholePanel.add(myRemoveLicenseButton, cc.xy(3, 5));
    final Spacer spacer1 = new Spacer();
    myWholePanel.add(spacer1, cc.xy(5, 5, CellConstraints.FILL, CellConstraints.DEFAULT));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return myWholePanel;
  }

  public static class Selection {
    public static final Selection REMOVE_LICENSE = new Selection();
    private AppLicenseHolder myHolder;
    private final String myFilePath;
    private final byte[] myBytes;

    Selection(String filePath) {
      myFilePath = filePath;
      myBytes = null;
    }

    Selection(byte[] bytes) {
      myBytes = bytes;
      myFilePath = null;
      myHolder = ProvidedAppLicense.fromBytes(bytes);
    }

    private Selection() {
      myBytes = null;
      myFilePath = null;
      myHolder = AppLicenseHolder.Fixed.NO_LICENSE;
    }

    @Nullable
    public AppLicenseHolder getHolder() {
      return myHolder;
    }

    public String getFilePath() {
      return myFilePath;
    }

    public byte[] getBytes() {
      return myBytes;
    }

    public void loadLicense(final LicenseView callback) {
      if (myFilePath == null || myHolder != null) {
        callback.licenseLoaded(this);
        return;
      }
      ThreadGate.executeLong(new InterruptableRunnable() {
        @Override
        public void run() throws InterruptedException {
          myHolder = ProvidedAppLicense.readFile(myFilePath);
          ThreadGate.AWT.execute(new Runnable() {
            @Override
            public void run() {
              callback.licenseLoaded(Selection.this);
            }
          });
        }
      });
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      Selection that = Util.castNullable(Selection.class, obj);
      if (that == null)
        return false;
      if (myFilePath != null)
        return Util.equals(myFilePath, that.myFilePath);
      if (myBytes != null)
        return Arrays.equals(myBytes, that.myBytes);
      return that.myFilePath == null && that.myBytes == null;
    }

    @Override
    public int hashCode() {
      return Selection.class.hashCode();
    }
  }
}
