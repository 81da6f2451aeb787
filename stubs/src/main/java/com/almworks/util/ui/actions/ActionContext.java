// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

import com.almworks.util.properties.Role;

public interface ActionContext {
  <T> T getSourceObject(Role<T> role) throws CantPerformException;
}
