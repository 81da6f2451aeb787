package com.almworks.api.engine;

/**
 * A plain stand-in for the tracker engine: no connection kind exists in this code, so its
 * connection set starts empty.
 */
public class Engine {
  private final ConnectionManager myConnectionManager = new ConnectionManager();

  public ConnectionManager getConnectionManager() {
    return myConnectionManager;
  }
}
