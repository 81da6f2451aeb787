/*
 * Pairs one item's Connection with the RootContainer, so code holding an item's ModelMap can reach
 * both through VALUE_KEY; getActor does no lookup of its own and passes the Role to the container.
 */
package com.almworks.api.application;

import com.almworks.api.container.RootContainer;
import com.almworks.api.engine.Connection;
import com.almworks.util.properties.Role;

/**
 * The services of a loaded item: its connection and the program's actors.
 */
public class LoadedItemServices {
  public static final ModelMap.Key<LoadedItemServices> VALUE_KEY = new ModelMap.Key<LoadedItemServices>();

  private final Connection myConnection;
  private final RootContainer myContainer;

  public LoadedItemServices(Connection connection, RootContainer container) {
    myConnection = connection;
    myContainer = container;
  }

  public Connection getConnection() {
    return myConnection;
  }

  public <T> T getActor(Role<T> role) {
    return myContainer.getActor(role);
  }
}
