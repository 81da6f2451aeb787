// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

import com.almworks.util.LogHelper;
import com.almworks.util.collections.ChangeListener;
import org.almworks.util.detach.DetachComposite;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ActionUtil {
  public static CantPerformExceptionExplained performSafe(AnActionListener listener, JComponent contextComponent) {
    return performSafe(listener, new DefaultActionContext(contextComponent));
  }

  // Returns the explanation of a refusal; an unexplained refusal is only logged.
  public static CantPerformExceptionExplained performSafe(AnActionListener listener, ActionContext context) {
    try {
      listener.perform(context);
    } catch (CantPerformExceptionExplained e) {
      return e;
    } catch (CantPerformException e) {
      LogHelper.debug(e);
    }
    return null;
  }

  // The button shows the action's name and enabled state and performs it when clicked.
  public static void bind(final AbstractButton button, final AnAction action) {
    final ChangeListener update = new ChangeListener() {
      private DetachComposite myLife = new DetachComposite();

      public void onChange() {
        myLife.detach();
        myLife = new DetachComposite();
        UpdateContext context = new UpdateContext(myLife, this);
        boolean enabled;
        try {
          action.update(context);
          enabled = context.isEnabled();
        } catch (CantPerformException e) {
          enabled = false;
        }
        String name = context.getPresentationProperty(PresentationKey.NAME);
        if (name != null)
          button.setText(name.replace("&", ""));
        button.setEnabled(enabled);
      }
    };
    update.onChange();
    button.addActionListener(e -> {
      CantPerformExceptionExplained explained = performSafe(action, new DefaultActionContext(button));
      if (explained != null)
        JOptionPane.showMessageDialog(button, explained.getMessage());
      update.onChange();
    });
  }
}
