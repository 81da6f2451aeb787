package com.almworks.license.core.key;

import com.almworks.util.LogHelper;
import com.almworks.util.collections.SimpleModifiable;
import com.almworks.util.components.ATextArea;
import com.almworks.util.components.FileSelectionField;
import com.almworks.util.i18n.text.CurrentLocale;
import com.almworks.util.i18n.text.LocalizedAccessor;
import com.almworks.util.i18n.text.ResourceRoot;
import com.almworks.util.i18n.text.util.TranslateFormProcedure;
import com.almworks.util.images.Icons;
import com.almworks.util.ui.ComponentEnabler;
import com.almworks.util.ui.UIUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

import org.almworks.util.detach.Lifespan;
import org.apache.commons.codec.binary.Base64;
import org.jetbrains.annotations.Nullable;

class SelectLicense2 {
  private static final ResourceRoot LANG = ResourceRoot.create(SelectLicense2.class.getClassLoader(), "com/almworks/license/core/selectLicense");
  public static final LocalizedAccessor LOCAL = new CurrentLocale(LANG);
  private static final TranslateFormProcedure TRANSLATE = new TranslateFormProcedure(LANG, "i18n_");

  private JPanel myWholePanel;
  private JRadioButton myFileButton;
  private FileSelectionField myFilePath;
  JRadioButton myTextButton;
  ATextArea myKeyText;
  private JScrollPane myKeyScroll;
  private final SimpleModifiable myModifiable;

  public SelectLicense2() {
    $$$setupUI$$$();
    myModifiable = new SimpleModifiable();

    myFilePath.getField().setPreferredSize(myFilePath.getField().getMinimumSize());
    myKeyScroll.setPreferredSize(myKeyScroll.getMinimumSize());

    myFilePath.setActionName(LOCAL.getString("file.select"));
    setupFileChooser(myFilePath.getFileChooser());
    ComponentEnabler.create(myFileButton, myFilePath);
    TRANSLATE.install(myWholePanel);
    final UpdateSelection updateSelection = new UpdateSelection();
    UIUtil.addActionListener(Lifespan.FOREVER, myFileButton, updateSelection);
    UIUtil.addActionListener(Lifespan.FOREVER, myTextButton, updateSelection);
    UIUtil.addTextListener(Lifespan.FOREVER, myKeyText, myModifiable);
    UIUtil.addTextListener(Lifespan.FOREVER, myFilePath.getField(), myModifiable);

    final ChangeListener keyTextUpdate = new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        boolean b = myTextButton.isSelected();
        myKeyText.setEnabled(b);
        myKeyText.setBackground(b ? UIManager.getColor("TextArea.background") : UIManager.getColor("Panel.background"));
      }
    };
    myTextButton.addChangeListener(keyTextUpdate);
    keyTextUpdate.stateChanged(null);
  }

  @Nullable
  public LicenseView.Selection getSelection() {
    if (myFileButton.isSelected()) {
      String path = myFilePath.getFilename().trim();
      return path.isEmpty() ? null : new LicenseView.Selection(path);
    } else if (myTextButton.isSelected()) {
      String text = myKeyText.getText();
      byte[] key = null;
      if (!text.isEmpty()) {
        try {
          key = Base64.decodeBase64(text.getBytes("UTF-8"));
        } catch (Exception e) {
          LogHelper.debug(e);
        }
      }
      return key != null ? new LicenseView.Selection(key) : null;
    } else
      LogHelper.error("No selection");
    return null;
  }

  public SimpleModifiable getModifiable() {
    return myModifiable;
  }

  private void setupFileChooser(JFileChooser fileChooser) {
    //noinspection NullableProblems
    fileChooser.setDialogTitle(LOCAL.getString("file.title"));
    //noinspection NullableProblems
    fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    fileChooser.setFileFilter(new FileFilter() {
      @Override
      public boolean accept(File f) {
        String name = f.getName();
        if (name == null)
          return false;
        if ("a:".equalsIgnoreCase(name) || "b:".equalsIgnoreCase(name))
          return true;
        return !f.isFile() || name.endsWith(".license");
      }

      @Override
      public String getDescription() {
        return "License files (*.license)";
      }
    });
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setApproveButtonMnemonic('s');
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileView(new FileView() {
      public Icon getIcon(File f) {
        String name = f.getName();
        if (name != null) {
          if (name.endsWith(".license") && f.isFile())
            return Icons.APPLICATION_LOGO_ICON_SMALL;
        }
        return super.getIcon(f);
      }
    });
  }

  public JComponent getComponent() {
    return myWholePanel;
  }

  public void setFilePath(@Nullable String filePath) {
    if (filePath == null || filePath.isEmpty())
      myFilePath.setFile(null);
    else
      myFilePath.setFile(new File(filePath));
  }

  public Component getInitialFocusOwner() {
    if (myKeyText.isEnabled())
      return myKeyText;
    return null;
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
    myWholePanel.setLayout(new FormLayout("left:12px:noGrow,left:4dlu:noGrow,fill:max(d;300px):grow(3.0)",
      "center:max(d;4px):noGrow,top:1dlu:noGrow,center:max(d;100px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:1dlu:noGrow,center:d:noGrow"));
    myWholePanel.setPreferredSize(new Dimension(169, 400));
    myFilePath = new FileSelectionField();
    myFilePath.setActionName("...");
    myFilePath.setPreferredSize(new Dimension(32, 21));
    CellConstraints cc = new CellConstraints();
    myWholePanel.add(myFilePath, cc.xy(3, 7, CellConstraints.FILL, CellConstraints.DEFAULT));
    myFileButton = new JRadioButton();
    myFileButton.setSelected(false);
    myFileButton.setName("i18n_radio.file");
    myFileButton.setText("Use License Key File:");
    myFileButton.setMnemonic('F');
    myFileButton.setDisplayedMnemonicIndex(16);
    myWholePanel.add(myFileButton, cc.xywh(1, 5, 3, 1));
    myTextButton = new JRadioButton();
    myTextButton.setSelected(true);
    myTextButton.setName("i18n_radio.text");
    myTextButton.setText("Paste License Key as Text:");
    myTextButton.setMnemonic('T');
    myTextButton.setDisplayedMnemonicIndex(21);
    myWholePanel.add(myTextButton, cc.xywh(1, 1, 3, 1));
    myKeyScroll = new JScrollPane();
    myWholePanel.add(myKeyScroll, cc.xy(3, 3, CellConstraints.DEFAULT, CellConstraints.FILL));
    myKeyText = new ATextArea();
    myKeyScroll.setViewportView(myKeyText);
    final ButtonGroup buttonGroup1;
    buttonGroup1 = new ButtonGroup();
    buttonGroup1.add(myFileButton);
    buttonGroup1.add(myTextButton);
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return myWholePanel;
  }

  private class UpdateSelection implements ActionListener {
    private JRadioButton myLastSelected = null;

    @Override
    public void actionPerformed(ActionEvent e) {
      JRadioButton selected = getSelectedButton();
      if (myLastSelected == selected)
        return;
      myLastSelected = selected;
      if (selected != null && selected.isFocusOwner()) {
        if (selected == myFileButton)
          myFilePath.getField().requestFocusInWindow();
        else if (selected == myTextButton)
          myKeyText.requestFocusInWindow();
      }
    }

    private JRadioButton getSelectedButton() {
      for (JRadioButton button : new JRadioButton[] {myFileButton, myTextButton})
        if (button.isVisible() && button.isSelected())
          return button;
      return null;
    }
  }
}
