// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.net;

import com.almworks.util.exec.ThreadGate;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Log;

public class NetworkUtils {
  // Every IPv4 address of the interfaces that are up, loopback included.
  public static Collection<InetAddress> getInetIP4Addresses() {
    List<InetAddress> r = new ArrayList<InetAddress>();
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (!ni.isUp())
          continue;
        for (InetAddress a : Collections.list(ni.getInetAddresses()))
          if (a instanceof Inet4Address)
            r.add(a);
      }
    } catch (SocketException e) {
      Log.warn("cannot list addresses", e);
    }
    return r;
  }

  public static int IPV4toInt(byte[] address) {
    if (address.length != 4)
      throw new IllegalArgumentException("not IPv4: " + address.length);
    return (address[0] & 0xFF) << 24 | (address[1] & 0xFF) << 16 | (address[2] & 0xFF) << 8 | address[3] & 0xFF;
  }

  public static byte[] IPV4toBytes(int address) {
    return new byte[] {(byte)(address >>> 24), (byte)(address >>> 16), (byte)(address >>> 8), (byte)address};
  }

  // Receives on gate; the interface is the option "multicast.interface", else the system's.
  public static NetworkAdapter createMulticastAdapter(ThreadGate gate, List<InetAddress> groups, int port) {
    return new NetworkAdapter(gate, groups, port);
  }
}
