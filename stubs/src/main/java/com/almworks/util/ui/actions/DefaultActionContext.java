// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

import com.almworks.util.properties.Role;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;

// Finds roles by walking the component's parents (a window's parent is its owner, a popup's its invoker).
public class DefaultActionContext implements ActionContext {
  private final Component myComponent;

  public DefaultActionContext(Component component) {
    myComponent = component;
  }

  public <T> T getSourceObject(Role<T> role) throws CantPerformException {
    for (Component c = myComponent; c != null; c = c instanceof JPopupMenu ? ((JPopupMenu)c).getInvoker() : c.getParent()) {
      Object holder = c instanceof RootPaneContainer ? ((RootPaneContainer)c).getRootPane() : c;
      DataProvider provider = holder instanceof JComponent ? DataProvider.DATA_PROVIDER.getClientValue((JComponent)holder) : null;
      T value = provider == null ? null : provider.getObject(role);
      if (value != null)
        return value;
    }
    throw new CantPerformException("no " + role);
  }
}
