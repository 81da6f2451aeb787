// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.net;

import com.almworks.util.Env;
import com.almworks.util.exec.ThreadGate;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.almworks.util.Log;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

// A multicast socket on a port joined to groups; events() is the adapter itself.
public class NetworkAdapter {
  private final ThreadGate myGate;
  private final List<InetAddress> myGroups;
  private final int myPort;
  private final List<NetworkMessageSpecification> mySpecs = new CopyOnWriteArrayList<NetworkMessageSpecification>();
  private final List<NetworkAdapterListener> myListeners = new CopyOnWriteArrayList<NetworkAdapterListener>();
  private MulticastSocket mySocket;
  private NetworkInterface myInterface;

  NetworkAdapter(ThreadGate gate, List<InetAddress> groups, int port) {
    myGate = gate;
    myGroups = groups;
    myPort = port;
  }

  public void defineMessage(NetworkMessageSpecification spec) {
    mySpecs.add(spec);
  }

  public NetworkAdapter events() {
    return this;
  }

  // Listeners are called on ThreadGate.AWT until life ends.
  public void addAWTListener(Lifespan life, final NetworkAdapterListener listener) {
    myListeners.add(listener);
    life.add(new Detach() {
      protected void doDetach() {
        myListeners.remove(listener);
      }
    });
  }

  public synchronized void start() {
    if (mySocket != null)
      return;
    MulticastSocket socket = null;
    try {
      String name = Env.getString("multicast.interface");
      NetworkInterface ni = name == null || name.isEmpty() ? null : NetworkInterface.getByName(name);
      if (ni == null && name != null && !name.isEmpty())
        throw new IOException("no interface " + name);
      socket = new MulticastSocket(myPort);
      if (ni != null)
        socket.setNetworkInterface(ni);
      socket.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true);
      socket.setTimeToLive(1);
      for (InetAddress group : myGroups)
        socket.joinGroup(new InetSocketAddress(group, 0), ni);
      mySocket = socket;
      myInterface = ni;
    } catch (IOException e) {
      Log.warn("multicast " + myGroups + ":" + myPort, e);
      if (socket != null)
        socket.close();
      return;
    }
    final MulticastSocket s = socket;
    myGate.execute(new Runnable() {
      public void run() {
        receive(s);
      }
    });
  }

  private void receive(MulticastSocket socket) {
    byte[] buf = new byte[65536];
    while (!socket.isClosed()) {
      DatagramPacket p = new DatagramPacket(buf, buf.length);
      try {
        socket.receive(p);
      } catch (IOException e) {
        if (!socket.isClosed())
          Log.warn("multicast receive", e);
        return;
      }
      byte[] data = Arrays.copyOfRange(buf, p.getOffset(), p.getOffset() + p.getLength());
      final InetAddress source = p.getAddress();
      for (NetworkMessageSpecification spec : mySpecs) {
        if (data.length > spec.getMaxLength())
          continue;
        final NetworkMessage message;
        try {
          message = spec.unmarshall(data, () -> source);
        } catch (IOException | RuntimeException e) {
          continue;
        }
        ThreadGate.AWT.execute(new Runnable() {
          public void run() {
            for (NetworkAdapterListener listener : myListeners)
              listener.onMessageReceived(message);
          }
        });
        break;
      }
    }
  }

  // Marshalls with the first specification defined for the message's class and sends it to every group.
  public void send(NetworkMessage message) {
    MulticastSocket socket;
    synchronized (this) {
      socket = mySocket;
    }
    if (socket == null)
      return;
    for (NetworkMessageSpecification spec : mySpecs) {
      if (!spec.getMessageClass().isInstance(message))
        continue;
      try {
        byte[] data = spec.marshall(message);
        for (InetAddress group : myGroups)
          socket.send(new DatagramPacket(data, data.length, group, myPort));
      } catch (IOException e) {
        Log.warn("multicast send", e);
      }
      return;
    }
  }

  public synchronized void stop() {
    MulticastSocket socket = mySocket;
    mySocket = null;
    if (socket == null)
      return;
    for (InetAddress group : myGroups) {
      try {
        socket.leaveGroup(new InetSocketAddress(group, 0), myInterface);
      } catch (IOException e) {
        // closing leaves it anyway
      }
    }
    socket.close();
  }
}
