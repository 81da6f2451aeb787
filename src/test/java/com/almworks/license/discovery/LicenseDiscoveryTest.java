package com.almworks.license.discovery;

import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseParameter;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.net.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import util.external.CompactChar;
import util.external.CompactInt;

import static org.junit.Assert.*;

// Two instances on one machine see each other; the rules behind that.
public class LicenseDiscoveryTest {
  private static InetAddress ourLo;

  @BeforeClass
  public static void loopbackOnly() throws Exception {
    if (System.getProperty("multicast.interface") == null)
      System.setProperty("multicast.interface", "lo");
    ourLo = InetAddress.getByName("127.0.0.1");
  }

  static DiscoveryEnvironment env(final String user, final long start, final InetAddress... addresses) {
    return new DiscoveryEnvironment() {
      public Collection<InetAddress> getInetIP4Addresses() {
        return Arrays.asList(addresses);
      }

      public long getApplicationStartupTime() {
        return start;
      }

      public String getUserName() {
        return user;
      }
    };
  }

  @Test
  public void twoInstancesFindEachOther() throws Exception {
    AppLicenseHolder.Fixed license = new AppLicenseHolder.Fixed();
    license.putValue(LicenseParameter.CUSTOMER_ID, "7");
    int port;
    try (DatagramSocket s = new DatagramSocket(0)) {
      port = s.getLocalPort();
    }
    LicenseDiscoveryService[] services = new LicenseDiscoveryService[2];
    String[] users = {"alice", "bob"};
    for (int i = 0; i < 2; i++)
      services[i] = new LicenseDiscoveryService(license,
        NetworkUtils.createMulticastAdapter(ThreadGate.LONG("ld-test-" + i), DiscoveryProtocol.ADDRESSES, port),
        env(users[i], 1000 * (i + 1), ourLo), 100, 60000, 1000);
    try {
      for (LicenseDiscoveryService s : services)
        s.start();
      for (int i = 0; i < 2; i++) {
        Collection<LicenseInstance> found = null;
        for (long end = System.currentTimeMillis() + 10000; found == null && System.currentTimeMillis() < end; Thread.sleep(50))
          found = services[i].getReportedLicenseInstances(7);
        assertNotNull(found);
        LicenseInstance[] sorted = found.toArray(new LicenseInstance[0]);
        Arrays.sort(sorted, LicenseInstance.ORDER_BY_START_TIME);
        assertEquals(2, sorted.length);
        assertEquals("alice", sorted[0].getUserName());
        assertEquals("bob", sorted[1].getUserName());
        assertEquals(i, LicenseInstance.SELF_INSTANCE.detectIndex(sorted));
        assertEquals(0, services[i].getReportedLicenseInstances(8).size());
      }
    } finally {
      for (LicenseDiscoveryService s : services)
        s.stop();
    }
  }

  @Test
  public void compactEncodingsRoundTrip() throws IOException {
    int[] ints = {0, 1, -1, 63, -64, 64, 127, 128, Integer.MAX_VALUE, Integer.MIN_VALUE};
    long[] longs = {0, -1, 1L << 40, Long.MAX_VALUE, Long.MIN_VALUE};
    String[] strings = {null, "", "a", "\u0000\u007f\u0080\u00e9\ud83d\ude00\uffff", null};
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (int v : ints)
      CompactInt.writeInt(out, v);
    for (long v : longs)
      CompactInt.writeLong(out, v);
    for (String s : strings)
      CompactChar.writeString(out, s);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    for (int v : ints)
      assertEquals(v, CompactInt.readInt(in));
    for (long v : longs)
      assertEquals(v, CompactInt.readLong(in));
    for (String s : strings)
      assertEquals(s, CompactChar.readString(in));
    assertEquals(0, in.available());
    assertEquals(1, sizeOf(-1));
    assertEquals(5, sizeOf(Integer.MIN_VALUE));
  }

  private static int sizeOf(int v) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CompactInt.writeInt(new DataOutputStream(bytes), v);
    return bytes.size();
  }

  @Test
  public void tamperedPacketRefused() throws IOException {
    LicenseDiscoveryMessageSpecification spec = new LicenseDiscoveryMessageSpecification();
    byte[] packet = spec.marshall(LicenseDiscoveryMessageTest.message("u", ourLo));
    for (int i = 0; i < packet.length; i++) {
      byte[] bad = packet.clone();
      bad[i] ^= 1;
      try {
        spec.unmarshall(bad, () -> ourLo);
        fail("byte " + i);
      } catch (IOException e) {
        // refused
      }
    }
    assertEquals("u", spec.unmarshall(packet, () -> ourLo).getUserName());
  }

  @Test
  public void resultSkipsSameHostAndUser() throws Exception {
    InetAddress other = InetAddress.getByName("10.0.0.1");
    DiscoveryEnvironment e = env("alice", 0, ourLo);
    List<InetAddress> host = Arrays.asList(ourLo, other);
    LicenseDiscoveryResult result = new LicenseDiscoveryResult();
    assertTrue(result.add(new LicenseInstanceImpl(e, 7, host, ourLo, 1, "alice")));
    assertFalse(result.add(new LicenseInstanceImpl(e, 7, host, other, 2, "alice")));
    assertTrue(result.add(new LicenseInstanceImpl(e, 7, host, ourLo, 3, "bob")));
    assertTrue(result.add(new LicenseInstanceImpl(e, 7, Arrays.asList(other), other, 4, "alice")));
    assertTrue(result.add(new LicenseInstanceImpl(e, 8, host, ourLo, 5, "alice")));
    assertEquals(3, result.get(7).size());
    assertEquals(1, result.get(8).size());
    assertEquals(0, result.get(9).size());
  }

  @Test
  public void selfInstanceByUserAndAddress() throws Exception {
    InetAddress other = InetAddress.getByName("10.0.0.1");
    DiscoveryEnvironment e = env("alice", 0, ourLo);
    List<InetAddress> host = Arrays.asList(ourLo, other);
    assertTrue(new LicenseInstanceImpl(e, 7, host, ourLo, 1, "alice").isSelfInstance());
    assertFalse(new LicenseInstanceImpl(e, 7, host, ourLo, 1, "bob").isSelfInstance());
    assertFalse(new LicenseInstanceImpl(e, 7, host, other, 1, "alice").isSelfInstance());
    assertFalse(new LicenseInstanceImpl(e, 7, host, ourLo, 1, null).isSelfInstance());
  }
}
