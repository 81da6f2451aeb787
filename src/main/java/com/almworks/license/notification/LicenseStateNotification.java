/*
 * Collects license problems from registered consumers and shows them in a status bar message;
 * clicking the message opens a non-modal dialog that lists them. Registration and license-change
 * events only request an update, and the bottleneck runs the rebuild through the AWT gate. License
 * events are subscribed only after the application finishes loading. The rebuild gathers problems
 * from every consumer, sorts them by severity and hands them to CurrentProblems, which follows
 * their change events to recompute the message text, tooltip and colors.
 */
package com.almworks.license.notification;

import com.almworks.api.application.ApplicationLoadStatus;
import com.almworks.api.container.EventRouter;
import com.almworks.api.gui.DialogBuilder;
import com.almworks.api.gui.DialogManager;
import com.almworks.api.gui.MainWindowManager;
import com.almworks.api.gui.StatusBarMessage;
import com.almworks.license.core.LicenseListener;
import com.almworks.util.LogHelper;
import com.almworks.util.collections.ChangeListener;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.model.ModelUtils;
import com.almworks.util.text.LineTokenizer;
import com.almworks.util.threads.Bottleneck;
import com.almworks.util.ui.ColorUtil;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.ActionUtil;
import com.almworks.util.ui.actions.AnActionListener;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;
import com.almworks.util.ui.swing.AwtUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;
import org.picocontainer.Startable;

public class LicenseStateNotification implements Startable {
  /**
   * Every update request goes through this bottleneck, which runs doUpdateNotification through the
   * AWT gate.
   */
  private final Bottleneck myUpdate = new Bottleneck(500, ThreadGate.AWT, new Runnable() {
    public void run() {
      doUpdateNotification();
    }
  });
  /**
   * A copy-on-write list, so registering or removing a consumer does not disturb an iteration
   * already under way.
   */
  private final CopyOnWriteArrayList<LicenseConsumer> myConsumers = new CopyOnWriteArrayList<LicenseConsumer>();
  private final EventRouter myRouter;
  private final ApplicationLoadStatus myStartup;
  private final CurrentProblems myProblems;

  public LicenseStateNotification(EventRouter router, MainWindowManager mainWindow, ApplicationLoadStatus startup) {
    myRouter = router;
    myStartup = startup;
    myProblems = new CurrentProblems(mainWindow);
  }

  /**
   * Null consumers are ignored. The consumer is removed when life ends, and an update is requested
   * at once so its problems appear.
   */
  public void registerConsumer(Lifespan life, final LicenseConsumer consumer) {
    if (consumer == null)
      return;
    myConsumers.add(consumer);
    life.add(new Detach() {
      protected void doDetach() throws Exception {
        myConsumers.remove(consumer);
      }
    });
    myUpdate.request();
  }

  public void start() {
    // Subscribing to license events waits until the application-loaded model becomes true.
    ModelUtils.whenTrue(myStartup.getApplicationLoadedModel(), ThreadGate.AWT, new Runnable() {
      public void run() {
        init();
      }
    });
  }

  private void init() {
    myRouter.addListener(Lifespan.FOREVER, ThreadGate.STRAIGHT, new LicenseListener() {
      public void onLicenseChanged() {
        myUpdate.request();
      }
    }, LicenseListener.class);
    // Requests one update right away, because no license event may arrive to trigger the first
    // one.
    myUpdate.request();
  }

  public void stop() {
  }

  private void doUpdateNotification() {
    ArrayList<LicenseConsumer.Problem> problems = Collections15.arrayList();
    for (LicenseConsumer consumer : myConsumers) {
      consumer.getProblems(problems);
    }
    // Ascending severity puts the most severe problem last.
    Collections.sort(problems);
    myProblems.setProblems(problems);
  }

  private static class CurrentProblems implements ActionListener, AnActionListener {
    private final StatusBarMessage myMessage;
    private final List<LicenseConsumer.Problem> myProblems = Collections15.arrayList();
    /**
     * Severities above this, such as MAINTENANCE_EXPIRED (30), EXPIRED and NO_LICENSE, get the red
     * style and the word problems; NEARLY_EXPIRED (20) and EVALUATION stay yellow messages.
     */
    private final int RED_SEVERITY = 29;
    /**
     * One listener is shared by all current problems, so it can be removed from each of them when
     * the list is replaced.
     */
    private final ChangeListener myProblemListener = new ChangeListener() {
      public void onChange() {
        updateMessage();
      }
    };

    private CurrentProblems(MainWindowManager mainWindow) {
      myMessage = new StatusBarMessage(mainWindow.getStatusBar(), this);
      myMessage.setVisible(false);
      JComponent component = myMessage.getComponent();
      component.setOpaque(true);
    }

    public void actionPerformed(ActionEvent e) {
      // A click runs perform with the message component as context; a failure is only reported as
      // an assertion error.
      CantPerformExceptionExplained explained = ActionUtil.performSafe(this, myMessage.getComponent());
      LogHelper.assertError(explained == null, explained);
    }

    public void perform(ActionContext context) throws CantPerformException {
      // With no problems the action cannot perform, so an empty dialog never opens.
      CantPerformException.ensureNotEmpty(myProblems);
      DialogManager dialogs = context.getSourceObject(DialogManager.ROLE);
      DialogBuilder builder = dialogs.createBuilder("licenseNotification");
      builder.setTitle("License");
      builder.addCloseAction("Close");
      builder.setIgnoreStoredSize(true);
      builder.setContent(LicenseNotificationForm.create(myProblems));
      builder.setModal(false);
      builder.showWindow();
    }

    public void setProblems(ArrayList<LicenseConsumer.Problem> problems) {
      // Removes the listener from the previous problems before replacing them, because it was
      // added with an unending lifespan.
      for (LicenseConsumer.Problem problem : myProblems) {
        problem.getModifiable().removeChangeListener(myProblemListener);
      }
      myProblems.clear();
      myProblems.addAll(problems);
      for (LicenseConsumer.Problem problem : myProblems) {
        problem.getModifiable().addChangeListener(Lifespan.FOREVER, myProblemListener);
      }
      updateMessage();
    }

    private void updateMessage() {
      // Works on a copy so that hidden problems can be dropped without touching the stored list.
      ArrayList<LicenseConsumer.Problem> problems = new ArrayList<LicenseConsumer.Problem>(myProblems);
      for (Iterator<LicenseConsumer.Problem> I = problems.iterator(); I.hasNext(); ) {
        LicenseConsumer.Problem problem = I.next();
        if (!problem.isVisible())
          I.remove();
      }

      Collections.sort(problems);
      if (problems.isEmpty()) {
        myMessage.setVisible(false);
      } else {
        myMessage.setVisible(true);

        LicenseConsumer.Problem mostSevere = problems.get(problems.size() - 1);
        boolean errorSeverity = mostSevere.getSeverity() > RED_SEVERITY;

        if (problems.size() == 1) {
          LicenseConsumer.Problem problem = problems.get(0);
          myMessage.setText(problem.getShortDescription());
          // The tooltip names the source and shows only the first line of the full description.
          myMessage.setTooltip(problem.getSourceName() + ": " + LineTokenizer.firstLine(problem.getDescription()));
        } else {
          // With several problems, for example three from one consumer named X, the text is "3
          // license problems" and the tooltip is "X: 3 license problems"; mixed sources get a
          // generic tooltip.
          String single = singleConsumer(problems);
          String message = problems.size() + " license " + (errorSeverity ? "problems" : "messages");
          myMessage.setText(message);
          if (single != null) {
            myMessage.setTooltip(single + ": " + message);
          } else {
            myMessage.setTooltip("Click to see all problems");
          }
        }

        final JComponent component = myMessage.getComponent();
        if (errorSeverity) {
          // The background blends red or yellow with the panel color; it shows because the
          // component was made opaque.
          component.setBackground(ColorUtil.between(Color.RED, AwtUtil.getPanelBackground(), 0.2F));
          component.setForeground(Color.WHITE);
        } else {
          component.setBackground(ColorUtil.between(Color.YELLOW, AwtUtil.getPanelBackground(), 0.5F));
          component.setForeground(Color.BLACK);
        }
      }
    }

    /**
     * Returns the shared source name, or null when names differ; an empty collection also gives
     * null.
     */
    private String singleConsumer(Collection<LicenseConsumer.Problem> problems) {
      String candidate = null;
      for (LicenseConsumer.Problem problem : problems) {
        String source = problem.getSourceName();
        if (candidate == null) {
          candidate = source;
        } else {
          if (!candidate.equals(source))
            return null;
        }
      }
      return candidate;
    }
  }
}
