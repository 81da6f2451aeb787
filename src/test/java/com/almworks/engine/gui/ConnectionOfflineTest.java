/*
 * Checks that ConnectionOffline shows the fatal licence message in an ItemMessages only while the
 * model's LoadedItemServices reports problems. The message must also follow licence-change events
 * sent through the container's EventRouter, appearing and disappearing as the problem flag flips.
 */
package com.almworks.engine.gui;

import com.almworks.api.application.*;
import com.almworks.api.container.*;
import com.almworks.license.core.LicenseListener;

import java.awt.EventQueue;

import javax.swing.JLabel;

import org.almworks.util.detach.Lifespan;
import org.junit.Test;

import static org.junit.Assert.*;

public class ConnectionOfflineTest {
  private final RootContainer myContainer = new RootContainer();
  private final ModelMap myModel = new ModelMap();
  private boolean myProblems;

  /**
   * Each call attaches a new ConnectionOffline to a fresh ItemMessages over the same model.
   */
  private ItemMessages attached() {
    ItemMessages messages = new ItemMessages();
    new ConnectionOffline(myModel, messages).attach(Lifespan.FOREVER);
    return messages;
  }

  @Test
  public void fatalMessageWhileConnectionHasLicenceProblems() throws Exception {
    assertEquals(0, attached().getComponentCount());
    // With a null problem source and no EventRouter registered yet, nothing is shown either.
    LoadedItemServices.VALUE_KEY.setValue(myModel, new LoadedItemServices(null, myContainer));
    assertEquals(0, attached().getComponentCount());
    myContainer.registerActorClass(EventRouter.ROLE, EventRouter.class);
    // The lambda reads myProblems on every call, so flipping the field changes what it reports.
    LoadedItemServices.VALUE_KEY.setValue(myModel, new LoadedItemServices(() -> myProblems, myContainer));
    ItemMessages messages = attached();
    assertEquals(0, messages.getComponentCount());
    myProblems = true;
    myContainer.getActor(EventRouter.ROLE).getEventSink(LicenseListener.class, true).onLicenseChanged();
    // The empty task returns only after updates already queued on the event thread have run.
    EventQueue.invokeAndWait(() -> {});
    assertEquals("License problems detected", ((JLabel) messages.getComponent(0)).getText());
    // A new attachment made while problems exist shows the message at once.
    assertEquals(1, attached().getComponentCount());
    myProblems = false;
    myContainer.getActor(EventRouter.ROLE).getEventSink(LicenseListener.class, true).onLicenseChanged();
    EventQueue.invokeAndWait(() -> {});
    assertEquals(0, messages.getComponentCount());
  }
}
