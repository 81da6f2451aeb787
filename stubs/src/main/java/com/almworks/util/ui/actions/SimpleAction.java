// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

import com.almworks.util.commons.Factory;

import javax.swing.Icon;

public abstract class SimpleAction implements AnAction {
  private final Factory<String> myName;

  protected SimpleAction(final String name) {
    this(() -> name, null);
  }

  protected SimpleAction(Factory<String> name, Icon icon) {
    myName = name;
  }

  public void update(UpdateContext context) throws CantPerformException {
    context.putPresentationProperty(PresentationKey.NAME, myName.create());
    customUpdate(context);
  }

  public void perform(ActionContext context) throws CantPerformException {
    doPerform(context);
  }

  protected abstract void customUpdate(UpdateContext context) throws CantPerformException;

  protected abstract void doPerform(ActionContext context) throws CantPerformException;
}
