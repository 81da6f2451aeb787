/*
 * Every call to getConnections returns the same live collection model, so all callers share one
 * set.
 */
package com.almworks.api.engine;

import com.almworks.util.model.CollectionModel;

/**
 * Holds the current connections.
 */
public class ConnectionManager {
  private final CollectionModel<Connection> myConnections = new CollectionModel<Connection>();

  public CollectionModel<Connection> getConnections() {
    return myConnections;
  }
}
