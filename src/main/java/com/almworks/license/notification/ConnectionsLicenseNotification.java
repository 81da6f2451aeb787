/*
 * Turns any change in the engine's connection list into a license-changed event, so license
 * listeners recheck whenever connections change. start subscribes for the application's whole
 * life, and stop does nothing.
 */
package com.almworks.license.notification;

import com.almworks.api.container.EventRouter;
import com.almworks.api.engine.Connection;
import com.almworks.api.engine.Engine;
import com.almworks.license.core.LicenseListener;
import com.almworks.util.model.CollectionModel;

import org.almworks.util.detach.Lifespan;
import org.picocontainer.Startable;

public class ConnectionsLicenseNotification implements Startable {
  private final EventRouter myRouter;
  private final Engine myEngine;

  public ConnectionsLicenseNotification(EventRouter router, Engine engine) {
    myRouter = router;
    myEngine = engine;
  }

  public void start() {
    // The sink is obtained once and reused by every later notification.
    final LicenseListener listener = myRouter.getEventSink(LicenseListener.class, true);
    final CollectionModel<Connection> model = myEngine.getConnectionManager().getConnections();
    model.getEventSource().addStraightListener(Lifespan.FOREVER, new CollectionModel.Adapter<Connection>() {
      protected void onChange() {
        listener.onLicenseChanged();
      }
    });
  }

  public void stop() {
  }
}
