// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

import com.almworks.util.properties.Role;

import javax.swing.JComponent;

// Serves objects by role to actions run from a component; kept as the component's client property.
public interface DataProvider {
  ClientKey<DataProvider> DATA_PROVIDER = new ClientKey<DataProvider>();

  <T> T getObject(Role<T> role);

  final class ClientKey<T> {
    public T getClientValue(JComponent c) {
      return (T)c.getClientProperty(this);
    }

    public void putClientValue(JComponent c, T value) {
      c.putClientProperty(this, value);
    }
  }
}
