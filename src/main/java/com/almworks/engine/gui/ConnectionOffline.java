/*
 * Shows a fatal item message while the item's connection reports license problems, and clears it
 * once they are gone. The check reruns on every license-change event, delivered on the AWT thread
 * for the given lifespan. attach reads LoadedItemServices from the model and quietly does nothing
 * if it or its connection is missing. Otherwise it subscribes the listener through the
 * EventRouter.
 */
package com.almworks.engine.gui;

import com.almworks.api.application.LoadedItemServices;
import com.almworks.api.application.ModelMap;
import com.almworks.api.container.EventRouter;
import com.almworks.api.engine.Connection;
import com.almworks.license.core.LicenseListener;
import com.almworks.util.exec.ThreadGate;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

class ConnectionOffline {
  private final ModelMap myModel;
  private final ItemMessages myMessages;

  /**
   * Single key for the message, so each event replaces or clears (null) the same message rather
   * than adding another.
   */
  private static final TypedKey<Object> MESSAGE_KEY = TypedKey.create("connectionOffline");

  public ConnectionOffline(ModelMap model, ItemMessages messages) {
    myModel = model;
    myMessages = messages;
  }

  public void attach(Lifespan lifespan) {
    LoadedItemServices lis = LoadedItemServices.VALUE_KEY.getValue(myModel);
    if (lis == null) return;
    final Connection connection = lis.getConnection();
    if (connection == null) return;
    LicenseListener listener = new LicenseListener() {
      public void onLicenseChanged() {
        if (connection.hasLicenseProblems()) {
          myMessages.setMessage(MESSAGE_KEY,
            ItemMessage.fatal("License problems detected", "Please check connection license"));
        } else {
          myMessages.setMessage(MESSAGE_KEY, null);
        }
      }
    };
    EventRouter router = lis.getActor(EventRouter.ROLE);
    router.addListener(lifespan, ThreadGate.AWT, listener, LicenseListener.class);
    // Run once right away so the message matches the state at attach time instead of waiting for
    // the next license event.
    listener.onLicenseChanged();
  }
}
