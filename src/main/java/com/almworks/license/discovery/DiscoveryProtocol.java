/*
 * Holds the port and the two group addresses that the discovery service passes to its multicast
 * adapter.
 */
package com.almworks.license.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

class DiscoveryProtocol {
  public static final int PORT = 21591;
  public static final List<InetAddress> ADDRESSES = createAddresses();

  /**
   * Returns null instead of a list if either address fails to resolve, and the service then
   * creates no default adapter; otherwise the list is unmodifiable.
   */
  private static List<InetAddress> createAddresses() {
    final List<InetAddress> result = Collections15.arrayList();
    try {
      result.add(InetAddress.getByName("231.239.239.11"));
      result.add(InetAddress.getByName("231.231.231.231"));
    } catch (UnknownHostException e) {
      return null;
    }
    return Collections.unmodifiableList(result);
  }
}
