package com.almworks.api.container;

import com.almworks.util.properties.Role;

import java.util.List;

import org.picocontainer.defaults.CachingComponentAdapter;
import org.picocontainer.defaults.ConstructorInjectionComponentAdapter;
import org.picocontainer.defaults.DefaultPicoContainer;

/**
 * The program's actors, keyed by Role. Constructor arguments are found by type; one instance per
 * actor. Startable actors are made and started by start().
 */
public class RootContainer {
  private final DefaultPicoContainer myPico = new DefaultPicoContainer();

  public <T> void registerActorClass(Role<T> role, Class<? extends T> actorClass) {
    // "true" lets package-private classes and constructors be used.
    myPico.registerComponent(new CachingComponentAdapter(new ConstructorInjectionComponentAdapter(role, actorClass, null, true)));
  }

  public void registerActor(Object actor) {
    myPico.registerComponentInstance(Role.anonymous(), actor);
  }

  public void start() {
    myPico.start();
  }

  @SuppressWarnings("unchecked")
  public <T> T getActor(Role<T> role) {
    return (T) myPico.getComponentInstance(role);
  }

  @SuppressWarnings("unchecked")
  public <T> List<T> getActors(Class<T> actorClass) {
    return myPico.getComponentInstancesOfType(actorClass);
  }
}
