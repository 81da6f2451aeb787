/*
 * The setters only store parts; showWindow builds a new JDialog from them and close tears it down,
 * so every part must be set before showWindow. The dialog puts the content in the centre and a
 * bottom strip below it, with the optional bottom line on the left and the OK button, then the
 * close buttons, on the right. close saves the size under the dialog id, and the next show reuses
 * it. For a modal dialog, showWindow blocks until the dialog is closed.
 */
package com.almworks.api.gui;

import com.almworks.util.config.Configuration;
import com.almworks.util.properties.Role;
import com.almworks.util.ui.UIComponentWrapper;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.ActionUtil;
import com.almworks.util.ui.actions.AnAction;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;
import com.almworks.util.ui.actions.DataProvider;
import com.almworks.util.ui.actions.UpdateContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.almworks.util.Collections15;

/**
 * Collects a dialog's parts, then shows it owned by the active window (else the main window). The
 * shown dialog's root pane serves this builder as its WindowController.
 */
public class DialogBuilder implements WindowController {
  private final Window myMainWindow;
  private final Configuration mySizes;
  private final String myId;
  /**
   * Button names in the order given; each becomes a button that only closes the dialog, and a name
   * added twice gives two buttons.
   */
  private final List<String> myCloseButtons = Collections15.arrayList();
  private String myTitle;
  private JComponent myContent;
  private UIComponentWrapper myWrapper;
  private AnAction myOkAction;
  private Component myFocusOwner;
  private JComponent myBottomLine;
  private boolean myModal = true;
  private boolean myIgnoreStoredSize;
  /**
   * Null until showWindow runs; after that, the dialog it last built.
   */
  private JDialog myDialog;

  DialogBuilder(Window mainWindow, Configuration sizes, String id) {
    myMainWindow = mainWindow;
    mySizes = sizes;
    myId = id;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public void setIgnoreStoredSize(boolean ignore) {
    myIgnoreStoredSize = ignore;
  }

  public void setCancelAction(String name) {
    myCloseButtons.add(name);
  }

  public void addCloseAction(String name) {
    myCloseButtons.add(name);
  }

  public void setEmptyCancelAction() {
    myCloseButtons.add("Cancel");
  }

  public void setContent(JComponent content) {
    myContent = content;
  }

  // The wrapper is disposed when the dialog closes.
  public void setContent(UIComponentWrapper content) {
    myWrapper = content;
    myContent = content.getComponent();
  }

  public void setOkAction(AnAction action) {
    myOkAction = action;
  }

  public void setInitialFocusOwner(Component component) {
    myFocusOwner = component;
  }

  public void setModal(boolean modal) {
    myModal = modal;
  }

  public void setBottomLineComponent(JComponent component) {
    myBottomLine = component;
  }

  public void showWindow() {
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    // An active window that is not showing is passed over for the main window; the default
    // modality type blocks the application's other windows.
    myDialog = new JDialog(owner != null && owner.isShowing() ? owner : myMainWindow, myTitle,
      myModal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    if (myOkAction != null) {
      final AnAction ok = myOkAction;
      JButton button = new JButton();
      // After a successful perform the dialog closes, unless the action closed it already.
      ActionUtil.bind(button, new AnAction() {
        public void update(UpdateContext context) throws CantPerformException {
          // The button's enablement follows the wrapped action's update.
          ok.update(context);
        }

        public void perform(ActionContext context) throws CantPerformException {
          ok.perform(context);
          close();
        }
      });
      buttons.add(button);
      // Pressing Enter in the dialog presses OK.
      myDialog.getRootPane().setDefaultButton(button);
    }
    for (String name : myCloseButtons) {
      JButton button = new JButton(name);
      button.addActionListener(e -> close());
      buttons.add(button);
    }
    JPanel bottom = new JPanel(new BorderLayout());
    bottom.setBorder(new EmptyBorder(5, 5, 5, 5));
    bottom.add(buttons, BorderLayout.EAST);
    if (myBottomLine != null)
      bottom.add(myBottomLine, BorderLayout.WEST);
    // A preferred size fixed by the form is raised to the content's minimum size.
    Dimension pref = myContent.getPreferredSize(), min = myContent.getMinimumSize();
    // setContent must have been called, since the content is read above without a null check.
    // Example: a fixed preferred size of 300 by 100 with a minimum of 400 by 80 becomes 400 by
    // 100; content with no fixed preferred size is left to its layout.
    if (myContent.isPreferredSizeSet())
      myContent.setPreferredSize(new Dimension(Math.max(pref.width, min.width), Math.max(pref.height, min.height)));
    myDialog.getContentPane().add(myContent, BorderLayout.CENTER);
    myDialog.getContentPane().add(bottom, BorderLayout.SOUTH);
    // Actions run inside the dialog that ask for WindowController get this builder, so they can
    // close the dialog they sit in; every other role gets null here.
    DataProvider.DATA_PROVIDER.putClientValue(myDialog.getRootPane(), new DataProvider() {
      @SuppressWarnings("unchecked")
      public <T> T getObject(Role<T> role) {
        return role == WindowController.ROLE ? (T) DialogBuilder.this : null;
      }
    });
    // Closing from the window frame goes through close, so the size is stored and the wrapper
    // disposed just as with a button.
    myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    myDialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        if (myFocusOwner != null)
          myFocusOwner.requestFocusInWindow();
      }

      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    // Sizes are stored under keys made from the dialog id, so the id about uses about.width and
    // about.height; a width of 0 or less counts as nothing stored.
    long width = mySizes.getLongSetting(myId + ".width", 0);
    if (myIgnoreStoredSize || width <= 0) {
      myDialog.pack();
      // Packed again once wrapping texts know their width, so their full height counts.
      invalidateAll(myDialog);
      myDialog.pack();
    } else
      myDialog.setSize((int) width, (int) mySizes.getLongSetting(myId + ".height", 0));
    // Centred on the owner chosen above.
    myDialog.setLocationRelativeTo(myDialog.getOwner());
    myDialog.setVisible(true);
  }

  /**
   * Invalidates the whole tree, not just the top, so the second pack recomputes every nested
   * layout.
   */
  private static void invalidateAll(Component c) {
    c.invalidate();
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        invalidateAll(child);
  }

  public CantPerformExceptionExplained close() {
    // Does nothing before showWindow or after the dialog is disposed, so repeated calls store the
    // size only once; it returns null in every case.
    if (myDialog != null && myDialog.isDisplayable()) {
      mySizes.setSetting(myId + ".width", myDialog.getWidth());
      mySizes.setSetting(myId + ".height", myDialog.getHeight());
      myDialog.dispose();
      if (myWrapper != null)
        myWrapper.dispose();
    }
    return null;
  }

  public Window getWindow() {
    return myDialog;
  }
}
