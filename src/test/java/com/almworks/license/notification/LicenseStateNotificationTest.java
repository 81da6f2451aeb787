/*
 * Drives LicenseStateNotification with two test consumers whose problems are dismissable
 * DateEventProblems sharing one Configuration. It checks the status label's text, tooltip and
 * colour, the problem dialog, and re-collection when connections change. The status is the first
 * component of the main window's status bar. Updates arrive off the test thread, so await polls
 * visibility and then flushes the event queue. Texts supplies the resource bundle that ProblemUtil
 * reads.
 */
package com.almworks.license.notification;

import com.almworks.api.application.ApplicationLoadStatus;
import com.almworks.api.container.*;
import com.almworks.api.engine.*;
import com.almworks.api.gui.*;
import com.almworks.license.notification.LicenseConsumer.*;
import com.almworks.util.config.Configuration;
import com.almworks.util.i18n.text.*;
import com.almworks.util.ui.actions.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.almworks.util.detach.Lifespan;
import org.junit.Test;

import static org.junit.Assert.*;

public class LicenseStateNotificationTest {
  /**
   * Field initializers run in order: the window needs the container, the notification needs the
   * router, window and load status, and myStatus reads the status bar the window has just built.
   */
  private final RootContainer myContainer = new RootContainer();
  private final MainWindowManager myWindow = new MainWindowManager(myContainer);
  private final EventRouter myRouter = new EventRouter();
  private final ApplicationLoadStatus myLoad = new ApplicationLoadStatus();
  private final LicenseStateNotification myNotification = new LicenseStateNotification(myRouter, myWindow, myLoad);
  private final JLabel myStatus = (JLabel) myWindow.getStatusBar().getComponent(0);
  private final Consumer myX = new Consumer("X"), myY = new Consumer("Y");
  private final Configuration myDismissed = new Configuration();

  /**
   * Reports whatever the test put in myProblems, so a test changes a consumer's problems by
   * editing that list.
   */
  private static class Consumer implements LicenseConsumer {
    private final String myName;
    private final List<Problem> myProblems = new ArrayList<>();

    Consumer(String name) { myName = name; }
    public void getProblems(Collection<Problem> target) { target.addAll(myProblems); }
    public String getDisplayName() { return myName; }
  }

  public static class Texts extends ListResourceBundle {
    protected Object[][] getContents() {
      return new Object[][] {{"p.short", "Soon"}, {"p.full", "In {0} days"}};
    }
  }

  // A dismissable problem "text", described as "text in full" and a second line.
  private Problem problem(Consumer consumer, int severity, String text) {
    // The problem's text is also its dismissal key in myDismissed, and the problem is added to its
    // consumer's list here.
    Problem problem = new DateEventProblem(new SimpleProblem(consumer, () -> text, () -> text + " in full\n2", severity), myDismissed, text, 1);
    consumer.myProblems.add(problem);
    return problem;
  }

  private static void dismiss(Problem problem) throws Exception {
    // Action 0 is Dismiss. It runs on the event thread, and the call waits for it to finish.
    EventQueue.invokeAndWait(() -> ActionUtil.performSafe(problem.getActions().get(0), (ActionContext) null));
  }

  // Waits up to 3 s for the status to show or hide.
  private void await(boolean visible) throws Exception {
    for (int i = 0; i < 60 && myStatus.isVisible() != visible; i++)
      Thread.sleep(50);
    // The empty task lets any work queued on the event thread finish before the caller asserts.
    EventQueue.invokeAndWait(() -> {});
  }

  private void assertStatus(String text, String tooltip, Color foreground) {
    assertTrue(myStatus.isVisible());
    assertEquals(text, myStatus.getText());
    assertEquals(tooltip, myStatus.getToolTipText());
    assertEquals(foreground, myStatus.getForeground());
  }

  @Test
  public void statusAndDialogFollowProblemsAndConnections() throws Exception {
    myContainer.registerActor(myWindow);
    myContainer.registerActor(new Configuration());
    myContainer.registerActorClass(DialogManager.ROLE, DialogManager.class);
    Problem a = problem(myX, 30, "a"), b = problem(myX, 29, "b"), c = problem(myY, 29, "c"), d = problem(myX, 29, "d"), e = problem(myX, 29, "e");
    myNotification.start();
    myLoad.getApplicationLoadedModel().setValue(true);
    myNotification.registerConsumer(Lifespan.FOREVER, myX);
    myNotification.registerConsumer(Lifespan.FOREVER, myY);
    await(true);
    // With problems from two consumers, the tooltip asks for a click; once only X has problems, it
    // names X and the count.
    assertStatus("5 license problems", "Click to see all problems", Color.WHITE);
    EventQueue.invokeAndWait(() -> myStatus.dispatchEvent(new MouseEvent(myStatus, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    JDialog dialog = (JDialog) myWindow.getFrame().getOwnedWindows()[0];
    assertEquals("License", dialog.getTitle());
    // The form: X's header, its problems by severity, then as added (b d e a), Y's header, c;
    // a problem's panel holds its links first, Dismiss first.
    Container form = (Container) ((Container) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView()).getComponent(0);
    // This leaves Y with nothing, so Y's header at index 5 hides while X's header at index 0
    // stays.
    dismiss(c);
    assertTrue(form.getComponent(0).isVisible());
    assertFalse(form.getComponent(5).isVisible());
    assertStatus("4 license problems", "X: 4 license problems", Color.WHITE);
    // Clicks the Dismiss link of b, the first problem panel. The dialog is then expected to close.
    EventQueue.invokeAndWait(((AbstractButton) ((Container) ((Container) form.getComponent(1)).getComponent(0)).getComponent(0))::doClick);
    assertFalse(dialog.isDisplayable());
    assertStatus("3 license problems", "X: 3 license problems", Color.WHITE);
    dismiss(a);
    assertStatus("2 license messages", "X: 2 license messages", Color.BLACK);
    dismiss(e);
    // With one problem left, the label shows its short text, and the tooltip shows only the first
    // line of its description.
    assertStatus("d", "X: d in full", Color.BLACK);
    dismiss(d);
    assertFalse(myStatus.isVisible());
    // A connection change is a licence change: the problems are collected again.
    Engine engine = new Engine();
    new ConnectionsLicenseNotification(myRouter, engine).start();
    Connection connection = () -> true;
    problem(myY, 40, "f");
    engine.getConnectionManager().getConnections().add(connection);
    await(true);
    assertEquals("f", myStatus.getText());
    // The list is emptied first, so the re-collection set off by removing the connection finds
    // nothing and hides the label.
    myY.myProblems.clear();
    engine.getConnectionManager().getConnections().remove(connection);
    await(false);
    assertFalse(myStatus.isVisible());
  }

  @Test
  public void problemsFromTextsAndBySeverity() {
    LocalizedAccessor texts = new CurrentLocale(ResourceRoot.create(getClass().getClassLoader(), Texts.class.getName()));
    // problem returns a function of the consumer. Its description is the raw p.full text, with {0}
    // left unformatted.
    Problem problem = ProblemUtil.problem(texts, "p", 30).invoke(myX);
    assertEquals("Soon", problem.getShortDescription());
    assertEquals("In {0} days", problem.getDescription());
    myX.myProblems.add(problem);
    // A severity-30 problem counts for threshold 30 but not for 31.
    assertTrue(ProblemUtil.hasProblem(myX, 30));
    assertFalse(ProblemUtil.hasProblem(myX, 31));
    // intArgProblem fills {0} with the int it is given: 3 gives "In 3 days".
    assertEquals("In 3 days", ProblemUtil.intArgProblem(texts, "p", 20).invoke(myX, 3).getDescription());
  }

  @Test
  public void dateEventProblemStaysDismissed() throws Exception {
    Problem problem = problem(myX, 30, "a");
    dismiss(problem);
    assertFalse(problem.isVisible());
    // The dismissal stays in myDismissed, so a new problem with key a and last argument 1 is
    // hidden, while last argument 0 shows it again.
    assertFalse(new DateEventProblem(problem, myDismissed, "a", 1).isVisible());
    assertTrue(new DateEventProblem(problem, myDismissed, "a", 0).isVisible());
  }
}
