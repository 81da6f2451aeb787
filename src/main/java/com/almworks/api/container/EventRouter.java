/*
 * Keeps one list of gate-and-listener pairs per listener interface; sinks read these lists and
 * addListener writes them. A sink is a dynamic proxy that holds that very list, so listeners added
 * after the sink was made still get its calls, and listeners whose lifespan has ended stop getting
 * them. A list is made on first use by either side and then stays in the map. Copy-on-write lists
 * let each call run through a stable snapshot while listeners come and go.
 */
package com.almworks.api.container;

import com.almworks.util.Pair;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.properties.Role;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.almworks.util.Log;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Hands events to listeners by listener interface: a sink calls every listener added for its
 * interface, each through the gate it was added with.
 */
public class EventRouter {
  public static final Role<EventRouter> ROLE = Role.role(EventRouter.class);
  private final Map<Class<?>, List<Pair<ThreadGate, Object>>> myListeners = new ConcurrentHashMap<Class<?>, List<Pair<ThreadGate, Object>>>();

  // The flag has no meaning here: every sink reaches every listener of its class.
  public <I> I getEventSink(final Class<I> listenerClass, boolean flag) {
    final List<Pair<ThreadGate, Object>> listeners = listeners(listenerClass);
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[] {listenerClass}, (proxy, method, args) -> {
      // The proxy answers Object methods itself: equality and hash go by identity, and toString
      // gives EventSink(interface name).
      if (method.getDeclaringClass() == Object.class) {
        return switch (method.getName()) {
          case "equals" -> proxy == args[0];
          case "hashCode" -> System.identityHashCode(proxy);
          default -> "EventSink(" + listenerClass.getName() + ")";
        };
      }
      // Each listener gets the call through its own gate, and the caller gets null back, so no
      // listener's result reaches it.
      for (Pair<ThreadGate, Object> listener : listeners)
        listener.getFirst().execute(() -> {
          try {
            method.invoke(listener.getSecond(), args);
          } catch (InvocationTargetException e) {
            // A listener's own exception is logged with its cause and goes no further.
            Log.warn("listener failed: " + listener.getSecond(), e.getCause());
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        });
      return null;
    }));
  }

  public <I> void addListener(Lifespan life, ThreadGate gate, I listener, Class<I> listenerClass) {
    final List<Pair<ThreadGate, Object>> listeners = listeners(listenerClass);
    final Pair<ThreadGate, Object> entry = Pair.create(gate, listener);
    listeners.add(entry);
    life.add(new Detach() {
      protected void doDetach() {
        listeners.remove(entry);
      }
    });
  }

  private List<Pair<ThreadGate, Object>> listeners(Class<?> listenerClass) {
    return myListeners.computeIfAbsent(listenerClass, c -> new CopyOnWriteArrayList<Pair<ThreadGate, Object>>());
  }
}
