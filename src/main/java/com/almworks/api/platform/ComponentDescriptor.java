package com.almworks.api.platform;

import com.almworks.api.container.RootContainer;

/**
 * A part of the program that registers its actors.
 */
public interface ComponentDescriptor {
  void registerActors(RootContainer container);
}
