// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.components;

import java.awt.BorderLayout;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

// A file path field with a button that opens a file chooser.
public class FileSelectionField extends JPanel {
  private final JTextField myField = new JTextField();
  private final JButton myButton = new JButton();
  private final JFileChooser myChooser = new JFileChooser();

  public FileSelectionField() {
    super(new BorderLayout(2, 0));
    add(myField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
    myButton.addActionListener(e -> {
      if (myChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        setFile(myChooser.getSelectedFile());
    });
  }

  public JTextField getField() {
    return myField;
  }

  public void setActionName(String name) {
    myButton.setText(name);
  }

  public JFileChooser getFileChooser() {
    return myChooser;
  }

  public String getFilename() {
    return myField.getText();
  }

  public void setFile(File file) {
    myField.setText(file == null ? "" : file.getAbsolutePath());
  }
}
