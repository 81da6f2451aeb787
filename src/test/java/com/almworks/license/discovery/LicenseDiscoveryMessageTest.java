/*
 * Builds a message with message(), marshalls it with LicenseDiscoveryMessageSpecification, and
 * unmarshalls the bytes with a lambda that supplies the packet's source address. The round trip
 * checks every field, and a source outside the listed addresses must throw IOException.
 */
package com.almworks.license.discovery;

import com.almworks.util.net.NetworkMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

// A discovery message survives marshall/unmarshall, and only from one of the sender's addresses.
public class LicenseDiscoveryMessageTest {
  private final LicenseDiscoveryMessageSpecification mySpec = new LicenseDiscoveryMessageSpecification();

  /**
   * Package-private so that LicenseDiscoveryTest can reuse it. Only the user name and the
   * addresses vary; the other fields are fixed values.
   */
  static LicenseDiscoveryMessage message(String user, InetAddress... addresses) {
    LicenseDiscoveryMessage m = new LicenseDiscoveryMessage();
    m.setDiscoveryInitiator(true);
    m.setCustomerId(7);
    m.setSystemAddresses(Arrays.asList(addresses));
    m.setStartTime(1234567890123L);
    m.setUserName(user);
    return m;
  }

  @Test
  public void roundTrip() throws Exception {
    InetAddress a = InetAddress.getByName("10.1.2.3");
    InetAddress b = InetAddress.getByName("192.168.200.7");
    byte[] bytes = mySpec.marshall((NetworkMessage)message("J\u00fcrgen", a, b));
    // The source b is one of the listed addresses, so it is accepted and also becomes the primary
    // address.
    LicenseDiscoveryMessage r = mySpec.unmarshall(bytes, () -> b);
    assertTrue(r.isDiscoveryInitiator());
    assertEquals(7, r.getCustomerId());
    assertEquals(Arrays.asList(a, b), r.getSystemAddresses());
    assertEquals(b, r.getPrimaryAddress());
    assertEquals(1234567890123L, r.getStartTime());
    assertEquals("J\u00fcrgen", r.getUserName());
    // The message sets no extra bytes, and none come back: the field is null, not an empty array.
    assertNull(r.getExtraBytes());
  }

  @Test(expected = IOException.class)
  public void foreignSourceRefused() throws Exception {
    byte[] bytes = mySpec.marshall(message("u", InetAddress.getByName("10.1.2.3")));
    InetAddress foreign = InetAddress.getByName("10.1.2.4");
    mySpec.unmarshall(bytes, () -> foreign);
  }
}
