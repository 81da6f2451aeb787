// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

import com.almworks.util.collections.ChangeListener;
import com.almworks.util.collections.Modifiable;
import com.almworks.util.exec.ThreadGate;
import org.almworks.util.detach.Lifespan;

import java.util.HashMap;
import java.util.Map;

// Collects an action's presentation; a Modifiable given to updateOnChange re-runs the update.
public class UpdateContext {
  private final Map<PresentationKey<?>, Object> myValues = new HashMap<PresentationKey<?>, Object>();
  private final Lifespan myLife;
  private final ChangeListener myRerun;
  private boolean myEnabled = true;

  public UpdateContext(Lifespan life, ChangeListener rerun) {
    myLife = life;
    myRerun = rerun;
  }

  public <T> void putPresentationProperty(PresentationKey<T> key, T value) {
    myValues.put(key, value);
  }

  public <T> T getPresentationProperty(PresentationKey<T> key) {
    return (T)myValues.get(key);
  }

  public void updateOnChange(Modifiable modifiable) {
    modifiable.addChangeListener(myLife, ThreadGate.AWT, myRerun);
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isEnabled() {
    return myEnabled;
  }
}
