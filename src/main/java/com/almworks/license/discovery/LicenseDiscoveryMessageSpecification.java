/*
 * Converts discovery messages to and from encrypted byte arrays for the network adapter.
 * Marshalling writes a fixed signature, the initiator flag, the customer ID, an address count,
 * each address as an int, the start time and the user name, then encrypts the whole buffer.
 * Unmarshalling decrypts, checks the signature and reads the fields in the same order. It rejects
 * any message whose address list lacks the packet's source address and keeps any trailing bytes as
 * extra bytes. Any change to the field order must be made on both sides.
 */
package com.almworks.license.discovery;

import com.almworks.util.WeakEncryption;
import com.almworks.util.net.MessageTransportData;
import com.almworks.util.net.NetworkMessage;
import com.almworks.util.net.NetworkMessageSpecification;
import com.almworks.util.net.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.almworks.util.Collections15;
import org.jetbrains.annotations.NotNull;

import util.external.CompactChar;
import util.external.CompactInt;

class LicenseDiscoveryMessageSpecification extends NetworkMessageSpecification {
  private static final int MAX_LENGTH = 8192;
  /**
   * Written first in every plain message and compared on read; a mismatch, such as from a packet
   * that did not decrypt properly, fails with an IOException.
   */
  private static final int SIGNATURE = 298743277;

  public LicenseDiscoveryMessageSpecification() {
    super(LicenseDiscoveryMessage.class, MAX_LENGTH);
  }

  @NotNull
  public byte[] marshall(LicenseDiscoveryMessage message) throws IOException {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    final DataOutputStream out = new DataOutputStream(baos);
    out.writeInt(SIGNATURE);
    out.writeBoolean(message.isDiscoveryInitiator());
    CompactInt.writeInt(out, message.getCustomerId());
    final List<InetAddress> ips = message.getSystemAddresses();
    CompactInt.writeInt(out, ips.size());
    for (InetAddress ip : ips) {
      // Each address becomes one int built from its raw bytes, and the reader converts the ints
      // back the same way.
      CompactInt.writeInt(out, NetworkUtils.IPV4toInt(ip.getAddress()));
    }
    CompactInt.writeLong(out, message.getStartTime());
    CompactChar.writeString(out, message.getUserName());
    byte[] plain = baos.toByteArray();
    return WeakEncryption.encrypt(plain);
  }

  @NotNull
  public byte[] marshall(NetworkMessage message) throws IOException {
    return marshall((LicenseDiscoveryMessage)message);
  }

  @NotNull
  public LicenseDiscoveryMessage unmarshall(byte[] message, MessageTransportData transportData) throws IOException {
    final byte[] decrypted = decrypt(message);
    final ByteArrayInputStream bais = new ByteArrayInputStream(decrypted);
    final DataInputStream in = new DataInputStream(bais);
    verifySignature(in);
    final LicenseDiscoveryMessage result = new LicenseDiscoveryMessage();
    result.setDiscoveryInitiator(in.readBoolean());
    result.setCustomerId(CompactInt.readInt(in));
    final InetAddress sourceAddress = transportData.getSourceAddress();
    result.setPrimaryAddress(sourceAddress);
    result.setSystemAddresses(readIpAddresses(in, sourceAddress));
    result.setStartTime(CompactInt.readLong(in));
    result.setUserName(CompactChar.readString(in));
    // Read last so that any bytes after the known fields end up in the message instead of being
    // dropped.
    result.setExtraBytes(readExtraBytes(in, bais));
    return result;
  }

  private byte[] readExtraBytes(DataInputStream in, ByteArrayInputStream bais) throws IOException {
    byte[] extraBytes = null;
    // On a byte array stream, available() is the exact count of unread bytes, so this reads
    // precisely the remainder.
    final int extra = bais.available();
    if (extra > 0) {
      extraBytes = new byte[extra];
      in.readFully(extraBytes);
    }
    return extraBytes;
  }

  private List<InetAddress> readIpAddresses(DataInputStream in, InetAddress sourceAddress) throws IOException {
    int ipcount = CompactInt.readInt(in);
    // A count below one fails at once, since the source address must appear in the list anyway.
    if (ipcount < 1)
      throw new IOException("ipc " + ipcount);
    // The initial capacity is capped by the bytes still available, with a minimum of 1, so a huge
    // claimed count cannot force a huge allocation; for example, a count of 1000000 with 40 bytes
    // left gives capacity 40.
    final List<InetAddress> addresses = Collections15.arrayList(Math.min(ipcount, Math.max(in.available(), 1)));
    boolean sourceVerified = false;
    for (int i = 0; i < ipcount; i++) {
      int ip = CompactInt.readInt(in);
      InetAddress address;
      try {
        address = InetAddress.getByAddress(NetworkUtils.IPV4toBytes(ip));
      } catch (UnknownHostException e) {
        assert false : ip;
        throw new IOException(e.toString());
      }
      addresses.add(address);
      if (!sourceVerified && address.equals(sourceAddress))
        sourceVerified = true;
    }
    if (!sourceVerified) {
      LocalLog.debug("source not verified: " + addresses + " " + sourceAddress);
      throw new IOException("snv");
    }
    return addresses;
  }

  private void verifySignature(DataInputStream in) throws IOException {
    int signature = in.readInt();
    if (signature != SIGNATURE) {
      throw new IOException("s " + signature);
    }
  }

  private byte[] decrypt(byte[] message) throws IOException {
    byte[] decrypted;
    try {
      decrypted = WeakEncryption.decrypt(message);
    } catch (GeneralSecurityException e) {
      throw new IOException(e.toString());
    }
    return decrypted;
  }
}
