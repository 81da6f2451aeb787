/*
 * Defines what a license-checked component reports: a display name and its problems, each with
 * texts, a severity, actions, visibility and a change source. SimpleProblem is an always-visible
 * problem whose texts are built on each request. IgnorableProblem wraps another problem and adds a
 * Dismiss action whose effect subclasses define, firing a change when dismissing alters
 * visibility. Problems order by severity, lowest first.
 */
package com.almworks.license.notification;

import com.almworks.util.collections.Convertor;
import com.almworks.util.collections.Modifiable;
import com.almworks.util.collections.RemoveableModifiable;
import com.almworks.util.collections.SimpleModifiable;
import com.almworks.util.commons.Factory;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.AnAction;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.SimpleAction;
import com.almworks.util.ui.actions.UpdateContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public interface LicenseConsumer {
  /**
   * Used to sort consumers by name, as in the notification dialog.
   */
  public static final Convertor<LicenseConsumer, String> DISPLAY_NAME = new Convertor<LicenseConsumer, String>() {
    public String convert(LicenseConsumer value) {
      return value.getDisplayName();
    }
  };

  /**
   * Adds this consumer's problems to target instead of returning a list, so several consumers can
   * fill one collection.
   */
  void getProblems(Collection<Problem> target);

  String getDisplayName();


  public static interface Problem extends Comparable<Problem> {
    /**
     * Severity levels where higher is worse, so sorting puts the worst problem last.
     */
    int NO_LICENSE = 50;
    int EXPIRED = 40;
    int MAINTENANCE_EXPIRED = 30;
    int NEARLY_EXPIRED = 20;
    int EVALUATION = 10;

    String getShortDescription();

    String getDescription();

    LicenseConsumer getSource();

    String getSourceName();

    int getSeverity();

    List<AnAction> getActions();

    boolean isVisible();

    RemoveableModifiable getModifiable();
  }


  public static class SimpleProblem implements LicenseConsumer.Problem {
    private final LicenseConsumer mySource;
    /**
     * Texts come from the factories on every getter call and are not cached here.
     */
    private final Factory<String> myShortDescription;
    private final Factory<String> myDescription;
    private final int mySeverity;
    private final List<AnAction> myActions;

    public SimpleProblem(LicenseConsumer source, Factory<String> shortDescription, Factory<String> description,
      int severity, AnAction... actions) {
    
      mySource = source;
      myShortDescription = shortDescription;
      myDescription = description;
      mySeverity = severity;
      myActions = Collections15.unmodifiableListCopy(actions);
    }

    public String getShortDescription() {
      return myShortDescription.create();
    }

    public String getDescription() {
      return myDescription.create();
    }

    public LicenseConsumer getSource() {
      return mySource;
    }

    public String getSourceName() {
      return mySource.getDisplayName();
    }

    public int getSeverity() {
      return mySeverity;
    }

    public List<AnAction> getActions() {
      return myActions;
    }

    /**
     * Orders by severity only, ascending, so problems with equal severity compare as equal
     * whatever their source.
     */
    public int compareTo(Problem o) {
      return Util.compareInts(mySeverity, o.getSeverity());
    }

    public boolean isVisible() {
      return true;
    }

    public RemoveableModifiable getModifiable() {
      return Modifiable.NEVER;
    }
  }


  public static abstract class IgnorableProblem implements Problem {
    private final SimpleModifiable myModifiable = new SimpleModifiable();
    private final Problem myData;

    public IgnorableProblem(Problem data) {
      myData = data;
    }

    protected abstract void doMarkIgnored();

    /**
     * Checks visibility before and after the subclass records the dismissal and fires only if it
     * flipped, so a repeated dismissal stays silent.
     */
    private void markIgnored() {
      boolean wasVisible = isVisible();
      doMarkIgnored();
      if (wasVisible != isVisible())
        myModifiable.fireChanged();
    }

    public String getShortDescription() {
      return myData.getShortDescription();
    }

    public String getDescription() {
      return myData.getDescription();
    }

    public LicenseConsumer getSource() {
      return myData.getSource();
    }

    public String getSourceName() {
      return myData.getSourceName();
    }

    public int getSeverity() {
      return myData.getSeverity();
    }

    public List<AnAction> getActions() {
      // Builds a fresh list on each call with Dismiss first, followed by the wrapped problem's
      // actions.
      ArrayList<AnAction> result = new ArrayList<AnAction>(myData.getActions());
      result.add(0, new SimpleAction("Dismiss") {
        protected void customUpdate(UpdateContext context) throws CantPerformException {
        }

        protected void doPerform(ActionContext context) throws CantPerformException {
          markIgnored();
        }
      });
      return result;
    }

    public RemoveableModifiable getModifiable() {
      return myModifiable;
    }

    /**
     * Delegates to the wrapped problem, so ordering matches the undecorated problem.
     */
    public int compareTo(Problem o) {
      return myData.compareTo(o);
    }
  }
}
